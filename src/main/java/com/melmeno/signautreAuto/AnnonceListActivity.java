/*
 * Hosts the listing screen. onCreate reads the search parameters ("list_url") and the list origin
 * ("item_from") from the launching intent and places an AnnonceListFragment in R.id.annonce_list.
 * Selecting a row either shows an AnnonceDetailFragment beside the list on tablets or starts
 * AnnonceDetailActivity for a result on phones. When a favorites change is reported, the list is
 * refreshed and RESULT_UPDATE_FAVORIS is set as this activity's own result. Rows live in the
 * static AnnonceListFragment.mList and favorites in the static HomeActivity.mFavorisList; mFrom
 * picks the inflated menu and can switch to the favorites origin at runtime.
 */
package com.melmeno.signautreAuto;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.melmeno.signautreAuto.dialog.DialogCustomer;
import com.melmeno.signautreAuto.objects.UrlParameters;
import com.melmeno.signautreAuto.tools.ARTools;
import com.google.analytics.tracking.android.EasyTracker;

public class AnnonceListActivity extends ActionBarActivity implements AnnonceListFragment.Callbacks, AnnonceDetailFragment.Callbacks {

	public static final String LOG_TAG = AnnonceListActivity.class.getSimpleName();

	/**
	 * Replaced in onCreate by the "list_url" extra, which is null when the launching intent lacks
	 * it; the phone share action reuses it.
	 */
	private UrlParameters mParameters = new UrlParameters();

	/**
	 * One of Constant.FROM_LIST_SEARCH, FROM_LIST_FAVORIS or FROM_LIST_LAST; it decides which menu
	 * is inflated and is forwarded to detail screens.
	 */
	private int mFrom;
	/**
	 * Index into AnnonceListFragment.mList of the last selected row; -1 until a row is chosen,
	 * which keeps tablet sharing inactive.
	 */
	private int mCurrentPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		ab.setTitle("");
		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayHomeAsUpEnabled(false);
		ab.show();
		ARTools.lockScreen(this);

		mParameters = getIntent().getParcelableExtra("list_url");
		// A missing "item_from" extra falls back to the search origin.
		mFrom = getIntent().getIntExtra("item_from", Constant.FROM_LIST_SEARCH);

		setContentView(R.layout.activity_annonce_list);

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		AnnonceListFragment listFragment = new AnnonceListFragment();

		Bundle list_arguments = new Bundle();
		list_arguments.putInt("item_from", mFrom);
		list_arguments.putParcelable("list_url", mParameters);

		// "item_activated" reaches the fragment only on tablets, or on phones when the list comes
		// from FROM_LIST_LAST. For example, a phone search list launched with item_activated 3
		// logs position 3 but opens with no activated row.
		int position = 0;
		if (getIntent().hasExtra("item_activated")) {
			position = getIntent().getIntExtra("item_activated", 0);
			if (Constant.IS_TABLET || (!Constant.IS_TABLET && mFrom == Constant.FROM_LIST_LAST)) {
				list_arguments.putInt("item_activated", position);
			}
		}
		Log.d(LOG_TAG, "****** position: " + position);

		listFragment.setArguments(list_arguments);
		if (Constant.IS_TABLET) {
			fragmentTransaction.replace(R.id.annonce_list, listFragment);
		} else {
			fragmentTransaction.replace(R.id.annonce_list, listFragment);
		}

		fragmentTransaction.commit();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only when the detail activity reports a favorites change. A favorites list is
		// then rebuilt from HomeActivity.mFavorisList; other lists keep their rows.
		if (requestCode == Constant.RESULT_FROM_DETAIL_ANNONCE && resultCode == Constant.RESULT_UPDATE_FAVORIS) {
			if (mFrom == Constant.FROM_LIST_FAVORIS) {
				AnnonceListFragment.mList.clear();
				AnnonceListFragment.mList.addAll(HomeActivity.mFavorisList);
			}

			// The fragment is found by its container id, so the one committed in onCreate (or by
			// the favorites action) must be in place; refreshList redraws from the shared mList.
			AnnonceListFragment listFragment = (AnnonceListFragment) getSupportFragmentManager().findFragmentById(R.id.annonce_list);
			listFragment.refreshList();
			// Rebuilds the menu so the favorites icon matches whether any favorites remain.
			supportInvalidateOptionsMenu();

			// Passes the change on so the caller of this screen also learns that favorites
			// changed.
			this.setResult(Constant.RESULT_UPDATE_FAVORIS);
			// For example, removing the last favorite from a favorites list empties mList, and
			// onListEmpty closes the screen.
			if (AnnonceListFragment.mList.isEmpty()) {
				onListEmpty();
			}
		}
	}

	private void refreshCurrentList() {
		AnnonceListFragment listFragment = (AnnonceListFragment) getSupportFragmentManager().findFragmentById(R.id.annonce_list);
		listFragment.refreshList();
	}

	@Override
	public void onItemSelected(int from, int position) {
		mCurrentPosition = position;
		if (Constant.IS_TABLET) {
			Bundle arguments = new Bundle();
			arguments.putInt("item_position", position);
			arguments.putInt("item_from", from);
			AnnonceDetailFragment fragment = new AnnonceDetailFragment();
			fragment.setArguments(arguments);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.annonce_list_layout);
			if (frag == null) {
				ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
				ft.add(R.id.annonce_list_layout, fragment);
			} else {
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.replace(R.id.annonce_list_layout, fragment);
			}
			ft.commit();
		} else {
			Intent detailIntent = new Intent(this, AnnonceDetailActivity.class);
			detailIntent.putExtra("item_position", position);
			detailIntent.putExtra("item_from", mFrom);
			startActivityForResult(detailIntent, Constant.RESULT_FROM_DETAIL_ANNONCE);
		}
	}

	@Override
	public void onFavorisUpdate() {
		// Called when a favorite is toggled; refreshes the menu icon and records the change for
		// the caller.
		supportInvalidateOptionsMenu();
		this.setResult(Constant.RESULT_UPDATE_FAVORIS);
	}

	@Override
	public void onListEmpty() {
		this.finish();
	}

	/*********************************************************/
	/*********** GENERATE MENU M0DULE ************************/
	/*********************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// Favorites lists get menu_favoris; every other origin, search or last, gets menu_list.
		switch (mFrom) {
		case Constant.FROM_LIST_FAVORIS:
			Log.d(LOG_TAG, "****** MENU FAVORIS");
            inflater.inflate(R.menu.menu_favoris, menu);
			break;

		default:
			Log.d(LOG_TAG, "****** MENU SEARCH");
			inflater.inflate(R.menu.menu_list, menu);
			break;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The favorites item is touched only when the inflated menu contains it; its icon shows
		// the empty variant while HomeActivity.mFavorisList has no entries.
		MenuItem mi = menu.findItem(R.id.action_favorites);
		if (mi != null) {
			mi.setIcon(HomeActivity.mFavorisList.isEmpty() ? R.drawable.action_favorites_empty : R.drawable.action_favorites);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home entry behaves like the back key.
			super.onBackPressed();
			return true;

		case R.id.action_welcome:
			NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
			return true;

		case R.id.action_about:
			Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
			startActivity(intent);
			return true;

		case R.id.action_share:
			// On tablets this shares the annonce shown in the detail pane, and only after a row
			// has been selected; on phones it shares the whole search through mParameters.
			if (Constant.IS_TABLET) {
				if (mCurrentPosition > -1) {
					ARTools.shareDetail(this, AnnonceListFragment.mList.get(mCurrentPosition));
				}
			} else {
				ARTools.shareList(this, mParameters);
			}
			return true;

		case R.id.action_society:
			DialogCustomer ds = new DialogCustomer();
			ds.show(getSupportFragmentManager(), "customer");
			return true;

		case R.id.action_service:
			Intent intent_service = new Intent(getApplicationContext(), ServiceActivity.class);
			startActivity(intent_service);
			return true;

		case R.id.action_favorites:
			// With no favorites only a toast appears; otherwise the current list is swapped for
			// the favorites list inside this same activity.
			if (HomeActivity.mFavorisList.isEmpty()) {
				Toast.makeText(getApplicationContext(), R.string.no_favorites, Toast.LENGTH_SHORT).show();
			} else {

				FragmentManager fragmentManager = this.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				AnnonceListFragment listFragment = new AnnonceListFragment();

				// Set before the arguments are built so the list, the detail pane and the menu
				// rebuilt at supportInvalidateOptionsMenu all use the favorites origin.
				mFrom = Constant.FROM_LIST_FAVORIS;

				Bundle list_arguments = new Bundle();
				list_arguments.putInt("item_from", mFrom);
				// On tablets the first favorite is activated and its detail shown in the same
				// transaction, both at position 0.
				if (Constant.IS_TABLET) {
					list_arguments.putInt("item_activated", 0);

					listFragment.setArguments(list_arguments);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					fragmentTransaction.replace(R.id.annonce_list, listFragment);

					Bundle detail_arguments = new Bundle();
					detail_arguments.putInt("item_position", 0);
					detail_arguments.putInt("item_from", mFrom);
					AnnonceDetailFragment detailFragment = new AnnonceDetailFragment();
					detailFragment.setArguments(detail_arguments);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					fragmentTransaction.replace(R.id.annonce_list_layout, detailFragment);
				} else {
					listFragment.setArguments(list_arguments);
					fragmentTransaction.replace(R.id.annonce_list, listFragment);
				}

				fragmentTransaction.commit();
				supportInvalidateOptionsMenu();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFavorisDetailUpdate() {
		// A favorite changed in the tablet detail pane; the list rows are redrawn to match.
		refreshCurrentList();
	}

	@Override
	public void onNetworkFailed() {
		ARTools.displayPopupNoNetwork(this);
	}

	@Override
	public void onAnnonceDisplayed(int position) {
	}
}
