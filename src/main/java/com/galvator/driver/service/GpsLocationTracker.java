/*
 * Asks the LocationManager whether the GPS provider is on and, when the caller asks, shows a
 * dialog whose positive button opens the system location settings and whose negative one closes
 * it.
 */
package com.galvator.driver.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.galvator.driver.R;

/**
 * Checks that the phone's GPS is on and, when it is not, offers the location settings.
 */
public class GpsLocationTracker {

	private Context mContext;

	public GpsLocationTracker(Context context) {
		mContext = context;
	}

	/**
	 * Only the GPS provider is checked; with network location alone this returns false.
	 */
	public boolean canGetLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void showSettingsAlert() {
		// The dialog needs an Activity context to show.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.gps_settings)
				.setMessage(R.string.gps_not_enabled)
				.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Nothing here learns the result; canGetLocation() must be called again
						// after the user returns.
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
}
