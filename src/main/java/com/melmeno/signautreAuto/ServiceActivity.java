package com.melmeno.signautreAuto;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * The services page, with the look and menu of VendorActivity.
 */
public class ServiceActivity extends VendorActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((WebView) findViewById(R.id.webview)).loadUrl(Constant.URL_SERVICE);
	}
}
