package com.galvator.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The driver's session: key/value text kept in the app's SharedPreferences. A key never saved
 * reads as "", so callers can compare the result without a null check.
 */
public class SessionSave {

	public static final String PREFS = "session";

	public static void saveSession(String key, String value, Context context) {
		// commit() finishes the write before returning, so a getSession right after reads the new
		// value.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getSession(String key, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}
}
