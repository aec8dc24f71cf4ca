package com.galvator.driver.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the location service (LocationUpdateCopy) for screens and other plain classes.
 */
public class NonActivity {

	public void startServicefromNonActivity(Context context) {
		// Starting a service that already runs delivers a new start to it rather than a second
		// instance.
		context.startService(new Intent(context, LocationUpdateCopy.class));
	}

	public void stopServicefromNonActivity(Context context) {
		// Stops the service however many times it was started.
		context.stopService(new Intent(context, LocationUpdateCopy.class));
	}
}
