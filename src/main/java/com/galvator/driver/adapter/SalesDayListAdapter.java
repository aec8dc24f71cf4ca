/*
 * Lists sales entries, each a map of strings, in rows showing the pickup location, the amount with
 * the session's site currency, and the pickup time reformatted to hours, minutes and AM/PM. Rows
 * from salesdaylistitems_lay are inflated once, their views kept in a ViewHolder and reused when
 * the list recycles them. As in the other list adapters, only the last row shows the margin_last
 * spacer.
 */
package com.galvator.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvator.driver.R;
import com.galvator.driver.utils.SessionSave;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Adapter class for listview of sales details..
 *
 */
public class SalesDayListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<HashMap<String, String>> mData;

    public SalesDayListAdapter(Context con,ArrayList<HashMap<String, String>> data) {
        mContext = con;
        mData = data;

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

              if (v == null) {

            v = mInflater.inflate(R.layout.salesdaylistitems_lay, null);

            holder = new ViewHolder();

            holder.time = (TextView) v.findViewById(R.id.time_item);

            holder.place = (TextView) v.findViewById(R.id.place_item);

            holder.amt = (TextView) v.findViewById(R.id.amt_item);
            holder.margin = v.findViewById(R.id.margin);
            holder.marginlast = v.findViewById(R.id.margin_last);
            v.setTag(holder);

        } else {

            holder = (ViewHolder) v.getTag();
        }

        // Reset first so a recycled former last row loses margin_last; only the final position
        // shows it.
        holder.margin.setVisibility(View.VISIBLE);
        holder.marginlast.setVisibility(View.GONE);
        if(position ==(mData.size()-1)){
            holder.marginlast.setVisibility(View.VISIBLE);
            holder.margin.setVisibility(View.GONE);
        }

        // * Show content view *

        holder.place.setText(mData.get(position).get("pickup_location"));

        holder.amt.setText(SessionSave.getSession("site_currency", mContext)+" "+mData.get(position).get("amt"));

        // pickup_time is taken as a date and a time separated by a space, and only the part after
        // the first space is parsed.
        String myTime = mData.get(position).get("pickup_time");

        String temp[] = myTime.split(" ");

        // The pattern has no AM/PM field and lenient parsing lets an hour above 12 roll over, so
        // "14:05:00" is output as "02:05 PM" in an English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(temp[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
        String formattedTime = sdf1.format(date);

        holder.time.setText(formattedTime);

        return v;
    }

    // ---------------------------------------------------------------------

    @SuppressWarnings("unused")
    private class ViewHolder {

        TextView time, place, amt;
        View margin,marginlast;
    }

}
