/*
 * Tests of favourites. Rows starred in a search list are saved to a cache file, reloaded when the
 * home restarts, and checked against the server, which marks sold ones. Favourites can be removed
 * from the detail screen and from the favourites list, and deleting the last one closes that list.
 * The helpers tap a row control, read which drawable the favourites menu icon came from, and open
 * the favourites list from the home menu.
 */
package com.melmeno.signautreAuto;

import static com.melmeno.signautreAuto.TestApp.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.melmeno.signautreAuto.objects.Annonce;
import com.melmeno.signautreAuto.tools.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavorisTest extends TestApp {
	/** Taps the star (or, in the favourites list, the delete control) of the row at this position. */
	static void tapRowControl(AnnonceListActivity list, int position, int control) {
		ListView listView = AnnonceListTest.listView(list);
		// getChildAt takes an index among visible children, so the adapter position is offset by
		// the first visible position; a row off screen gives null and the click throws.
		listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(control).performClick();
		TestApp.idle();
	}

	static int favoritesIcon(android.app.Activity activity) {
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.action_favorites);
		// The resource the icon was created from tells the filled favourites icon apart from the
		// empty one.
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	/** Menu Favourites on the home, and the favourites list it opens. */
	static AnnonceListActivity openFavourites(HomeActivity home) {
		shadowOf(home).clickMenuItem(R.id.action_favorites);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Constant.FROM_LIST_FAVORIS, intent.getIntExtra("item_from", -1));
		AnnonceListActivity list = Robolectric.buildActivity(AnnonceListActivity.class, intent).setup().get();
		// The rows fill asynchronously, so the list is returned only once it has at least one.
		TestApp.waitFor(() -> !AnnonceListTest.rows(list).isEmpty());
		return list;
	}

	@Test
	public void starredAdsComeBackAfterARestartAndSoldOnesAreMarked() throws Exception {
		AnnonceListActivity search = AnnonceListTest.searchList(null);
		long first = AnnonceListTest.rows(search).get(0).mNumero, second = AnnonceListTest.rows(search).get(1).mNumero;
		tapRowControl(search, 0, R.id.annonce_save_layout);
		assertEquals(search.getString(R.string.favoris_saved), ShadowToast.getTextOfLatestToast());
		tapRowControl(search, 1, R.id.annonce_save_layout);
		// With favourites saved, the menu shows the filled icon.
		assertEquals(R.drawable.action_favorites, favoritesIcon(search));

		// Selling the second ad before the restart makes the server check report it.
		mServer.sell(second);
		// An entry that does not read ends the saved list.
		File file = new File(search.getCacheDir(), Constant.FILE_NAME_FAVORIS);
		String json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Inserts an entry with a non-numeric price ("cher") just before the closing "]}" of the
		// saved JSON. Reading stops at that entry, so exactly the two real favourites load.
		Files.write(file.toPath(), json.replaceFirst("]}\\s*$", ",{\"Numero\":1,\"Prix\":\"cher\",\"Km\":5}]}").getBytes("UTF-8"));
		HomeActivity home = TestApp.startHome();
		assertEquals(2, HomeActivity.mFavorisList.size());
		// The check against the server ends once the rows are drawn.
		List<Runnable> check = new ArrayList<Runnable>();
		// Queues the background tasks instead of running them, so the server check only runs once
		// the rows have been drawn.
		ShadowPausedAsyncTask.overrideExecutor(check::add);
		AnnonceListActivity favourites = openFavourites(home);
		ListView listView = AnnonceListTest.listView(favourites);
		TestApp.waitFor(() -> listView.getChildCount() == 2);
		check.forEach(Runnable::run);
		// One request asks about both ads, as a comma-separated list in saved order.
		assertTrue(mServer.requests.stream().anyMatch(r -> r.contains("GetAnnoncesAtives?liste=" + first + "," + second)));
		// Passes only when every drawn row shows the sold marker exactly when its number is the
		// sold second ad.
		TestApp.waitFor(() -> {
			for (int i = 0; i < listView.getChildCount(); i++) {
				Annonce row = (Annonce) listView.getItemAtPosition(listView.getFirstVisiblePosition() + i);
				int sold = listView.getChildAt(i).findViewById(R.id.favoris_layout_sold).getVisibility();
				if ((sold == View.VISIBLE) != (row.mNumero == second)) return false;
			}
			return true;
		});
		assertEquals(2, AnnonceListTest.rows(favourites).size());
	}

	@Test
	public void removingFavourites() throws Exception {
		HomeActivity home = TestApp.startHome();
		shadowOf(home).clickMenuItem(R.id.action_favorites);
		assertEquals(home.getString(R.string.no_favorites), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.action_favorites_empty, favoritesIcon(home));

		// From the detail: the save icon removes a favourite and tells the list behind.
		AnnonceListActivity search = AnnonceListTest.searchList(null);
		tapRowControl(search, 0, R.id.annonce_save_layout);
		tapRowControl(search, 1, R.id.annonce_save_layout);
		Annonce starred = AnnonceListTest.rows(search).get(0);
		AnnonceDetailActivity detail = AnnonceDetailTest.open(search, starred.mNumero);
		click(detail, R.id.annonce_detail_save);
		assertEquals(detail.getString(R.string.favoris_removed), ShadowToast.getTextOfLatestToast());
		// Setting this result tells the screen behind that the favourites changed.
		assertEquals(Constant.RESULT_UPDATE_FAVORIS, shadowOf(detail).getResultCode());
		ArrayList<Annonce> saved = new ArrayList<Annonce>();
		// The file on disk now holds only the other favourite.
		Cache.loadFromCache(detail, Constant.FILE_NAME_FAVORIS, saved);
		assertEquals(1, saved.size());
		assertFalse(saved.get(0).mNumero == starred.mNumero);
		// The search list behind keeps its rows.
		search.onActivityResult(Constant.RESULT_FROM_DETAIL_ANNONCE, Constant.RESULT_UPDATE_FAVORIS, null);
		assertEquals(25, AnnonceListTest.rows(search).size());
		assertFalse(search.isFinishing());

		// Deleting the last favourite closes the favourites list.
		AnnonceListActivity favourites = openFavourites(TestApp.startHome());
		// Only one favourite is left, so deleting it empties the list, finishes the screen and
		// clears the shared list.
		tapRowControl(favourites, 0, R.id.favoris_delete_layout);
		assertEquals(favourites.getString(R.string.favoris_removed), ShadowToast.getTextOfLatestToast());
		assertTrue(favourites.isFinishing());
		assertTrue(HomeActivity.mFavorisList.isEmpty());
	}
}
