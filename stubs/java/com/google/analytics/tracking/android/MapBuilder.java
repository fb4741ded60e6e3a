/*
 * STAND-IN for Google Analytics v3's MapBuilder: builds the parameters of an app view or an event
 * hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> mMap = new HashMap<String, String>();

	private MapBuilder put(String key, Object value) {
		if (value != null) mMap.put(key, String.valueOf(value));
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().put("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action).put("&el", label).put("&ev", value);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mMap);
	}
}
