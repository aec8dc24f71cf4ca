/* Stand-in for Google Play services (not available here): only the members the app calls. */
package com.google.android.gms.maps;

/** The map's controls: nothing is drawn, so the settings change nothing. */
public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
