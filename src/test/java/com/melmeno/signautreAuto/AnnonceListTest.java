/*
 * Tests of the ad list screen, plus static helpers that other tests reuse. searchList starts the
 * home, can pick a brand, runs the search and builds the list activity from the resulting intent.
 * listView and rows read the adapter, and prices, kms and sorted check the order. A search list
 * asks the server to sort and to page: requests carry "tri=" and "numpage=", and each page holds
 * 25 ads. A list opened as favourites sorts its rows in place and sends no sort request.
 */
package com.melmeno.signautreAuto;

import static com.melmeno.signautreAuto.TestApp.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.melmeno.signautreAuto.objects.Annonce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnonceListTest extends TestApp {
	/** A search from the home with the given brand (null: all), and the list screen it opens. */
	static AnnonceListActivity searchList(String brand) throws Exception {
		HomeActivity home = TestApp.startHome();
		if (brand != null) TestApp.choose(home, R.id.search_brand, "brand", brand);
		Intent intent = SearchTest.search(home);
		return Robolectric.buildActivity(AnnonceListActivity.class, intent).setup().get();
	}

	static ListView listView(AnnonceListActivity list) {
		// The fragment and the ListView inside its view share the id R.id.annonce_list: the first
		// lookup finds the fragment, the second finds the view.
		return (ListView) list.getSupportFragmentManager().findFragmentById(R.id.annonce_list).getView().findViewById(R.id.annonce_list);
	}

	static List<Annonce> rows(AnnonceListActivity list) {
		ListView listView = listView(list);
		List<Annonce> rows = new ArrayList<Annonce>();
		// Reads the adapter rather than the visible children, so rows scrolled off screen are
		// counted too.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) rows.add((Annonce) listView.getAdapter().getItem(i));
		return rows;
	}

	static List<Integer> prices(List<Annonce> rows) {
		List<Integer> prices = new ArrayList<Integer>();
		for (Annonce a : rows) prices.add(a.mPrice);
		return prices;
	}

	static List<Integer> kms(List<Annonce> rows) {
		List<Integer> kms = new ArrayList<Integer>();
		for (Annonce a : rows) kms.add(a.mKms);
		return kms;
	}

	/**
	 * Equal neighbours pass in either direction: [3, 3, 5] is sorted increasing, while [5, 3]
	 * fails because compareTo returns a positive value.
	 */
	static <T extends Comparable<T>> boolean sorted(List<T> values, boolean increase) {
		for (int i = 1; i < values.size(); i++) {
			int order = values.get(i - 1).compareTo(values.get(i));
			if (increase ? order > 0 : order < 0) return false;
		}
		return true;
	}

	/** Waits for the server to be asked with this text in the URL. */
	void waitForRequest(String text) {
		// Polls the URLs the server has recorded until one contains the text.
		TestApp.waitFor(() -> mServer.requests.stream().anyMatch(r -> r.contains(text)));
	}

	@Test
	public void searchListSortsOnTheServerAndPages() throws Exception {
		AnnonceListActivity list = searchList(null);
		assertEquals(25, rows(list).size());
		assertTrue(sorted(prices(rows(list)), true));
		// Thumbnails are fetched through image.php, with the photo address URL-encoded and a width
		// of 120.
		waitForRequest("image.php?url=http%3A%2F%2Fphotos.carlistings.example%2Fannonces%2Fcar");
		assertTrue(mServer.requests.stream().anyMatch(r -> r.matches(".*image\\.php\\?url=.*&destWidth=120")));

		// The active price tab reverses: the server's 25 dearest ads.
		click(list, R.id.annonce_tab_price);
		// Clicking the tab that is already active reverses the order and sends tri=pd. Rows arrive
		// later, so the test waits for the dearest ad, 37800, to reach the top.
		waitForRequest("tri=pd");
		TestApp.waitFor(() -> rows(list).get(0).mPrice == 37800);
		assertTrue(sorted(prices(rows(list)), false));
		// The km tab: the server's 25 lowest mileages.
		click(list, R.id.annonce_tab_kms);
		waitForRequest("tri=kc");
		// After the km sort, the first and last of the 25 rows are the lowest mileages, 5000 to
		// 170000.
		TestApp.waitFor(() -> rows(list).get(0).mKms == 5000 && rows(list).get(24).mKms == 170000);
		assertTrue(sorted(kms(rows(list)), true));

		// Scrolling to the end loads page 2, which is short (31 ads in all): no page 3. Without
		// network for a moment, the next scroll asks again.
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the scroll to the end must not load anything. The sleep lets
		// background work finish, and the idle after it drains what that work posted.
		shadowOf(cm).setActiveNetworkInfo(null);
		listView(list).setSelection(24);
		TestApp.idle();
		Thread.sleep(300);
		TestApp.idle();
		shadowOf(cm).setActiveNetworkInfo(network);
		// Moving away and back makes the list see a fresh arrival at the end, so it asks again now
		// that the network has returned.
		listView(list).setSelection(20);
		TestApp.idle();
		listView(list).setSelection(24);
		TestApp.idle();
		// 25 rows from page 1 plus the 6 left on page 2 give 31.
		TestApp.waitFor(() -> rows(list).size() == 31);
		listView(list).setSelection(30);
		TestApp.idle();
		Thread.sleep(300);
		TestApp.idle();
		assertTrue(mServer.requests.stream().anyMatch(r -> r.contains("numpage=2")));
		// Page 2 came back with fewer than 25 rows, so scrolling to its end asks for no page 3.
		assertTrue(mServer.requests.stream().noneMatch(r -> r.contains("numpage=3")));
	}

	@Test
	public void leavingWhileTheListLoadsClosesItsDialog() throws Exception {
		ActivityController<AnnonceListActivity> controller = Robolectric.buildActivity(AnnonceListActivity.class, SearchTest.search(TestApp.startHome())).setup();
		// This executor drops every task, so the load started by the tab click never finishes and
		// its loading dialog stays open.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		controller.get().findViewById(R.id.annonce_tab_price).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Tearing the activity down while the load is pending must dismiss the dialog.
		controller.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	@Test
	public void favouritesAndSlideshowListsSortLocally() throws Exception {
		TestApp.startHome();
		// Copies the five slideshow ads into the favourites before the list is built, so the
		// favourites list has rows.
		HomeActivity.mFavorisList.addAll(HomeActivity.mLastAnnonceList);
		Intent intent = new Intent().putExtra("item_from", Constant.FROM_LIST_FAVORIS);
		AnnonceListActivity list = Robolectric.buildActivity(AnnonceListActivity.class, intent).setup().get();
		assertTrue(sorted(prices(rows(list)), true));
		click(list, R.id.annonce_tab_price);
		assertTrue(sorted(prices(rows(list)), false));
		click(list, R.id.annonce_tab_kms);
		assertTrue(sorted(kms(rows(list)), true));
		// A second click on the km tab reverses it, as with price.
		click(list, R.id.annonce_tab_kms);
		assertTrue(sorted(kms(rows(list)), false));
		assertEquals(5, rows(list).size());
		// No km sort request reached the server, so the sorting was done on the device.
		assertTrue(mServer.requests.stream().noneMatch(r -> r.contains("tri=k")));
	}
}
