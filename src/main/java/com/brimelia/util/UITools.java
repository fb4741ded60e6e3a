/*
 * Stateless static helpers that read the current display metrics or call the input method service.
 */
package com.brimelia.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen measures and keyboard helpers.
 */
public class UITools {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Converts density-independent pixels to pixels, rounded.
	 */
	public static int getPixelDensity(Context context, int dp) {
		// applyDimension multiplies dp by the display density. For example, 16 dp at density 1.5
		// gives 24.0, and 24 dp at density 2.625 gives 63.0.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static void closeKeyboard(Activity activity, View view) {
		// A null activity or a null view makes the call a no-op.
		if (activity != null && view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
