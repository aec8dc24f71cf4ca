package com.galvator.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvator.driver.service.NonActivity;
import com.galvator.driver.utils.SessionSave;

/**
 * Launcher without a layout: opens the home screen when a driver is signed in (starting the
 * location service when on shift), else the sign-in/register screen.
 */
public class SplashAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-empty "Id" in the session means a driver is signed in.
		boolean signedIn = !SessionSave.getSession("Id", this).equals("");
		// The service is started only for a driver on shift, and before the home screen opens.
		if (signedIn && SessionSave.getSession("driver_shift", this).equals("IN")) {
			new NonActivity().startServicefromNonActivity(this);
		}
		startActivity(new Intent(this, signedIn ? FlaggerAct.class : UserAccountAct.class));
		// Finished, so back never returns here.
		finish();
	}
}
