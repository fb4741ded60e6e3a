/*
 * STAND-IN for the Google Maps Android API's GoogleMap: no map is drawn; it records its camera,
 * markers and map type.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private CameraUpdate mCamera;
	private int mMapType = MAP_TYPE_NORMAL;
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public CameraUpdate getCamera() {
		return mCamera;
	}

	public int getMapType() {
		return mMapType;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}
}
