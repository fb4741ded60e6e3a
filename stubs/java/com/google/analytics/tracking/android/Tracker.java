/*
 * STAND-IN for Google Analytics v3 (com.google.analytics.tracking.android), which cannot be had
 * here: a tracker that builds its hits and records them in memory instead of sending them.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> mFields = new HashMap<String, String>();
	/** Every hit sent, with the tracker's fields at that time. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void set(String key, String value) {
		mFields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		hits.add(hit);
	}
}
