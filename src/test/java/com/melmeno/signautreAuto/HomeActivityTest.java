/*
 * Tests of the home screen. They cover its first state and the customer dialog shown only on the
 * first start, and how the referentiel is downloaded, cached and, with no cache, read from the
 * bundled asset. They also cover the no-network popup and a recreate that rebuilds the home from
 * its saved lists and restores an open question. Last, a tapped slide opens the slideshow list,
 * which at once opens the detail.
 */
package com.melmeno.signautreAuto;

import static com.melmeno.signautreAuto.TestApp.click;
import static com.melmeno.signautreAuto.TestApp.dialog;
import static com.melmeno.signautreAuto.TestApp.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.brimelia.util.image.LoaderView;
import com.melmeno.signautreAuto.objects.Brand;
import com.melmeno.signautreAuto.objects.CarColor;
import com.melmeno.signautreAuto.objects.CheckList;
import com.melmeno.signautreAuto.objects.Energy;
import com.melmeno.signautreAuto.objects.Model;
import com.melmeno.signautreAuto.objects.Scam;
import com.melmeno.signautreAuto.objects.SheetMetal;
import com.melmeno.signautreAuto.tools.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends TestApp {
	@Test
	public void startsOnTheHomeScreenWithItsSearchForm() throws Exception {
		HomeActivity home = TestApp.startHome();
		assertEquals(home.getString(R.string.brand), TestApp.text(home, R.id.search_brand));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_customer).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_title).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_last_search_layout).getVisibility());
		// Five slides are loaded into the shared list.
		assertEquals(5, HomeActivity.mLastAnnonceList.size());
		assertNotNull(home.getSupportActionBar().getCustomView());
		// The customer dialog, on the first start only.
		assertNotNull(dialog(home, "customer"));
		// A second start in the same test shows no customer dialog.
		assertNull(TestApp.startHome().getSupportFragmentManager().findFragmentByTag("customer"));
	}

	@Test
	public void referentielIsDownloadedCachedThenReadBack() throws Exception {
		HomeActivity home = TestApp.startHome();
		// After the download, the referentiel version is kept in preferences under
		// Cache.PREF_VERSION_APP.
		assertEquals("2026.12", home.getSharedPreferences(Constant.PREF_NAME, 0).getString(Cache.PREF_VERSION_APP, null));
		click(home, R.id.search_brand);
		assertTrue(labels(dialog(home, "brand")).contains("Audi"));

		ArrayList<Brand> brands = new ArrayList<Brand>();
		ArrayList<CheckList> checkLists = new ArrayList<CheckList>();
		// Fills the lists passed in from the cache or the asset. Only brands and checkLists are
		// checked; the other lists are throwaways.
		Cache.loadReferentielFromCacheOrAsset(home, brands, new ArrayList<Model>(), new ArrayList<Energy>(),
				new ArrayList<CarColor>(), new ArrayList<SheetMetal>(), new ArrayList<Scam>(), checkLists);
		assertEquals(7, brands.size());
		assertEquals(2, checkLists.size());
		assertEquals(3, checkLists.get(0).mText.size());

		// Same version and no cache: the bundled referentiel, which has no Audi yet.
		assertTrue(new File(home.getCacheDir(), Constant.FILE_NAME_REFERENTIEL).delete());
		HomeActivity again = TestApp.startHome();
		click(again, R.id.search_brand);
		// With the stored version unchanged, the home does not download again and reads the asset,
		// which lists Peugeot but no Audi.
		assertFalse(labels(dialog(again, "brand")).contains("Audi"));
		assertTrue(labels(dialog(again, "brand")).contains("Peugeot"));
	}

	@Test
	public void offlineShowsTheNoNetworkPopupOverTheSplash() {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before the home is built, so the splash already finds no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AlertDialog popup = (AlertDialog) dialog(home, "ARTools").getDialog();
		assertEquals(home.getString(R.string.no_network_quit), ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
		assertEquals(home.getString(R.string.close), popup.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// The main layout was never set, so the search button is absent.
		assertNull(home.findViewById(R.id.home_start_search));
	}

	@Test
	public void recreatedActivityRebuildsTheHomeFromItsSavedLists() throws Exception {
		HomeActivity home = TestApp.startHome();
		// Opens the clean-fields question, so it is showing when the activity is recreated.
		click(home, R.id.home_clean_fields);
		HomeActivity recreated = TestApp.home.recreate().get();
		assertNotNull(recreated.findViewById(R.id.home_start_search));
		assertEquals(5, HomeActivity.mLastAnnonceList.size());

		// The open question comes back whole, and its buttons close it.
		AlertDialog popup = (AlertDialog) dialog(recreated, "HomeActivity").getDialog();
		assertEquals(recreated.getString(R.string.clean_fields_sure), ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
		// The positive button closes the restored dialog.
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertFalse(popup.isShowing());

		// The search dialogs list their entries again.
		TestApp.waitFor(() -> {
			click(recreated, R.id.search_brand);
			DialogFragment brands = dialog(recreated, "brand");
			boolean listed = labels(brands).contains("Peugeot");
			brands.dismiss();
			TestApp.idle();
			return listed;
		});
	}

	@Test
	public void tappedSlideOpensTheSlideshowListAndItsDetail() throws Exception {
		HomeActivity home = TestApp.startHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
		assertEquals(5, pager.getAdapter().getCount());
		// displayCustomer hides the pager in this build; shown, its pages are PictureFragments.
		pager.setVisibility(View.VISIBLE);
		// Idling lets the pager create its page views, so child 0 exists.
		TestApp.idle();
		LoaderView picture = (LoaderView) pager.getChildAt(0).findViewById(R.id.pager_image);
		// Waits until a picture is requested at the pager height, so the slide has started loading
		// before the tap.
		TestApp.waitFor(() -> mServer.requests.stream().anyMatch(r -> r.contains("&destHeight=" + Constant.PAGER_PICTURE_HEIGHT)));
		picture.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Constant.FROM_LIST_LAST, intent.getIntExtra("item_from", -1));
		AnnonceListActivity list = Robolectric.buildActivity(AnnonceListActivity.class, intent).setup().get();
		// A list opened from the slideshow starts the detail at once, with no tap on a row.
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(AnnonceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Constant.FROM_LIST_LAST, detail.getIntExtra("item_from", -1));
	}
}
