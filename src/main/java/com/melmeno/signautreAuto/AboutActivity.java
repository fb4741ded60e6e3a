/*
 * Styles the action bar black with no title and applies ARTools.lockScreen. It then fills
 * about_version using the about_version format string and the package's versionName.
 */
package com.melmeno.signautreAuto;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.melmeno.signautreAuto.tools.ARTools;

/**
 * Shows the app's name and the version the manifest gives.
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		ab.setTitle("");
		ab.show();
		ARTools.lockScreen(this);

		setContentView(R.layout.activity_about);

		String version;
		try {
			// If the package's own info cannot be found, the version falls back to an empty string
			// so the screen still opens.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
	}
}
