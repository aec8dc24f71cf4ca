package com.galvator.driver.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;

import com.galvator.driver.data.TripHistoryData;

import java.util.ArrayList;

/**
 * Lists shared by the calendar screens: the phone's calendar events (start day and title, one
 * index per event) and the trips of the last trip-history answer.
 */
public class Utility {

	public static ArrayList<String> nameOfEvent = new ArrayList<String>();
	/** Start day of each event as "yyyy-MM-dd", the form CalendarAdapter.dayString uses. */
	public static ArrayList<String> startDates = new ArrayList<String>();
	public static ArrayList<TripHistoryData> mTripHistorylist = new ArrayList<TripHistoryData>();

	/**
	 * Reads the events of the phone's calendar into nameOfEvent and startDates and returns the
	 * names. A phone without a calendar provider gives empty lists.
	 */
	public static ArrayList<String> readCalendarEvent(Context context) {
		// Both lists are cleared and filled together, so a name and its start day always share one
		// index.
		nameOfEvent.clear();
		startDates.clear();
		// Column 0 is the title and column 1 is dtstart, in milliseconds since the epoch. The loop
		// reads them by these indexes.
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
				new String[] { "title", "dtstart" }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				nameOfEvent.add(cursor.getString(0));
				// The day is formatted in the phone's time zone, so it can differ from the UTC day
				// of dtstart.
				startDates.add(DateFormat.format("yyyy-MM-dd", cursor.getLong(1)).toString());
			}
			cursor.close();
		}
		return nameOfEvent;
	}
}
