/*
 * Runs the list and detail flows under tablet qualifiers. In xlarge landscape the home activity
 * holds both the list and detail panes, and in large landscape the list screen shows the detail
 * beside its list. pane finds fragments by container id. detailTitle waits until the detail's
 * scroll view is visible before it reads the title, because the ad loads only after the looper
 * runs. The tests compare a row's title with the shown detail title and also cover back
 * navigation, recreation, the shared link, the slideshow and favourites.
 */
package com.melmeno.signautreAuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TabletTest extends TestApp {
	static Fragment pane(FragmentActivity activity, int id) {
		// Returns null until a fragment is placed in that container.
		return activity.getSupportFragmentManager().findFragmentById(id);
	}

	/** The title the detail pane shows, once its ad is loaded. */
	static String detailTitle(FragmentActivity activity, int pane) {
		// Each check guards the next one: the pane, then its view, then a visible scroll view,
		// which marks the ad as loaded.
		TestApp.waitFor(() -> pane(activity, pane) != null && pane(activity, pane).getView() != null
				&& pane(activity, pane).getView().findViewById(R.id.annonce_detail_scroll).getVisibility() == View.VISIBLE);
		return TestApp.text(activity, R.id.annonce_detail_title);
	}

	static ListView listPane(FragmentActivity activity) {
		// The container and the ListView inside the fragment share the id annonce_list, so the
		// search starts from the fragment's view.
		return (ListView) pane(activity, R.id.annonce_list).getView().findViewById(R.id.annonce_list);
	}

	static String title(ListView list, int position) {
		return ((com.melmeno.signautreAuto.objects.Annonce) list.getItemAtPosition(position)).getTitle();
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void xlargeHomeHoldsTheListAndDetailPanes() throws Exception {
		HomeActivity home = TestApp.startHome();
		// The flag comes from the screen when home starts; TestApp.reset clears it before each
		// test.
		assertTrue(Constant.IS_TABLET_XLARGE);
		TestApp.choose(home, R.id.search_brand, "brand", "Peugeot");
		TestApp.click(home, R.id.home_start_search);
		TestApp.waitFor(() -> pane(home, R.id.annonce_list) != null);
		ListView list = listPane(home);
		// Without any tap, the first row's detail is shown and row 0 is checked.
		assertEquals(title(list, 0), detailTitle(home, R.id.annonce_detail));
		assertTrue(list.isItemChecked(0));

		list.performItemClick(null, 2, 2);
		TestApp.idle();
		assertEquals(title(list, 2), detailTitle(home, R.id.annonce_detail));
		// The detail's share and favourites items join the options menu later, so the test waits
		// for both.
		TestApp.waitFor(() -> shadowOf(home).getOptionsMenu().findItem(R.id.action_share) != null
				&& shadowOf(home).getOptionsMenu().findItem(R.id.action_favorites) != null);

		// Back hides the detail, then removes the list, then leaves.
		home.onBackPressed();
		// Each back press undoes one step: the first hides the detail, the second removes the list
		// and the third finishes the activity.
		TestApp.idle();
		assertTrue(pane(home, R.id.annonce_detail).isHidden());
		home.onBackPressed();
		TestApp.idle();
		assertNull(pane(home, R.id.annonce_list));
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void xlargeListPaneKeepsItsListWhenRecreated() throws Exception {
		HomeActivity home = TestApp.startHome();
		TestApp.choose(home, R.id.search_brand, "brand", "Peugeot");
		TestApp.click(home, R.id.home_start_search);
		TestApp.waitFor(() -> pane(home, R.id.annonce_list) != null);
		// Saves the first row as a favourite so the favourites list is not empty later.
		HomeActivity.saveFavoris(home, (com.melmeno.signautreAuto.objects.Annonce) listPane(home).getItemAtPosition(0));

		// Search results: the price tab asks the server again with the same search.
		HomeActivity recreated = TestApp.home.recreate().get();
		// After the recreate, the price tab must send the same search again with tri=pd, so the
		// search survives recreation.
		TestApp.click(recreated, R.id.annonce_tab_price);
		// Requests are matched as strings, and the "&" after marque=1 keeps other brand codes that
		// begin with 1 from matching.
		TestApp.waitFor(() -> mServer.requests.stream().anyMatch(r -> r.contains("tri=pd") && r.contains("marque=1&")));

		// Favourites stay favourites.
		shadowOf(recreated).clickMenuItem(R.id.action_favorites);
		TestApp.idle();
		// Recreated while favourites are shown, the rows must still carry the favourites delete
		// control.
		HomeActivity again = TestApp.home.recreate().get();
		TestApp.idle();
		assertNotNull(listPane(again).getChildAt(0).findViewById(R.id.favoris_delete_layout));
	}

	@Test
	@Config(qualifiers = "w1024dp-h600dp-large-land-mdpi")
	public void largeListScreenShowsTheDetailBesideTheList() throws Exception {
		HomeActivity home = TestApp.startHome();
		assertTrue(Constant.IS_TABLET);
		assertFalse(Constant.IS_TABLET_XLARGE);
		// This is large but not xlarge, so the search opens AnnonceListActivity, which is built
		// here from the returned intent.
		Intent intent = SearchTest.search(home);
		AnnonceListActivity list = Robolectric.buildActivity(AnnonceListActivity.class, intent).setup().get();
		ListView rows = listPane(list);
		// On this screen the detail is found in annonce_list_layout.
		assertEquals(title(rows, 0), detailTitle(list, R.id.annonce_list_layout));

		rows.performItemClick(null, 1, 1);
		TestApp.idle();
		assertEquals(title(rows, 1), detailTitle(list, R.id.annonce_list_layout));
		long shown = ((com.melmeno.signautreAuto.objects.Annonce) rows.getItemAtPosition(1)).mNumero;
		shadowOf(list).clickMenuItem(R.id.action_share);
		ShareTest.click(ShareTest.shareList(), "Copier le lien");
		ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link ends with the number of the row tapped, not of the first row.
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("num=" + shown));

		// The slideshow (5 photos) goes on one photo at a time after taps on the pictures.
		rows.performItemClick(null, 2, 2);
		TestApp.idle();
		assertEquals(title(rows, 2), detailTitle(list, R.id.annonce_list_layout));
		View pictures = list.findViewById(R.id.annonce_detail_pictures);
		// Two taps, each a down and an up at the same point.
		for (int i = 0; i < 2; i++) {
			pictures.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pictures.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		// Six seconds of looper time run the delayed steps, after which the counter must read 2/5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("2/5", TestApp.text(list, R.id.annonce_detail_pictures_counter));

		// Favourites: the list swaps to them, with the first one's detail.
		FavorisTest.tapRowControl(list, 0, R.id.annonce_save_layout);
		shadowOf(list).clickMenuItem(R.id.action_favorites);
		TestApp.idle();
		assertEquals(1, listPane(list).getAdapter().getCount());
		assertEquals(HomeActivity.mFavorisList.get(0).getTitle(), detailTitle(list, R.id.annonce_list_layout));
	}
}
