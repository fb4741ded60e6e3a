package com.melmeno.signautreAuto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.melmeno.signautreAuto.objects.BaseAnnonce;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ListingsServer;

/**
 * Base of the app's tests: a fresh stand-in server for each test, and helpers to start the app
 * from its launcher intent, run the main looper until something is true and work the dialogs.
 */
public abstract class TestApp {
	protected ListingsServer mServer;

	@Before
	public void startServer() throws Exception {
		reset();
		mServer = ListingsServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/** Forgets what an earlier test's screens left in the app's static fields. */
	public static void reset() {
		Constant.SCREEN_WIDTH = 0;
		Constant.SCREEN_HEIGHT = 0;
		Constant.IS_TABLET = false;
		Constant.IS_TABLET_XLARGE = false;
		HomeActivity.mAnnonceList.clear();
		HomeActivity.mLastAnnonceList.clear();
		HomeActivity.mFavorisList.clear();
		com.google.android.gms.common.GooglePlayServicesUtil.availability = com.google.android.gms.common.ConnectionResult.SUCCESS;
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

	/** The controller of the last HomeActivity started. */
	public static ActivityController<HomeActivity> home;

	/** HomeActivity, created from the launcher intent as the host does, once its home is shown. */
	@SuppressWarnings("unchecked")
	public static HomeActivity startHome() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<HomeActivity> launcher = (Class<HomeActivity>) Class.forName(launch.getComponent().getClassName());
		home = Robolectric.buildActivity(launcher, launch).setup();
		final HomeActivity home = TestApp.home.get();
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view of the activity and lets the main looper run. */
	public static void click(FragmentActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The dialog fragment shown under a tag, once it is there. */
	public static DialogFragment dialog(FragmentActivity activity, String tag) {
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The labels a DialogList shows. */
	public static List<String> labels(DialogFragment list) {
		ListView listView = (ListView) list.getDialog().findViewById(R.id.dialog_list);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) labels.add(((BaseAnnonce) listView.getAdapter().getItem(i)).mLabel);
		return labels;
	}

	/** Picks the entry of a DialogList that has this label. */
	public static void pick(DialogFragment list, String label) {
		ListView listView = (ListView) list.getDialog().findViewById(R.id.dialog_list);
		int position = labels(list).indexOf(label);
		assertTrue(label + " not in " + labels(list), position >= 0);
		listView.performItemClick(null, position, position);
		idle();
	}

	/** Opens the field's DialogList and picks the entry with this label. */
	public static void choose(FragmentActivity activity, int field, String tag, String label) {
		click(activity, field);
		pick(dialog(activity, tag), label);
	}

	public static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
