/*
 * Shows a driver's completed trips, picked either as one day on a month calendar grid or as a
 * whole month. Button and grid clicks build a query string and hand it to a new getHistory, which
 * sends it through APIService. Its getResult callback refills the shared Utility.mTripHistorylist
 * and switches between the calendar panel and the summary panel. mHandler does the panel work:
 * message 0 attaches the list adapter and message 1 returns to the calendar. The month field is
 * the shared cursor: the arrows move it, refreshCalendar redraws from it, and every monthwise
 * query reads its month and year.
 */
package com.galvator.driver;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvator.driver.adapter.CalendarAdapter;
import com.galvator.driver.adapter.TripHistoryAdapter;
import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.data.TripHistoryData;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.FontHelper;
import com.galvator.driver.utils.SessionSave;
import com.galvator.driver.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripHistoryAct extends MainActivity {
	private ListView Summarylist;
	/**
	 * Last result of compareDate: zero or below means the chosen date or month is not after the
	 * current one, 1 means it is later, and -4 means the day comparison threw. It is static, so
	 * its value persists across instances of this activity.
	 */
	private static int Summary = 0;
	private TextView Title_month, Title_month1, nodataTxt;
	private TextView TodayBtn, SummaryBtn, MonthBtn, HeadTitle, CancelTxt;
	/**
	 * isBack is true while fetched results are showing, so the back text and back key return to
	 * the calendar instead of opening the menu. misMonthwise is the mode of the latest request and
	 * is read by getResult.
	 */
	private boolean isBack, misMonthwise;
	private SlidingMenu menu;
	private RelativeLayout headerMonth;
	private MenuSlider menu1;
	private LinearLayout CalendarLay, SummaryLay, bottomlay;
	private ImageView SlideImg;
	LinearLayout rLayout;
	public CalendarAdapter adapter;

	public Handler handler;

	private String curentDateString;
	public ArrayList<String> items;

	/**
	 * month is the month the grid and titles show. itemmonth starts as a clone, so calendarUpdater
	 * can advance it without moving month.
	 */
	public GregorianCalendar month, itemmonth; 

	ArrayList<String> date;
	ArrayList<String> desc;
	ArrayList<String> event;

	private SimpleDateFormat df;
	private SimpleDateFormat df_ym;
	private Date selected_time;
	/**
	 * Mode chosen by the click handlers and passed to getHistory, whose constructor copies it into
	 * misMonthwise.
	 */
	private boolean isMonthwise;
	/**
	 * Static handle to the most recently initialised instance, assigned in Initialize.
	 */
	public static TripHistoryAct mTriphistory;

	@Override
	public int setLayout() {
		return R.layout.triphistorylay;
	}

	/**
	 * Binds the views, starts with the calendar panel visible and the summary hidden, builds the
	 * calendar adapter on month and wires every click listener.
	 */
	@Override
	public void Initialize() {

		mTriphistory = this;
		FontHelper.applyFont(this, findViewById(R.id.triphistory_contain),
				"DroidSans.ttf");

		setLocale();

		// Applied after setLocale, so later formatting that relies on the default locale uses US
		// rules. An example is the df1 parser in getResult, which is built without a locale.
		Locale.setDefault(Locale.US);
		// menu is still null when passed here. The field only becomes usable once slidemenu
		// returns on the next line.
		menu1 = new MenuSlider(this, menu);
		menu = menu1.slidemenu(this);

		SlideImg = (ImageView) findViewById(R.id.slideImg);
		bottomlay = (LinearLayout) findViewById(R.id.bottomlay);
		HeadTitle = (TextView) findViewById(R.id.headerTxt);
		HeadTitle
				.setText(getResources().getString(R.string.menu_trip_history));
		nodataTxt = (TextView) findViewById(R.id.nodataTxt);
		SummaryLay = (LinearLayout) findViewById(R.id.summarylay);
		CalendarLay = (LinearLayout) findViewById(R.id.calendarlay);
		Summarylist = (ListView) findViewById(R.id.summarylist);
		Summarylist.setDivider(null);

		SummaryLay.setVisibility(View.GONE);
		CalendarLay.setVisibility(View.VISIBLE);

		rLayout = (LinearLayout) findViewById(R.id.text);

		// //////////Calendar Preparing //////////

		month = (GregorianCalendar) GregorianCalendar.getInstance();
		// A separate copy, because calendarUpdater adds days to itemmonth and month must stay on
		// the displayed month.
		itemmonth = (GregorianCalendar) month.clone();

		Title_month = (TextView) findViewById(R.id.title_month);
		Title_month1 = (TextView) findViewById(R.id.title_month1);
		TodayBtn = (TextView) findViewById(R.id.todayBtn);

		MonthBtn = (TextView) findViewById(R.id.monthBtn);

		MonthBtn.setBackgroundResource(R.drawable.draw_button_select);

		SummaryBtn = (TextView) findViewById(R.id.summaryBtn);

		SlideImg.setVisibility(View.GONE);

		CancelTxt = (TextView) findViewById(R.id.backup);
		CancelTxt.setBackgroundResource(0);
		CancelTxt.setText(getResources().getString(R.string.back));
		CancelTxt.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.arrow_back, 0, 0, 0);
		CancelTxt.setVisibility(View.VISIBLE);
		CancelTxt.setTextColor(getResources().getColor(R.color.black));

		bottomlay.setVisibility(View.VISIBLE);

		headerMonth = (RelativeLayout) findViewById(R.id.headerMonth);

		items = new ArrayList<String>();

		adapter = new CalendarAdapter(this, month);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);

		handler = new Handler();
		// Event loading runs on the main thread once Initialize has returned, not inline.
		handler.post(calendarUpdater);

		// Both parsers drop the time of day, so comparisons are made at day precision (df) or
		// month precision (df_ym).
		df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		df_ym = new SimpleDateFormat("yyyy-MM", Locale.US);

		TextView title = (TextView) findViewById(R.id.title_month);
		TextView title1 = (TextView) findViewById(R.id.title_month1);

		// Current Month
		String s = DateFormat.format("MMMM-yyyy", month) + "";
		// Only the first character is upper-cased here. refreshCalendar lower-cases the whole
		// string first.
		s = s.substring(0, 1).toUpperCase() + s.substring(1);
		title.setText(s);
		title1.setText(s);

		// Left Button click
		RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);
		// The calendar-panel arrow only moves the grid and fetches nothing.
		previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPreviousMonth();
				refreshCalendar();
				Log.e("tag previous", "click calender previous");

			}

		});

		// The summary-header arrow moves month back and then requests that month's trip list.
		RelativeLayout previous1 = (RelativeLayout) findViewById(R.id.previous1);
		previous1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPreviousMonth();
				refreshCalendar();
				String month_1 = DateFormat.format("MM-yyyy", month) + "";
				// "MM-yyyy" split on '-' gives the month digits in temp[0] and the year in
				// temp[1].
				String temp[] = month_1.split("-");
				String url = "type=driver_completed_journey_monthwise&driver_id="
						+ SessionSave.getSession("Id", TripHistoryAct.this)
						+ "&start=01&limit=31&" + "month=" + temp[0] + "&year="
						+ temp[1] + "&device_type=1";
				isMonthwise = true;
				new getHistory(url, isMonthwise);
				Log.e("tag previous", "click list");
			}

		});

		// Right Button Click
		RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();
				Log.e("tag nezt", "click calender next");
			}

		});
		RelativeLayout next1 = (RelativeLayout) findViewById(R.id.next1);
		next1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();
				String month_1 = DateFormat.format("MM-yyyy", month) + "";
				String temp[] = month_1.split("-");
				String url = "type=driver_completed_journey_monthwise&driver_id="
						+ SessionSave.getSession("Id", TripHistoryAct.this)
						+ "&start=01&limit=31&" + "month=" + temp[0] + "&year="
						+ temp[1] + "&device_type=1";
				isMonthwise = true;
				new getHistory(url, isMonthwise);
				Log.e("tag next", "click list next");
			}

		});

		// Acts as back. With results showing, it sends message 1 to return to the calendar and
		// re-highlights the Month button. Otherwise it toggles the sliding menu.
		CancelTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isBack) {
					mHandler.sendEmptyMessage(1);
					SummaryBtn
							.setBackgroundResource(R.drawable.draw_button_unselect);
					TodayBtn.setBackgroundResource(R.drawable.draw_button_unselect);
					MonthBtn.setBackgroundResource(R.drawable.draw_button_select);
					isBack = false;
				} else {
					menu.toggle();
				}

			}
		});

		// Compares the displayed month with the current month. Both are parsed by df_ym to the
		// first day of their month, so any day inside the same month compares equal. For example,
		// a displayed month one before today's gives -1 and sends the request, while a later month
		// gives 1 and only shows a toast. If the second parse throws, Summary keeps its earlier
		// value.
		SummaryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				Date a_time;
				String curDate;

				a_time = c.getTime();
				curDate = DateFormat.format("yyyy-MM", a_time) + "";

				try {
					a_time = df_ym.parse(DateFormat.format("yyyy-MM", month)
							+ "");
				} catch (ParseException e) {
					System.err.println("There's an error in the Date!"
							+ e.getMessage());
				}
				try {
					Summary = compareDate(a_time, df_ym.parse(curDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String month_1 = DateFormat.format("MM-yyyy", month) + "";
				String temp[] = month_1.split("-");
				String url = "type=driver_completed_journey_monthwise&driver_id="
						+ SessionSave.getSession("Id", TripHistoryAct.this)
						+ "&start=01&limit=31&" + "month=" + temp[0] + "&year="
						+ temp[1] + "&device_type=1";
				isMonthwise = true;
				Log.d("tag", "summary : " + url);

				if (Summary <= 0) {
					SummaryBtn
							.setBackgroundResource(R.drawable.draw_button_select);
					TodayBtn.setBackgroundResource(R.drawable.draw_button_unselect);
					MonthBtn.setBackgroundResource(R.drawable.draw_button_unselect);
					new getHistory(url, isMonthwise);
				}

				else if (Summary == 1) {
					SummaryBtn
							.setBackgroundResource(R.drawable.draw_button_select);
					TodayBtn.setBackgroundResource(R.drawable.draw_button_unselect);
					MonthBtn.setBackgroundResource(R.drawable.draw_button_unselect);
					ShowToast(
							TripHistoryAct.this,
							""
									+ getResources()
											.getString(
													R.string.date_greater_current_date));

				}

			}
		});

		// Always requests today's trips from the device clock, whatever month the grid is showing.
		TodayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SummaryBtn
						.setBackgroundResource(R.drawable.draw_button_unselect);
				TodayBtn.setBackgroundResource(R.drawable.draw_button_select);
				MonthBtn.setBackgroundResource(R.drawable.draw_button_unselect);

				Calendar c = Calendar.getInstance();
				CharSequence todayDate = DateFormat.format("yyyy-MM-dd",
						c.getTime());

				String month_1 = DateFormat.format("MM-yyyy", month) + "";
				String temp[] = month_1.split("-");
				String url = "type=driver_completed_journey_datewise&driver_id="
						+ SessionSave.getSession("Id", TripHistoryAct.this)
						+ "&start=0&limit=15&" + "date="
						+ DateFormat.format("yyyy-MM-dd", c.getTime())
						+ "&device_type=1";
				Log.d("tag", "today url :" + url);
				isMonthwise = false;
				new getHistory(url, isMonthwise);

			}
		});

		// Only switches back to the calendar if the summary is showing. It sends no request.
		MonthBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SummaryLay.isShown()) {
					mHandler.sendEmptyMessage(1);
				}
				SummaryBtn
						.setBackgroundResource(R.drawable.draw_button_unselect);
				TodayBtn.setBackgroundResource(R.drawable.draw_button_unselect);
				MonthBtn.setBackgroundResource(R.drawable.draw_button_select);
			}

		});

		// Clears the previous day's event rows, then reads the clicked cell's "yyyy-MM-dd" string
		// from CalendarAdapter.dayString.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Date actual_time;

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				if (rLayout.getChildCount() > 0) {
					rLayout.removeAllViews();
				}

				desc = new ArrayList<String>();
				date = new ArrayList<String>();

				((CalendarAdapter) parent.getAdapter()).setSelected(v);
				String selectedGridDate = CalendarAdapter.dayString
						.get(position);
				String[] separatedTime = selectedGridDate.split("-");
				// Leading zeros are stripped before parseInt, so "07" becomes 7.
				String gridvalueString = separatedTime[2].replaceFirst("^0*",
						"");// taking last part of date. ie; 2 from 2012-12-02.
				int gridvalue = Integer.parseInt(gridvalueString);

				// Cells in the first row with a day above 10 belong to the previous month, and
				// cells past position 28 with a day below 7 belong to the next month. For example,
				// position 2 showing 30 flips the grid back one month. The cell is selected again
				// after the refresh.
				if ((gridvalue > 10) && (position < 8)) {
					setPreviousMonth();
					refreshCalendar();
				} else if ((gridvalue < 7) && (position > 28)) {
					setNextMonth();
					refreshCalendar();
				}
				((CalendarAdapter) parent.getAdapter()).setSelected(v);

				// Utility.startDates and Utility.nameOfEvent are read as parallel lists. Every
				// event whose start equals the clicked date adds one black text row to rLayout.
				for (int i = 0; i < Utility.startDates.size(); i++) {
					if (Utility.startDates.get(i).equals(selectedGridDate)) {
						desc.add(Utility.nameOfEvent.get(i));
					}
				}

				if (desc.size() > 0) {
					for (int i = 0; i < desc.size(); i++) {
						TextView rowTextView = new TextView(
								TripHistoryAct.this);

						rowTextView.setText("" + desc.get(i));
						rowTextView.setTextColor(Color.BLACK);

						// add the textview to the linearlayout
						rLayout.addView(rowTextView);
					}
				}

				desc = null;

				Calendar c = Calendar.getInstance();

				actual_time = c.getTime();

				// Today is formatted and parsed back through df so it becomes midnight, like the
				// selected date, and the comparison is by day.
				curentDateString = df.format(actual_time);

				try {

					selected_time = df.parse(selectedGridDate);
				} catch (ParseException e) {
					System.err.println("There's an error in the Date!"
							+ e.getMessage());
				}

				try {
					Summary = compareDate(selected_time,
							df.parse(curentDateString));
				} catch (Exception e) {

					// Any failure in the comparison falls into the request branch below, because
					// only a result of 1 is refused.
					Summary = -4;

				}

				if (Summary == 1) {
					ShowToast(
							TripHistoryAct.this,
							""
									+ getResources()
											.getString(
													R.string.date_greater_current_date));
				}

				else {
					String url = "type=driver_completed_journey_datewise&driver_id="
							+ SessionSave.getSession("Id", TripHistoryAct.this)
							+ "&start=0&limit=15&"
							+ "date="
							+ DateFormat.format("yyyy-MM-dd", selected_time)
							+ "&device_type=1";
					isMonthwise = false;
					new getHistory(url, isMonthwise);
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Delegates to Date.compareTo. Callers treat exactly 1 as "later than the current date".
	 */
	protected int compareDate(Date date, Date otherDate) {
		return date.compareTo(otherDate);
	}

	/**
	 * At the last month (index 11 for a Gregorian year) this rolls to the first month of the next
	 * year on day 1. Otherwise it adds one month.
	 */
	protected void setNextMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1),
					month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			// Day 1, so that 31 January plus one month is not pushed on into March.
			month.set(month.get(GregorianCalendar.YEAR),
					month.get(GregorianCalendar.MONTH) + 1, 1);
			
		}
	}

	/**
	 * Mirror of setNextMonth: the first month of the year rolls back to the last month of the
	 * previous year, always on day 1.
	 */
	protected void setPreviousMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) - 1),
					month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(month.get(GregorianCalendar.YEAR),
					month.get(GregorianCalendar.MONTH) - 1, 1);
		}

	}

	/**
	 * Rebuilds the grid days, reposts calendarUpdater to reload events, and rewrites both month
	 * titles. The title is lower-cased before the first letter is capitalised, so only that
	 * character is upper case.
	 */
	public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.title_month);
		TextView title1 = (TextView) findViewById(R.id.title_month1);

		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items

		String s = DateFormat.format("MMMM-yyyy", month) + "";
		s = s.toLowerCase();
		s = s.substring(0, 1).toUpperCase() + s.substring(1);
		title.setText(s);
		title1.setText(s);

	}

	/**
	 * Reloads calendar events through Utility.readCalendarEvent and copies every entry of
	 * Utility.startDates into items for the adapter. items is cleared first, so repeated posts do
	 * not duplicate entries.
	 */
	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			items.clear();

			event = Utility.readCalendarEvent(TripHistoryAct.this);

			Log.d("=====Event====", event.toString());
			Log.d("=====Date ARRAY====", Utility.startDates.toString());

			for (int i = 0; i < Utility.startDates.size(); i++) {
				itemmonth.add(GregorianCalendar.DATE, 1);
				items.add(Utility.startDates.get(i).toString());
			}
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * The back key closes an open menu first, then leaves the summary for the calendar. Only when
	 * neither applies does it fall through to the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu.isMenuShowing()) {
				menu.toggle();
				return true;
			} else if (SummaryLay.isShown()) {
				mHandler.sendEmptyMessage(1);
				SummaryBtn
						.setBackgroundResource(R.drawable.draw_button_unselect);
				TodayBtn.setBackgroundResource(R.drawable.draw_button_unselect);
				MonthBtn.setBackgroundResource(R.drawable.draw_button_select);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Creating an instance sends the request straight away. The response arrives in getResult, and
	 * the fields carry one trip's values between parsing steps.
	 */
	private class getHistory implements APIResult {
		private String createdate = "";
		private String place = "";
		private String fare = "";
		private String time = "";
		private String tripid = "";

		int dateFlag;

		public getHistory(String url, boolean isMonthwise) {
			new APIService(TripHistoryAct.this, this, null, true)
					.execute(url);
			// This writes the outer field, so a newer request changes the mode that any
			// still-pending response will read.
			misMonthwise = isMonthwise;
		}

		/**
		 * On status 1 it saves the site currency and flattens each detail entry's trip_details
		 * into TripHistoryData rows. dateFlag is 1 when a row's formatted date differs from the
		 * row before it and 0 when it matches. For example, two trips on the same day get flags 1
		 * and 0, even across detail entries, because previousDate is kept for the whole response.
		 */
		@Override
		public void getResult(boolean isSuccess, String result) {
			System.out.println("result " + result);
			String previousDate = "";
			if (isSuccess) {

				// The list is cleared only when the call succeeds. A failed call leaves the
				// previous rows in place.
				if (Utility.mTripHistorylist.size() != 0)
					Utility.mTripHistorylist.clear();

				// Any JSON or date-parse exception lands in the empty catch below. The rows added
				// so far stay in the list and the panels keep whatever visibility they had
				// reached.
				try {

					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 1) {

						SessionSave.saveSession("Currency",
								json.getString("site_currency"),
								TripHistoryAct.this);
						JSONArray arry = json.getJSONArray("detail");
						int length = arry.length();
						for (int i = 0; i < length; i++) {

							// This value is replaced by pickup_time inside the inner loop before
							// it is used.
							createdate = arry.getJSONObject(i).getString(
									"trip_Date");
							Log.i("createdate", "" + createdate);
							JSONArray jarry = arry.getJSONObject(i)
									.getJSONArray("trip_details");
							int l = jarry.length();
							for (int k = 0; k < l; k++) {

								tripid = jarry.getJSONObject(k).getString(
										"trip_id");
								createdate = jarry.getJSONObject(k).getString(
										"pickup_time");
								place = jarry.getJSONObject(k).getString(
										"place");
								fare = jarry.getJSONObject(k)
										.getString("fare");

								Calendar c = Calendar.getInstance();
								// The same pickup_time is parsed twice. df keeps only the date
								// part for the header. df1 reads hours and minutes for the time
								// column.
								c.setTime(df.parse(createdate));
								SimpleDateFormat df1 = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm");
								Calendar c1 = Calendar.getInstance();
								c1.setTime(df1.parse(createdate));

								createdate = DateFormat.format("d MMM yyyy, EEE", c.getTime())
										.toString();
								time = DateFormat
										.format("hh:mm:ss a", c1.getTime())
										.toString();
								dateFlag = 1;
								if (previousDate != null
										&& (previousDate.equals(createdate)))
									dateFlag = 0;
								previousDate = createdate;

								TripHistoryData data = new TripHistoryData(createdate, place,
										fare, time, dateFlag, tripid);

								Utility.mTripHistorylist.add(data);
							}
							// Runs once per detail entry, so the calendar is hidden as soon as the
							// array has at least one day.
							CalendarLay.setVisibility(View.GONE);
						}
						// A status of 1 with an empty detail array does not switch panels. The
						// calendar or summary stays as it was, with the emptied list hidden.
						if (Utility.mTripHistorylist.size() != 0) {
							// Only monthwise results show the month header with its arrows. Day
							// results hide it.
							if (misMonthwise) {
								headerMonth.setVisibility(View.VISIBLE);
							} else {
								headerMonth.setVisibility(View.GONE);
							}
							SummaryLay.setVisibility(View.VISIBLE);
							Summarylist.setVisibility(View.VISIBLE);
							CalendarLay.setVisibility(View.GONE);
							// Message 0 builds a new adapter, which displays the shared list just
							// filled.
							mHandler.sendEmptyMessage(0);
							nodataTxt.setVisibility(View.GONE);
							isBack = true;
						} else {
							Summarylist.setVisibility(View.GONE);
						}
					} else {
						// Status other than 1. A monthwise request with status 0 opens the summary
						// panel with the list emptied and the server message shown. A day request
						// shows the message as a toast and returns to the calendar.
						isBack = false;
						Log.i("isMonthwise", "" + misMonthwise);
						if (misMonthwise) {
							Log.i("inside", "" + misMonthwise);
							if (json.getInt("status") == 0) {
								isBack = true;
								Utility.mTripHistorylist.clear();
								SummaryLay.setVisibility(View.VISIBLE);
								Summarylist.setVisibility(View.GONE);
								nodataTxt.setText(json.getString("message"));
								nodataTxt.setVisibility(View.VISIBLE);
							}
						} else {
							Log.i("outside", "" + misMonthwise);
							ShowToast(TripHistoryAct.this,
									json.getString("message"));
							CalendarLay.setVisibility(View.VISIBLE);
							SummaryLay.setVisibility(View.GONE);
							Summarylist.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {

				}
			} else {
				// When the call fails, result is shown to the user as a toast.
				ShowToast(TripHistoryAct.this, result);
			}
		
		}
	}

	/**
	 * Runs panel changes on the main thread. Message 1 only swaps the panels; callers reset the
	 * button highlights themselves.
	 */
	Handler mHandler = new Handler() {
		private TripHistoryAdapter trip_adapter;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				trip_adapter = new TripHistoryAdapter(TripHistoryAct.this);
				Summarylist.setAdapter(trip_adapter);
				Summarylist
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int pos, long id) {

								// Opens TripDetailsAct with the trip id at the clicked position in
								// Utility.mTripHistorylist.
								Intent i = new Intent(TripHistoryAct.this,
										TripDetailsAct.class);
								i.putExtra("Tripid",
										Utility.mTripHistorylist.get(pos)
												.getTripid());
								startActivity(i);
							}
						});

				break;
			case 1:

				SummaryLay.setVisibility(View.GONE);
				CalendarLay.setVisibility(View.VISIBLE);

			}
		}
	};

	// click Method
	@Override
	public void ClickMethod(View v) {
		// Most menu entries start their screen, close the menu and finish this activity.
		// menu_target does not close the menu, menu_calendar only closes it, and menu_logout hands
		// off to logout.
		switch (v.getId()) {

		case R.id.menu_home:
			Intent i = new Intent(TripHistoryAct.this, FlaggerAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_me:
			i = new Intent(TripHistoryAct.this, MeAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.manage_sales:
			i = new Intent(TripHistoryAct.this, CalendarView.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_target:
			i = new Intent(TripHistoryAct.this, SalesTarget.class);
			startActivity(i);
			finish();
			break;

		case R.id.menu_calendar:
			menu.toggle();

			break;
		case R.id.menu_mystatus:
			i = new Intent(TripHistoryAct.this, MyStatus.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_statistics:
			i = new Intent(TripHistoryAct.this, StatisticsAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_assignedtaxi:
			i = new Intent(TripHistoryAct.this, AssignedTaxiAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_tellFrd:
			i = new Intent(TripHistoryAct.this, TellFriendsAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;

		case R.id.menu_otherdiver:
			i = new Intent(TripHistoryAct.this, OtherDriverList.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_ongoing:
			i = new Intent(TripHistoryAct.this, OngoingtripAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_upgoing:
			i = new Intent(TripHistoryAct.this, UpcomingtripAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_help:
			i = new Intent(TripHistoryAct.this, CancalTrip_Activity.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_logout:
			logout();
			break;
		}
	}

}
