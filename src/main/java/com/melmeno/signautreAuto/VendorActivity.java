/*
 * Shows the dealer's company page. onCreate styles the action bar like the listing screen, then
 * loads Constant.URL_SOCIETE into a WebView. The menu from menu_society leads back, to the home
 * screen, to About or to the service page.
 */
package com.melmeno.signautreAuto;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.melmeno.signautreAuto.tools.ARTools;

public class VendorActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		ab.setTitle("");
		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayHomeAsUpEnabled(false);
		ab.show();
		ARTools.lockScreen(this);

		setContentView(R.layout.activity_society_test);

		final WebView myWebView = (WebView) findViewById(R.id.webview);
		myWebView.loadUrl(Constant.URL_SOCIETE);
		// clearCache(true) clears disk files as well as the memory cache; it is called after the
		// page load has been requested.
		myWebView.clearCache(true);
	}

	/*********************************************************/
	/*********** GENERATE MENU M0DULE ************************/
	/*********************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_society, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home entry behaves like the back key, although the up arrow is not displayed.
			super.onBackPressed();
			return true;

		case R.id.action_welcome:
			// Returns to HomeActivity through NavUtils instead of starting a new copy of it.
			NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
			return true;
			
		case R.id.action_about:
			Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
			startActivity(intent);
			return true;
			
		case R.id.action_service:
			Intent intent_service = new Intent(getApplicationContext(), ServiceActivity.class);
			startActivity(intent_service);
			return true;			
		}
		// Unhandled items go to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
