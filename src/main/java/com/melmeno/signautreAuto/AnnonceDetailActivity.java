/*
 * Builds an AnnonceDetailFragment from the intent's position and origin and adds it over the whole
 * content area; the fragment reports back through its Callbacks. Analytics tracking starts and
 * stops with the activity's visibility. The share action reads the ad at the same position from
 * AnnonceListFragment.mList, so that list must still hold the ads this screen was opened from.
 */
package com.melmeno.signautreAuto;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.melmeno.signautreAuto.tools.ARTools;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Phone screen of one ad: hosts AnnonceDetailFragment for the intent's item_position and
 * item_from, and reports a favorites change to the list behind with RESULT_UPDATE_FAVORIS.
 */
public class AnnonceDetailActivity extends ActionBarActivity implements AnnonceDetailFragment.Callbacks {

	/**
	 * The position comes from the intent and defaults to 0 when the extra is missing. The share
	 * menu reuses it to pick the ad.
	 */
	private int mPosition;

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

		mPosition = getIntent().getIntExtra(AnnonceDetailFragment.ARG_ITEM_POSITION, 0);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putInt(AnnonceDetailFragment.ARG_ITEM_POSITION, mPosition);
			// A missing origin defaults to FROM_LIST_SEARCH.
			arguments.putInt(AnnonceDetailFragment.ARG_ITEM_FROM, getIntent().getIntExtra(AnnonceDetailFragment.ARG_ITEM_FROM, Constant.FROM_LIST_SEARCH));
			AnnonceDetailFragment fragment = new AnnonceDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like Back, returning to the previous screen with any result already set.
			super.onBackPressed();
			return true;

		case R.id.action_welcome:
			// Returns to HomeActivity, clearing the activities above it when it is already in the
			// task.
			NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
			return true;

		case R.id.action_about:
			startActivity(new Intent(getApplicationContext(), AboutActivity.class));
			return true;

		case R.id.action_share:
			ARTools.shareDetail(this, AnnonceListFragment.mList.get(mPosition));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onNetworkFailed() {
		ARTools.displayPopupNoNetwork(this);
	}

	@Override
	public void onAnnonceDisplayed(int position) {
	}

	@Override
	public void onFavorisDetailUpdate() {
		// Rebuilds the menu so it reflects the new favorites state. It also sets the result the
		// caller receives when this screen finishes.
		supportInvalidateOptionsMenu();
		setResult(Constant.RESULT_UPDATE_FAVORIS);
	}
}
