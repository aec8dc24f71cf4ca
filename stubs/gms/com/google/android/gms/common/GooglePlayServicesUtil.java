/* Stand-in for Google Play services (not available here): only the members the app calls. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/** The stand-in is always there. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
