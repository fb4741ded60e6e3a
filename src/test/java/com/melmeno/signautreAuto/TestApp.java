package com.melmeno.signautreAuto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test helpers: the app started from its launcher intent against the stand-in server, and the
 * main looper run until something is true.
 */
public final class TestApp {

	/** Forgets what an earlier test's screens left in the app's static fields. */
	public static void reset() {
		Constant.SCREEN_WIDTH = 0;
		Constant.SCREEN_HEIGHT = 0;
		Constant.IS_TABLET = false;
		Constant.IS_TABLET_XLARGE = false;
		HomeActivity.mAnnonceList.clear();
		HomeActivity.mLastAnnonceList.clear();
		HomeActivity.mFavorisList.clear();
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** HomeActivity, created from the launcher intent as the host does, once its home is shown. */
	@SuppressWarnings("unchecked")
	public static HomeActivity startHome() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<HomeActivity> launcher = (Class<HomeActivity>) Class.forName(launch.getComponent().getClassName());
		final HomeActivity home = Robolectric.buildActivity(launcher, launch).setup().get();
		waitFor(() -> home.findViewById(R.id.home_start_search) != null);
		return home;
	}

	/** The texts of the visible TextViews under a view, one a line. */
	public static String visibleTexts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
