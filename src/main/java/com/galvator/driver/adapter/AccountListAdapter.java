package com.galvator.driver.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvator.driver.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This adapter creates the list of account departments and their limits
 */
@SuppressWarnings("unchecked")
public class AccountListAdapter extends BaseAdapter {

	/**
	 * hold values of the List
	 */
	ArrayList<HashMap<String, String>> data;

	/**
	 * hold the current activities context.
	 */
	Context			context;
	
	 public final String fontbold="DroidSans-Bold.ttf";
	    public final String fontnormal="DroidSans.ttf";
	    public Typeface tf;
	
	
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
	public AccountListAdapter(ArrayList<HashMap<String, String>> mdata,Context mcontext) {
		// The list is kept by reference, not copied; changes made by the caller appear after
		// notifyDataSetChanged().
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
		// The id is the first index equal to this row's map, so two rows with identical contents
		// share the lower index as their id.
		return data.indexOf(getItem(pos));

	}
	public Typeface fontbold(){

        // Every call loads the font file from assets again and overwrites tf; tf holds only the
        // most recent result.
        tf = Typeface.createFromAsset(context.getAssets(),fontbold);
        return tf;
    }

    public Typeface fontnormal(){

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

		// A recycled row already carries its ViewHolder and fonts, so lookups and typeface setup
		// run only for newly inflated rows.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.account, null);

			holder = new ViewHolder();

			holder.acc_group = (TextView) convertView
					.findViewById(R.id.acc_group);
			holder.acc_bal = (TextView) convertView
					.findViewById(R.id.acc_bal);
			
			holder.acc_group.setTypeface(fontnormal());
			holder.acc_bal.setTypeface(fontnormal());
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
        Log.i("Department",""+data.get(pos).get("department"));
        Log.i("limit",""+data.get(pos).get("limit"));
        
		// A row without a "department" or "limit" key shows empty text, because setText receives
		// null.
		holder.acc_group.setText(data.get(pos).get("department"));
		holder.acc_bal.setText(data.get(pos).get("limit"));
	
	
		return convertView;
	}

	private class ViewHolder {
		TextView	acc_group, acc_bal;
		
	
		
	}
}
