/*
 * Binds an array of Ongoing trips to list rows showing passenger name, pickup and drop locations
 * and, when available, a fare line prefixed with the site currency from the session. getView
 * inflates the row layout passed to the constructor through the context's Activity inflater. It
 * caches the row's views in an UpcomingHolder and reuses that holder for recycled rows. The fare
 * label switches between an approximate fare, when fixedprice is "0", and a fixed fare otherwise.
 * The last row shows a different spacer view from the rest.
 */
package com.galvator.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvator.driver.R;
import com.galvator.driver.data.Ongoing;
import com.galvator.driver.utils.SessionSave;

public class OngoingAdapter extends ArrayAdapter<Ongoing>{

	public final String fontbold="DroidSans-Bold.ttf";
	public final String fontnormal="DroidSans.ttf";
	public Typeface tf;
	int layoutResourceId;
	Context context;
	/**
	 * Kept alongside the copy given to ArrayAdapter; getItem, getView and the last-row check all
	 * read this array.
	 */
	Ongoing data[] = null;

	public OngoingAdapter(Context context, int layoutResourceId, Ongoing[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	/**
	 * Reads this array directly, so a position outside 0 to length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Ongoing getItem(int position) {
		return data[position];
	}

	public Typeface fontbold(){

		tf = Typeface.createFromAsset(context.getAssets(),fontbold);
		return tf;
	}

	public Typeface fontnormal(){

		tf = Typeface.createFromAsset(context.getAssets(),fontnormal);
		return tf;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		UpcomingHolder holder = null;

		if (row == null) {
			try{
				// The context given to the constructor must be an Activity for this cast to
				// succeed.
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				// Inflating against parent without attaching lets the row take its layout
				// parameters from the list.
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new UpcomingHolder();

				holder.passnameTxt = (TextView) row.findViewById(R.id.passnameTxt);
				holder.passpickupTxt = (TextView) row.findViewById(R.id.passpickupTxt);
				holder.passdropTxt = (TextView) row.findViewById(R.id.passdropTxt);
				holder.layout_approxifare = (LinearLayout) row.findViewById(R.id.layout_approxifare);
				holder.tv_va_approxifare = (TextView) row.findViewById(R.id.tv_va_approxifare);
				holder.approxifareTxt = (TextView) row.findViewById(R.id.tv_st_approxifare);

				// Each fontnormal call loads a new Typeface from the asset, so five loads happen
				// per inflated row.
				holder.passpickupTxt.setTypeface(fontnormal());
				holder.passnameTxt.setTypeface(fontnormal());
				holder.passdropTxt.setTypeface(fontnormal());
				holder.tv_va_approxifare.setTypeface(fontnormal());
				holder.approxifareTxt.setTypeface(fontnormal());

				holder.margin = row.findViewById(R.id.margin);
				holder.marginlast = row.findViewById(R.id.margin_last);

				row.setTag(holder);
			}catch(Exception e){

			}

		} else {
			holder = (UpcomingHolder)row.getTag();
		}

		Ongoing passenger = data[position];

		if (passenger != null) {
			holder.passnameTxt.setText(passenger.name);
			holder.passpickupTxt.setText(passenger.pickup_location);
			holder.passdropTxt.setText(passenger.drop_location);
			// The fare line is made visible only when a drop location and a fare exist (upcoming
			// trips carry none); otherwise it is hidden, also on a recycled row.
			if(!passenger.drop_location.equals("") && passenger.fixedprice != null) {
				holder.layout_approxifare.setVisibility(View.VISIBLE);
				// A fixedprice of "0" means no fixed fare, so the approximate fare p_App_fare is
				// shown under the approximate label; for example, "0" with p_App_fare "12" shows
				// ": " then the currency, a space and 12.
				if (passenger.fixedprice.equalsIgnoreCase("0")) {
					holder.approxifareTxt.setText(context.getResources().getString(R.string.approxifare));
					holder.tv_va_approxifare.setText(": " + SessionSave.getSession("site_currency", context) + " " + passenger.p_App_fare);

				}else {
					holder.approxifareTxt.setText(context.getResources().getString(R.string.fixedfare));
					holder.tv_va_approxifare.setText(": " + SessionSave.getSession("site_currency", context) + " " + passenger.fixedprice);
				}

				System.out.println("p_App_fare" + SessionSave.getSession("site_currency", context) + passenger.p_App_fare);
			} else {
				holder.layout_approxifare.setVisibility(View.GONE);
			}
		}
		holder.margin.setVisibility(View.VISIBLE);
		holder.marginlast.setVisibility(View.GONE);
		// With 5 trips only position 4 shows margin_last; the reset just above keeps recycled rows
		// correct.
		if(position==(data.length-1)){
			holder.marginlast.setVisibility(View.VISIBLE);
			holder.margin.setVisibility(View.GONE);
		}
		return row;

	}

	static class UpcomingHolder {
		TextView passpickupTxt,passdropTxt,passnameTxt,tv_va_approxifare;
		LinearLayout layout_approxifare;
		TextView approxifareTxt;
		View margin,marginlast;
	}
}
