/* Stand-in for Google Play services (not available here): only the members the app calls. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands on to Android's LocationManager, GPS provider: connect() reports onConnected on the main
 * thread, getLastLocation() is the last known GPS fix, and requested updates are GPS updates.
 */
public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();
	private boolean mConnected;
	private final Runnable mConnect;

	public LocationClient(Context context, final ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mConnect = () -> {
			mConnected = true;
			callbacks.onConnected(null);
		};
	}

	public void connect() {
		mHandler.post(mConnect);
	}

	public void disconnect() {
		mHandler.removeCallbacks(mConnect);
		for (android.location.LocationListener l : mListeners.values())
			mLocationManager.removeUpdates(l);
		mListeners.clear();
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public Location getLastLocation() {
		// Unlike Play services, which throws IllegalStateException until onConnected, this works
		// unconnected and reads only the GPS provider.
		return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	/** A repeated request for a listener replaces its registration. */
	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		removeLocationUpdates(listener);
		android.location.LocationListener l = listener::onLocationChanged;
		mListeners.put(listener, l);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, l, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener l = mListeners.remove(listener);
		if (l != null)
			mLocationManager.removeUpdates(l);
	}
}
