/* Stand-in for Google Play services (not available here): only the members the app calls. */
package com.google.android.gms.maps;

public class UiSettings {

	boolean zoomControlsEnabled = true, myLocationButtonEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
