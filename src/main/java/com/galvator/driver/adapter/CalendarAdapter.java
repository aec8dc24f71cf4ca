package com.galvator.driver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvator.driver.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The month grid of the calendar screens, Sunday first, whole weeks only: the days of the month
 * with the days of the months before and after that fill its first and last week. The month is
 * the caller's calendar object; after moving it the caller calls refreshDays().
 */
public class CalendarAdapter extends BaseAdapter {

	/** The date of each cell as "yyyy-MM-dd", cell 0 first. */
	public static ArrayList<String> dayString = new ArrayList<String>();

	/**
	 * Fill of the tapped cell. getView paints it on the cell whose date equals selectedDate, so it
	 * follows that date across refreshes and recycled views.
	 */
	private static final int SELECTED = Color.rgb(0x90, 0xCA, 0xF9);
	private Context mContext;
	private GregorianCalendar month;
	/** Dates ("yyyy-MM-dd") that get the event mark. */
	private ArrayList<String> items = new ArrayList<String>();
	private String selectedDate = "";
	private View previousView;
	/**
	 * Locale.US keeps the date strings in ASCII digits whatever the phone's language, so cell
	 * dates, today and items compare as plain text.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public CalendarAdapter(Context c, GregorianCalendar monthCalendar) {
		mContext = c;
		month = monthCalendar;
		refreshDays();
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refreshDays() {
		// dayString is static, so every CalendarAdapter shares it and the latest refreshDays
		// decides every grid.
		dayString.clear();
		// Works on a copy so that moving to the 1st and stepping through days leaves the caller's
		// month where it was.
		GregorianCalendar day = (GregorianCalendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Cells before the 1st hold the last days of the month before.
		int before = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Rounds up to whole weeks. Example: a 31-day month whose 1st is a Wednesday has before 3,
		// and (3 + 31 + 6) / 7 * 7 = 35 cells.
		int cells = (before + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
		day.add(Calendar.DATE, -before);
		for (int i = 0; i < cells; i++) {
			dayString.add(df.format(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, parent, false);
		String date = dayString.get(position);
		TextView dayView = (TextView) convertView.findViewById(R.id.calendar_day);
		// Day number without leading zeros: "05" gives "5", "10" stays "10".
		dayView.setText(date.split("-")[2].replaceFirst("^0*", ""));
		// Today in blue, the days of the months before and after in grey.
		if (date.equals(df.format(new Date())))
			dayView.setTextColor(Color.BLUE);
		else if (date.startsWith(new SimpleDateFormat("yyyy-MM", Locale.US).format(month.getTime())))
			dayView.setTextColor(Color.BLACK);
		else
			dayView.setTextColor(Color.GRAY);
		convertView.findViewById(R.id.calendar_mark).setVisibility(items.contains(date) ? View.VISIBLE : View.INVISIBLE);
		convertView.setBackgroundColor(date.equals(selectedDate) ? SELECTED : Color.TRANSPARENT);
		convertView.setTag(date);
		return convertView;
	}

	/**
	 * Marks the tapped cell; its date stays marked when the grid moves to the month it belongs to.
	 */
	public View setSelected(View view) {
		// Only one cell carries the fill from a tap: the view marked last is cleared first.
		if (previousView != null)
			previousView.setBackgroundColor(Color.TRANSPARENT);
		view.setBackgroundColor(SELECTED);
		previousView = view;
		// The tag is the cell's date, set in getView.
		selectedDate = (String) view.getTag();
		return view;
	}
}
