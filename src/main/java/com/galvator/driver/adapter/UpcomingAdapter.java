package com.galvator.driver.adapter;

import android.content.Context;

import com.galvator.driver.data.Upcoming;

/**
 * The upcoming trips list: rows as in the ongoing list (name, pickup, drop), without a fare.
 */
public class UpcomingAdapter extends OngoingAdapter {

	public UpcomingAdapter(Context context, int layoutResourceId, Upcoming[] data) {
		super(context, layoutResourceId, data);
	}
}
