/* Stand-in for Google Play services (not available here): only the members the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory map: it keeps the markers, lines, camera and map type it is given and draws
 * nothing.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private final List<Marker> mMarkers = new ArrayList<>();
	private final List<PolylineOptions> mPolylines = new ArrayList<>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraUpdate mCamera;
	private int mMapType = MAP_TYPE_NORMAL;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options);
		mMarkers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		mPolylines.add(options);
	}

	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
	}

	public void animateCamera(CameraUpdate update) {
		// Instant here; the real map animates.
		mCamera = update;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * Ignored here; the real map draws the my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public CameraUpdate getCamera() {
		return mCamera;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public List<PolylineOptions> getPolylines() {
		return mPolylines;
	}
}
