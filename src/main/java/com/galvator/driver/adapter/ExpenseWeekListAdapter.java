package com.galvator.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvator.driver.R;
import com.galvator.driver.utils.SessionSave;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This adapter creates the list of days with their expense amounts
 */
public class ExpenseWeekListAdapter extends BaseAdapter {

	/**
	 * hold values of the List
	 */
	ArrayList<HashMap<String, String>> data;

	/**
	 * hold the current activities context.
	 */
	Context			context;

	/**
	 * Constructs the Adapter to pass the values of List from the matched Array
	 * objects ,. Constructor to create default adapter with its backing array
	 * 
	 * @param mdata
	 *            is the list of elements to be shown in listview.
	 * @param mcontext
	 *            is the context used to inflate list items.
	 * 
	 */
	public ExpenseWeekListAdapter(ArrayList<HashMap<String, String>> mdata,Context mcontext) {
		this.data = mdata;
		this.context = mcontext;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int pos) {
		// The id is the first index equal to this row's map, so rows with equal contents share an
		// id.
		return data.indexOf(getItem(pos));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder holder;

		LayoutInflater mInflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.expenseweeklist_items, null);

			holder = new ViewHolder();


			holder.layout = (RelativeLayout) convertView.findViewById(R.id.exp_listitem);
			holder.time = (TextView) convertView
					.findViewById(R.id.itemdate);
			holder.amt = (TextView) convertView
					.findViewById(R.id.itemvalue);

			holder.margin = convertView.findViewById(R.id.margin);
			holder.marginlast = convertView.findViewById(R.id.margin_last);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Prefixing an empty string turns a missing "day" value into the text "null" instead of
		// passing null.
		holder.time.setText(""+data.get(pos).get("day"));
		// The currency prefix is read from the session each time a row is bound.
		holder.amt.setText(SessionSave.getSession("site_currency", context)+" "+data.get(pos).get("amt"));


		// Reset first because recycled rows keep the margin visibility of the position they showed
		// before.
		holder.margin.setVisibility(View.VISIBLE);
		holder.marginlast.setVisibility(View.GONE);
		if(pos==(data.size()-1)){
			holder.marginlast.setVisibility(View.VISIBLE);
			holder.margin.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView	time,amt;
		RelativeLayout layout;
		View margin,marginlast;
	}
}
