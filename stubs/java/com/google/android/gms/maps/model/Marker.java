/*
 * STAND-IN for the Google Maps Android API's Marker: a marker placed on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	public final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}
}
