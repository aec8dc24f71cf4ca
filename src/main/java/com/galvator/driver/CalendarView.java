/*
 * Shows a month grid of days for sales management, marks days that have calendar events, and opens
 * sales screens from the grid or the view selector. Initialize wires the views and posts
 * calendarUpdater, which loads event start dates from Utility into the CalendarAdapter. The month
 * field is the single shared cursor. The arrows and out-of-month taps move it with
 * setPreviousMonth or setNextMonth, and refreshCalendar must follow each move to rebuild the days,
 * reload events and reset the title. Tapping a day lists that day's event names below the grid and
 * starts ManageSalesAct for that date.
 */
package com.galvator.driver;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvator.driver.adapter.CalendarAdapter;
import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.Utility;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarView extends MainActivity {

	/**
	 * month is the displayed month and is moved in place by the month-stepping methods; itemmonth
	 * starts as a copy of it.
	 */
	public GregorianCalendar month, itemmonth;// calendar instances.

	public CalendarAdapter adapter;// adapter instance
	public Handler handler;// for grabbing some event values for showing the dot
	// marker.
	public ArrayList<String> items; // container to store calendar items which
	// needs showing the event marker
	ArrayList<String> event;
	LinearLayout rLayout;
	ArrayList<String> date;
	ArrayList<String> desc;
	/**
	 * Column headings for daysGrid, shown above the dates and starting on Sunday.
	 */
	static final String[] dayAryGrid = { "SUN", "MON", "TUE", "WED", "THU",
			"FRI", "SAT" };
	/**
	 * Set to the latest instance in Initialize and not cleared anywhere in this class.
	 */
	public static CalendarView cal;
	private GridView daysGrid;
	private SlidingMenu menu;
	private MenuSlider menu1;
	private ImageView SlideImg;
	private ImageView slide;
	private TextView HeadTitle;
	private TextView done;
	private RadioGroup rdGrp;
	private RadioButton rdDay, rdMonth, rdList;
	private TextView heading, cancel;

	@Override
	public int setLayout() {
		return R.layout.calendar;
	}

	@Override
	public void Initialize() {
		// Sets the process-wide default locale to US before any date text on this screen is
		// formatted; it stays set for other screens too.
		Locale.setDefault(Locale.US);
		cal = this;
		menu1 = new MenuSlider(this, menu);
		menu = menu1.slidemenu(this);
		SlideImg = (ImageView) findViewById(R.id.slideImg);
		done = (TextView) findViewById(R.id.cancelTxt);
		heading = (TextView) findViewById(R.id.headerTxt);
		heading.setText(""+getResources().getString(R.string.head_managesales));
		done.setText(""+getResources().getString(R.string.add_symbol));
		done.setVisibility(View.VISIBLE);
		daysGrid = (GridView) findViewById(R.id.daysgrid);
		rdGrp = (RadioGroup) findViewById(R.id.Chkgroup);
		rdDay = (RadioButton) findViewById(R.id.dayChk);
		rdList = (RadioButton) findViewById(R.id.weekChk);
		rdMonth = (RadioButton) findViewById(R.id.monthChk);
		rLayout = (LinearLayout) findViewById(R.id.text);
		// The calendar starts at the current date and time; the stepping methods later set the day
		// to 1.
		month = (GregorianCalendar) GregorianCalendar.getInstance();
		itemmonth = (GregorianCalendar) month.clone();

		items = new ArrayList<String>();
		adapter = new CalendarAdapter(this, month);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);

		handler = new Handler();
		// post queues calendarUpdater on the handler's looper instead of running it now, so
		// Initialize finishes before event dates are loaded into the adapter.
		handler.post(calendarUpdater);

		TextView title = (TextView) findViewById(R.id.title_month);
		title.setText(DateFormat.format("MMMM yyyy", month));

		RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);
		SlideImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});

		// The header's add button opens RecordAct in add mode; both extras are passed as strings.
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						RecordAct.class);
				Bundle bun = new Bundle();
				bun.putString("purpose", "add");
				bun.putString("exp_for", "1");
				intent.putExtras(bun);
				startActivity(intent);
			}
		});

		previous.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setPreviousMonth();
				refreshCalendar();

			}
		});

		RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();

			}
		});

		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Clears the event rows left by the previous tap before this day's events are
				// listed.
				if (rLayout.getChildCount() > 0) {
					rLayout.removeAllViews();
				}
				desc = new ArrayList<String>();
				date = new ArrayList<String>();
				((CalendarAdapter) parent.getAdapter()).setSelected(v);
				String selectedGridDate = CalendarAdapter.dayString
						.get(position);
				// Takes the third dash-separated field of the cell's date string as the day and
				// strips its leading zeros, so a cell ending in "-05" gives 5.
				String gridvalueString = selectedGridDate.split("-")[2]
						.replaceFirst("^0*", "");
				int gridvalue = Integer.parseInt(gridvalueString);
				// A cell in the first row showing a day above 10 belongs to the previous month,
				// and a cell past position 28 showing a day below 7 belongs to the next, so the
				// calendar steps there. For example, position 2 with day 29 moves back one month,
				// and position 33 with day 3 moves forward.
				if ((gridvalue > 10) && (position < 8)) {
					setPreviousMonth();
					refreshCalendar();
				} else if ((gridvalue < 7) && (position > 28)) {
					setNextMonth();
					refreshCalendar();
				}
				((CalendarAdapter) parent.getAdapter()).setSelected(v);

				// Utility.startDates and Utility.nameOfEvent are read in step by index, so the
				// name list must be at least as long as the date list; a date matching several
				// entries yields several rows.
				for (int i = 0; i < Utility.startDates.size(); i++) {
					if (Utility.startDates.get(i).equals(selectedGridDate)) {
						desc.add(Utility.nameOfEvent.get(i));
					}
				}

				if (desc.size() > 0) {

					for (int i = 0; i < desc.size(); i++) {
						TextView rowTextView = new TextView(CalendarView.this);
						rowTextView.setText("Event:" + desc.get(i));
						rowTextView.setTextColor(Color.BLACK);
						rLayout.addView(rowTextView);
					}

				}
				desc = null;
				// ManageSalesAct is started on every tap, with "chk" set to "1" for a single-day
				// view and the cell's date string passed unchanged.
				Intent manageSalse = new Intent(CalendarView.this,
						ManageSalesAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("chk", "1");
				bundle.putString("date", "" + selectedGridDate);
				manageSalse.putExtras(bundle);
				startActivity(manageSalse);
			}

		});

		// Only the month and list buttons start screens; checking the day button does nothing
		// here.
		rdGrp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rdMonth.isChecked()) {
					Intent monthSalse = new Intent(CalendarView.this,
							ManageSalesAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("chk", "2");
					bundle.putString("date", ""
							+ DateFormat.format("MMMM yyyy", month));
					monthSalse.putExtras(bundle);
					startActivity(monthSalse);

				} else if (rdList.isChecked()) {
					// The pattern "M,yyyy" gives the month number without a leading zero and the
					// four-digit year, which split into n1[0] and n1[1]; for the fourth month, mon
					// is "4".
					String[] n1 = ("" + DateFormat.format("M,yyyy", month)
							.toString()).split(",");
					Intent in = new Intent(CalendarView.this,
							SalesMonthListAct.class);
					Bundle bun = new Bundle();
					bun.putString("booktype", "0");
					bun.putString("mon", "" + n1[0]);
					Log.i("Month To intent", "" + n1[0]);
					bun.putString("yr", "" + n1[1]);
					in.putExtras(bun);
					startActivity(in);

				}
			}
		});

		ArrayAdapter<String> dayAdp = new ArrayAdapter<String>(
				CalendarView.this, R.layout.daytext_lay, dayAryGrid);
		daysGrid.setAdapter(dayAdp);
		
	}

	/**
	 * Moves month in place to the first day of the next month; callers must then call
	 * refreshCalendar so the grid and title follow.
	 */
	protected void setNextMonth() {
		// At December the year is raised and the month reset to January; either way the day is 1,
		// so that 31 January plus one month is not pushed on into March.
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1),
					month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(month.get(GregorianCalendar.YEAR),
					month.get(GregorianCalendar.MONTH) + 1, 1);
		}

	}

	/**
	 * Moves month back in place to the first day of the previous month; callers must then call
	 * refreshCalendar.
	 */
	protected void setPreviousMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			// At January the year is lowered and the month set to December; either way the day is 1.
			month.set((month.get(GregorianCalendar.YEAR) - 1),
					month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(month.get(GregorianCalendar.YEAR),
					month.get(GregorianCalendar.MONTH) - 1, 1);
		}

	}

	/**
	 * Rebuilds the adapter's days for the current month before notifying, then queues
	 * calendarUpdater so event markers are reloaded for the new grid, and sets the title to the
	 * new month.
	 */
	public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.title_month);

		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items

		title.setText(DateFormat.format("MMMM yyyy", month));
	}

	/**
	 * Each run clears items and refills it from Utility.startDates after calling
	 * Utility.readCalendarEvent, so items mirrors that list instead of growing across refreshes;
	 * the adapter then gets the list and is notified.
	 */
	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			items.clear();
			event = Utility.readCalendarEvent(CalendarView.this);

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

	@Override
	protected void onResume() {
		// Checking the day button on every return makes it the selection, so tapping the month or
		// list button fires a change again. Setting it here triggers the listener, which does
		// nothing for the day button.
		rdDay.setChecked(true);
		super.onResume();
	}

	@Override
	public void ClickMethod(View v) {
		// Each menu entry starts its screen, and entries that also call finish remove this screen
		// from the back stack. manage_sales only closes the menu.
		switch (v.getId()) {

		case R.id.menu_home:
			Intent i = new Intent(this, FlaggerAct.class);
			startActivity(i);
			menu.toggle();
			break;

		case R.id.menu_me:
			Intent me = new Intent(this, MeAct.class);
			startActivity(me);
			menu.toggle();
			break;
		case R.id.manage_sales:
			menu.toggle();
			break;

		case R.id.menu_target:
			Intent target = new Intent(this, SalesTarget.class);
			startActivity(target);
			break;

		case R.id.menu_mystatus:
			Intent status = new Intent(CalendarView.this, MyStatus.class);
			startActivity(status);
			menu.toggle();
			finish();
			break;
		case R.id.menu_statistics:
			Intent st = new Intent(CalendarView.this, StatisticsAct.class);
			startActivity(st);
			menu.toggle();
			break;
		case R.id.menu_assignedtaxi:
			Intent as = new Intent(CalendarView.this, AssignedTaxiAct.class);
			startActivity(as);
			menu.toggle();
			break;
		case R.id.menu_tellFrd:
			Intent tell = new Intent(CalendarView.this, TellFriendsAct.class);
			startActivity(tell);
			menu.toggle();
			break;

		case R.id.menu_otherdiver:
			Intent others = new Intent(CalendarView.this,
					OtherDriverList.class);
			startActivity(others);
			menu.toggle();
			finish();
			break;

		case R.id.menu_ongoing:
			Intent ontrip = new Intent(CalendarView.this, OngoingtripAct.class);
			startActivity(ontrip);
			menu.toggle();
			finish();
			break;

		case R.id.menu_upgoing:
			Intent upcoming = new Intent(CalendarView.this,
					UpcomingtripAct.class);
			startActivity(upcoming);
			menu.toggle();
			finish();
			break;

		case R.id.menu_help:
			Intent help = new Intent(CalendarView.this,
					CancalTrip_Activity.class);
			startActivity(help);
			menu.toggle();
			finish();
			break;

		case R.id.menu_logout:
			logout();
			menu.toggle();
			break;

		}
	}
}
