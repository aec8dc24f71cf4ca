package com.galvator.driver.utils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application object (named in the manifest). It keeps the one Volley request queue that
 * APIService_volley sends through.
 */
public class AppController extends Application {

	/**
	 * null until this Application's onCreate has run.
	 */
	private static AppController mInstance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	/**
	 * The first call creates the queue, and creating it starts Volley's worker threads.
	 */
	public RequestQueue getRequestQueue() {
		// Created on first use, so an app that never uses Volley starts no network threads.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}
}
