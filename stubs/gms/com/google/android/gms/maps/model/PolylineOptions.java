/* Stand-in for Google Play services (not available here): only the members the app calls. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The points of a line on the map. */
public class PolylineOptions {

	private final List<LatLng> mPoints = new ArrayList<>();

	public PolylineOptions add(LatLng... points) {
		mPoints.addAll(Arrays.asList(points));
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
