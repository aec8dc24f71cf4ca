/*
 * Feeds a list of daily expense entries, each a map of strings, into rows of the
 * expensedaylist_items layout. Each row shows a time or a rent-paid label and the amount prefixed
 * with the session's site currency. One row can be highlighted: setSelectedPos stores its position
 * and asks the list to redraw, and getView then paints that row's two texts in the orange colour
 * read once in the constructor, and every other row in black. Each row also swaps two spacer views
 * so that only the last row shows the closing one.
 */
package com.galvator.driver.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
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

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("unchecked")
public class ExpanseListAdapter extends BaseAdapter {

	/**
	 * hold values of the List
	 */
	ArrayList<HashMap<String, String>> data;

	/**
	 * hold the current activities context.
	 */
	Context	context;

	public final String fontbold="DroidSans-Bold.ttf";
	public final String fontnormal="DroidSans.ttf";
	public Typeface tf;
	
	int color;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPos is called with a real
	 * position.
	 */
	int selectedPos =-1;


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
	public ExpanseListAdapter(ArrayList<HashMap<String, String>> mdata,Context mcontext) {
		this.data = mdata;
		this.context = mcontext;

		// Resolved once here so getView does not look the colour up again for every row it binds.
		color = context.getResources().getColor(R.color.orange);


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
		return data.indexOf(getItem(pos));

	}
	public Typeface fontbold(){

		tf = Typeface.createFromAsset(context.getAssets(),fontbold);
		return tf;
	}

	public Typeface fontnormal(){

		// Builds a new Typeface from the asset on every call and keeps it in tf, replacing
		// whatever either font method stored there last.
		tf = Typeface.createFromAsset(context.getAssets(),fontnormal);
		return tf;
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

			convertView = mInflater.inflate(R.layout.expensedaylist_items, null);

			holder = new ViewHolder();

			holder.time = (TextView) convertView
					.findViewById(R.id.itemdate);
			holder.amt = (TextView) convertView
					.findViewById(R.id.itemvalue);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.exp_listitem);
			holder.margin = convertView.findViewById(R.id.margin);
			holder.marginlast = convertView.findViewById(R.id.margin_last);

			// Fonts are applied only when a row is first inflated; recycled rows keep the typeface
			// they already have.
			holder.time.setTypeface(fontnormal());
			holder.amt.setTypeface(fontnormal());

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Expense type "3" replaces the time with the rent-paid string; any other type shows the
		// entry's formattedTime value.
		if(data.get(pos).get("expense_type_id").equals("3")) {
			holder.time.setText("" + context.getResources().getString(R.string.rent_paid));
		}else {
			holder.time.setText(data.get(pos).get("formattedTime"));
		}
		holder.amt.setText(SessionSave.getSession("site_currency", context)+" "+data.get(pos).get("expense_amount"));


		// Both spacers are reset before the last-row check because a recycled row may have been
		// the last one earlier. With 4 entries, only position 3 shows margin_last.
		holder.margin.setVisibility(View.VISIBLE);
		holder.marginlast.setVisibility(View.GONE);
		if(pos==(data.size()-1)){
			holder.marginlast.setVisibility(View.VISIBLE);
			holder.margin.setVisibility(View.GONE);
		}
		
		// Both colour branches set the two texts, so a recycled row never keeps the highlight of
		// the position it showed before.
		if(selectedPos == pos){
			holder.amt.setTextColor(color);
			holder.time.setTextColor(color);

		}else{
			holder.amt.setTextColor(Color.BLACK);
			holder.time.setTextColor(Color.BLACK);

		}


		return convertView;
	}

	private class ViewHolder {
		TextView	time,amt;
		View margin,marginlast;
		RelativeLayout layout;
	}
	/**
	 * Stores the chosen position and triggers a redraw so getView repaints the old and the new
	 * highlighted rows.
	 */
	public void setSelectedPos(int s_position) {
		selectedPos = s_position;
		notifyDataSetChanged();    

	}
}
