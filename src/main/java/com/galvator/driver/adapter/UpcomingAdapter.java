package com.galvator.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvator.driver.R;
import com.galvator.driver.data.Upcoming;

/**
 * The upcoming trips list: rows as in the ongoing list (name, pickup, drop), without a fare, with
 * the pickup time.
 */
public class UpcomingAdapter extends OngoingAdapter {

	public UpcomingAdapter(Context context, int layoutResourceId, Upcoming[] data) {
		super(context, layoutResourceId, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class fills name, pickup and drop. Only the pickup time is added here, from the
		// row's Upcoming.
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.passtimeTxt)).setText(getItem(position).pickuptime);
		return row;
	}
}
