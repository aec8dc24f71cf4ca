/*
 * Binds each entry of the shared Utility.mTripHistorylist to a row. The count, items and views all
 * read that list at the moment of the call, so whoever changes it must call notifyDataSetChanged
 * before the list draws again. The fare shows behind the saved "Currency" text and a space.
 */
package com.galvator.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvator.driver.R;
import com.galvator.driver.data.TripHistoryData;
import com.galvator.driver.utils.FontHelper;
import com.galvator.driver.utils.SessionSave;
import com.galvator.driver.utils.Utility;

/**
 * The trip history list over Utility.mTripHistorylist: each trip's time, place and fare, with
 * the date above the first trip of each day.
 */
public class TripHistoryAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, load the font asset and read the saved currency.
	 */
	Context context;

	public TripHistoryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return Utility.mTripHistorylist.size();
	}

	@Override
	public Object getItem(int position) {
		return Utility.mTripHistorylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.triphistory_item, parent, false);
			// Applied only when a row is inflated; recycled rows keep their font.
			FontHelper.applyFont(context, convertView, "DroidSans.ttf");
		}
		TripHistoryData trip = Utility.mTripHistorylist.get(position);
		TextView dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
		dateTxt.setText(trip.getCreatedate());
		// Set both ways because recycled rows may carry the other state.
		dateTxt.setVisibility(trip.getDateFlag() == 1 ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.timeTxt)).setText(trip.getTime());
		((TextView) convertView.findViewById(R.id.placeTxt)).setText(trip.getPlace());
		((TextView) convertView.findViewById(R.id.amountTxt)).setText(SessionSave.getSession("Currency", context) + " " + trip.getFare());
		return convertView;
	}
}
