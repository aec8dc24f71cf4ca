/*
 * Shows one driver's expenses of one type for a month as an expandable list of week groups, each
 * listing its days, with totals from the server. The driver can move a month back or forward.
 * globalCalendar holds the shown month. finalFormat splits that month into seven-day groups
 * counted from day 1 and also refreshes mon and yr, which buildUrl then sends through APIService.
 * getResult reads the totals into amt and hands parentItems, childItems and amt to a new
 * ExpandableMonthAdapter, while call turns a day string in the child-row format into yyyy-MM-dd
 * and opens the day list for that date.
 */
package com.galvator.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvator.driver.adapter.ExpandableMonthAdapter;
import com.galvator.driver.data.CommonData;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.utils.SessionSave;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseMonthListAct extends MainActivity implements APIResult,
		View.OnClickListener {
	private RelativeLayout Fwd, Bwd;
	private TextView Done, Cancel, Title, Date;
	private String expenseType = "";
	private ExpandableListView view;
	private Calendar globalCalendar;
	private DateFormat df;
	private String url = "";
	private APIResult apiResponse;
	/**
	 * mon is zero-based like Calendar.MONTH; buildUrl adds one before sending.
	 */
	private int mon = 0, yr = 0;
	private boolean isFirstWeek = true;
	/**
	 * Totals from the last reply, one per saleslist entry, or null when the reply had none.
	 */
	private String[] amt;

	/**
	 * Week titles and, for each, a list of day strings; finalFormat only appends to both, so they
	 * must be cleared before it runs again.
	 */
	private ArrayList<String> parentItems = new ArrayList<String>();
	private ArrayList<Object> childItems = new ArrayList<Object>();
	private String[] weekAry = { "", "Week 1", "Week 2", "Week 3", "Week 4",
			"Week 5", "Week 6" };

	@Override
	public int setLayout() {
		return R.layout.expensemonthlist_lay;
	}

	@Override
	public void Initialize() {
		globalCalendar = Calendar.getInstance();
		apiResponse = this;
		Bundle bundle = getIntent().getExtras();
		expenseType = bundle.getString("exp_type");
		mon = Integer.parseInt(bundle.getString("mon"));
		yr = Integer.parseInt(bundle.getString("yr"));

		view = (ExpandableListView) findViewById(R.id.expandableListView1);
		Done = (TextView) findViewById(R.id.doneBtn);
		Cancel = (TextView) findViewById(R.id.cancelBtn);
		Title = (TextView) findViewById(R.id.signup_title);
		Done.setVisibility(TextView.GONE);
		Cancel.setText("" + getResources().getString(R.string.back));
		Date = (TextView) findViewById(R.id.datedetails);
		Fwd = (RelativeLayout) findViewById(R.id.fwdnavigation1);
		Bwd = (RelativeLayout) findViewById(R.id.backnavigation1);

		// The extra is a month number from 1 to 12, while Calendar counts months from 0.
		mon = mon - 1;
		// start from day 1 so that a shorter target month does not roll over
		globalCalendar.set(Calendar.DAY_OF_MONTH, 1);
		globalCalendar.set(Calendar.MONTH, mon);
		globalCalendar.set(Calendar.YEAR, yr);
		df = new SimpleDateFormat("MMMM yyyy");
		Date.setText("" + df.format(globalCalendar.getTime()));

		if (expenseType.equals(CommonData.petrol)) {
			Title.setText("" + getResources().getString(R.string.petrol));
		} else if (expenseType.equals(CommonData.food)) {
			Title.setText("" + getResources().getString(R.string.food));
		} else if (expenseType.equals(CommonData.rent)) {
			Title.setText("" + getResources().getString(R.string.rent));
		} else {
			Title.setText("" + getResources().getString(R.string.misc));
		}

		Cancel.setOnClickListener(this);
		Fwd.setOnClickListener(this);
		Bwd.setOnClickListener(this);
		// Builds the week rows for the starting month; the request itself is sent from onResume.
		finalFormat();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backnavigation1:
			// Cleared first, because finalFormat only appends; otherwise the new month's weeks
			// would follow the old ones.
			parentItems.clear();
			childItems.clear();

			// finalFormat leaves the calendar on the month's last day, and Calendar.add clamps the
			// day, so going back from a 31st lands on the previous month's last day and stays
			// within that month.
			globalCalendar.add(Calendar.MONTH, -1);
			// finalFormat must run before buildUrl, since it sets the mon and yr that the request
			// uses.
			finalFormat();
			Date.setText("" + df.format(globalCalendar.getTime()));
			buildUrl();
			break;
		case R.id.fwdnavigation1:
			parentItems.clear();
			childItems.clear();

			globalCalendar.add(Calendar.MONTH, 1);
			finalFormat();
			Date.setText("" + df.format(globalCalendar.getTime()));
			buildUrl();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Each resume asks again for the shown month's totals; the week rows already built are
		// reused.
		buildUrl();
		super.onResume();
	}

	private void buildUrl() {
		url = "type=driver_expense_monthwise_details&driver_id="
				+ SessionSave.getSession("Id", getApplicationContext())
				+ "&expense_type_id=" + expenseType + "&month=" + (mon + 1)
				+ "&year=" + yr;
		apiRequest();
	}

	private void apiRequest() {
		new APIService(this, apiResponse, null, true).execute(url);
	}

	@Override
	public void getResult(boolean isSuccess, String result) {
		JSONObject object;
		JSONArray jArray;
		if (isSuccess) {
			// Totals are dropped first, so a month without them shows none rather than the last
			// month's.
			amt = null;
			try {
				object = new JSONObject(result);
				if (object.getInt("status") == 1) {
					object = object.getJSONObject("detail");
					jArray = object.getJSONArray("saleslist");
					// One total per saleslist entry, kept in server order.
					amt = new String[jArray.length()];
					for (int i = 0; i < jArray.length(); i++) {
						object = jArray.getJSONObject(i);
						amt[i] = object.getString("total_amt");
					}
				} else {
					ShowToast(getApplicationContext(),
							object.getString("message"));
				}
			} catch (Exception ex) {
			}

			view = (ExpandableListView) findViewById(R.id.expandableListView1);

			// The adapter is rebuilt even when the reply carried no totals, so the week rows still
			// show, with amt null.
			ExpandableMonthAdapter ListAdapter = new ExpandableMonthAdapter(parentItems, childItems,
					amt, ExpenseMonthListAct.this);

			ListAdapter.setInflater(
					(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
					ExpenseMonthListAct.this);
			view.setAdapter(ListAdapter);
		} else {
			ShowToast(getApplicationContext(),
					"" + getResources().getString(R.string.check_internet));
		}
	}

	/**
	 * Splits the shown month into groups of up to seven days counted from day 1. A 30-day month
	 * gives 30 / 7 ≈ 4.29, which is more than 4, so there are five groups of 7, 7, 7, 7 and 2
	 * days; a 28-day month gives exactly 4, so there are four full groups.
	 */
	private void finalFormat() {
		DateFormat df = new SimpleDateFormat("EEEE, dd MMMM, yyyy");
		int NUMBEROFWEEK = 1;
		mon = globalCalendar.get(Calendar.MONTH);
		yr = globalCalendar.get(Calendar.YEAR);
		int numberOfDay = globalCalendar.getActualMaximum(Calendar.DATE);
		if ((numberOfDay / 7f) > 4f) {
			NUMBEROFWEEK = 5;
		} else {
			NUMBEROFWEEK = 4;
		}
		globalCalendar.set(Calendar.DAY_OF_MONTH, numberOfDay);
		// endDate keeps the same time of day as every later step, so the equality check below
		// matches exactly on the last day.
		Date endDate = globalCalendar.getTime();
		// Day 0 rolls back to the last day of the previous month, so the loop's first add lands on
		// day 1.
		globalCalendar.set(Calendar.DATE, 0);
		/*
		 * code for formatting parent items
		 */
		for (int j = 1; j <= NUMBEROFWEEK; j++) {
			// Formatting for month list
			ArrayList<String> child = new ArrayList<String>();

			for (int i = 1; i < 8; i++) {
				// Once the last day is reached, the remaining slots are skipped, and the calendar
				// stays on the month's last day afterwards.
				if (!globalCalendar.getTime().equals(endDate)) {
					globalCalendar.add(Calendar.DATE, 1);
					child.add("" + df.format(globalCalendar.getTime()));
				}
			}
			childItems.add(child);
			parentItems.add("Week " + j);
		}
	}

	/**
	 * date must match the EEEE, dd MMMM, yyyy pattern used for child rows in finalFormat; a string
	 * that fails to parse opens nothing.
	 */
	public void call(String date) {
		DateFormat df = new SimpleDateFormat("EEEE, dd MMMM, yyyy");
		DateFormat apiDtfmt = new SimpleDateFormat("yyyy-MM-dd");
		Date dt;
		try {
			dt = df.parse(date);
			Intent intent = new Intent(this, ExpenseDayListAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("exp_type", "" + expenseType);
			bundle.putString("exp_date", apiDtfmt.format(dt));
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
}
