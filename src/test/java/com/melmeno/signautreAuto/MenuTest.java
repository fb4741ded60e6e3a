/*
 * Tests of the options menus: which items each screen offers, and what they open. The about screen
 * shows the version, and the company and service screens load their URLs into a WebView. On the
 * list screen, the company item shows the page in a dialog instead of a new screen.
 */
package com.melmeno.signautreAuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends TestApp {
	/** Clicks the menu item and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, int item) throws Exception {
		// clickMenuItem returns whether the item was handled; false fails here before any intent
		// is read.
		assertTrue(shadowOf(from).clickMenuItem(item));
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The activity class comes from the started intent's component. The cast is unchecked, so
		// a mismatch with T only fails as a ClassCastException in the caller.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static String url(Activity activity) {
		// Reads the last URL the shadow WebView was asked to load.
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	static void assertItems(Activity activity, int... items) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The size check together with one lookup per id means the menu has these items and no
		// others.
		assertEquals(items.length, menu.size());
		for (int item : items) assertNotNull(menu.findItem(item));
	}

	@Test
	public void menuScreens() throws Exception {
		HomeActivity home = TestApp.startHome();
		assertItems(home, R.id.action_favorites, R.id.action_share, R.id.action_welcome, R.id.action_society, R.id.action_service, R.id.action_about);

		AboutActivity about = open(home, R.id.action_about);
		assertEquals("Version 1.0", TestApp.text(about, R.id.about_version));

		VendorActivity company = open(home, R.id.action_society);
		assertEquals(Constant.URL_SOCIETE, url(company));
		// Screens opened from the menu offer a shorter menu.
		assertItems(company, R.id.action_welcome, R.id.action_service, R.id.action_about);
		ServiceActivity services = open(company, R.id.action_service);
		assertEquals(Constant.URL_SERVICE, url(services));

		// From the list screen: the company page in a dialog, and back home.
		AnnonceListActivity list = AnnonceListTest.searchList(null);
		assertItems(list, R.id.action_favorites, R.id.action_share, R.id.action_welcome, R.id.action_society, R.id.action_service, R.id.action_about);
		shadowOf(list).clickMenuItem(R.id.action_society);
		// The company page reuses the dialog tag "customer".
		DialogFragment customer = TestApp.dialog(list, "customer");
		assertEquals(Constant.URL_SOCIETE, shadowOf((WebView) customer.getDialog().findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(list.getString(R.string.society), ((android.widget.TextView) customer.getDialog().findViewById(R.id.dialog_title)).getText().toString());
		// Home goes up through NavUtils, which Robolectric does not carry out: the item is handled.
		assertTrue(shadowOf(list).clickMenuItem(R.id.action_welcome));
	}
}
