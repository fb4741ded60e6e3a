/*
 * STAND-IN for Google Analytics v3's EasyTracker: one Tracker for the app, which also records the
 * activities' starts and stops as hits.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker extends Tracker {
	private static EasyTracker sInstance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) sInstance = new EasyTracker();
		return sInstance;
	}

	public void activityStart(Activity activity) {
		send(lifecycle("start", activity));
	}

	public void activityStop(Activity activity) {
		send(lifecycle("stop", activity));
	}

	private static Map<String, String> lifecycle(String what, Activity activity) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "activity_" + what);
		hit.put("&cd", activity.getClass().getSimpleName());
		return hit;
	}
}
