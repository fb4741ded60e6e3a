package com.melmeno.signautreAuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ListingsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private ListingsServer mServer;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		mServer = ListingsServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void startsOnTheHomeScreenWithItsSearchForm() throws Exception {
		HomeActivity home = TestApp.startHome();
		assertEquals(home.getString(R.string.brand), ((TextView) home.findViewById(R.id.search_brand)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_customer).getVisibility());
		assertEquals(5, HomeActivity.mLastAnnonceList.size());
		assertNotNull(home.getSupportActionBar().getCustomView());
	}
}
