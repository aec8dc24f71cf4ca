package com.galvator.driver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.galvator.driver.data.MystatusData;
import com.galvator.driver.service.NonActivity;
import com.galvator.driver.utils.SessionSave;

import java.util.Locale;

/**
 * Base of every screen: sets the content view from setLayout(), then calls Initialize(), and
 * holds the helpers the screens share.
 */
public abstract class MainActivity extends FragmentActivity {

	/** The driver's current trip state, shared by the screens and the services. */
	public static MystatusData mMyStatus = new MystatusData();
	public String total_balance_amt, currency;

	public abstract int setLayout();

	public abstract void Initialize();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before Initialize, because Initialize looks up its views.
		setContentView(setLayout());
		Initialize();
	}

	/** Slide-menu rows call this (android:onClick); screens with a menu override it. */
	public void ClickMethod(View v) {
	}

	/** The slide menu's Help row calls this (android:onClick). */
	public void HelpMethod(View v) {
		startActivity(new Intent(this, HelpAct.class));
	}

	/** The slide menu's About row calls this (android:onClick). */
	public void AboutMethod(View v) {
		startActivity(new Intent(this, AboutUsAct.class));
	}

	public void ShowToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public void showLog(String message) {
		// The log tag is the subclass's simple name, so each screen logs under its own tag.
		Log.d(getClass().getSimpleName(), message);
	}

	public Typeface fonthead() {
		// Each call builds a new Typeface from the asset file, which must exist in assets.
		return Typeface.createFromAsset(getAssets(), "DroidSans-Bold.ttf");
	}

	public Typeface fontnormal() {
		return Typeface.createFromAsset(getAssets(), "DroidSans.ttf");
	}

	public boolean validdmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** Applies the session language, when one is set. */
	public void setLocale() {
		String lang = SessionSave.getSession("Lang", this);
		// An empty "Lang" keeps the device language.
		if (!lang.equals("")) {
			Configuration config = getResources().getConfiguration();
			config.locale = new Locale(lang);
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
	}

	/** Copies the saved trip state into mMyStatus. */
	public void Status_select() {
		mMyStatus.setStatus(SessionSave.getSession("status", this));
		mMyStatus.settripId(SessionSave.getSession("trip_id", this));
	}

	/** Stops the location service, forgets the driver and opens the sign-in/register screen. */
	public void logout() {
		// The location service is stopped before the session is wiped.
		new NonActivity().stopServicefromNonActivity(this);
		// This clears the whole preferences file, so every session key goes, not just the
		// driver's.
		getSharedPreferences(SessionSave.PREFS, MODE_PRIVATE).edit().clear().commit();
		Intent i = new Intent(this, UserAccountAct.class);
		// The sign-in screen becomes the only activity in the task, so back cannot return to a
		// signed-in screen.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	/** Shows the message; OK sends it with its status and flag as the local "alert-event". */
	public void alertDialogFunction(final String message, final int status, final int flag) {
		// The dialog cannot be cancelled, so the only way to close it is OK. Closing it always
		// sends the broadcast, and only receivers in this process registered for "alert-event" get
		// it.
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("alert-event");
						intent.putExtra("status", status);
						intent.putExtra("flag", flag);
						intent.putExtra("message", message);
						LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
					}
				}).show();
	}
}
