package com.galvator.driver.route;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Shows the way between two points on the trip map. No directions service can be reached, so
 * the way is the straight line from one point to the other.
 */
public class Route {

	/**
	 * Adds the line from → to; nothing when a point is missing. lang was the directions
	 * service's language and is not used.
	 */
	public void drawRoute(GoogleMap map, Context context, LatLng from, LatLng to, String lang) {
		// A missing point draws nothing and raises no error.
		if (from == null || to == null)
			return;
		// Each call adds another line. Earlier lines stay on the map until it is cleared.
		map.addPolyline(new PolylineOptions().add(from, to));
	}
}
