/* Stand-in for Google Play services (not available here): only the members the app calls. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The map area of a screen: an empty view whose getMap() is an in-memory GoogleMap. */
public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	/**
	 * Never null here, unlike Play services.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
