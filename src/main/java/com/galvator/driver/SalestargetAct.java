package com.galvator.driver;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galvator.driver.adapter.MyExpandableAdapter;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.utils.SessionSave;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The months of this year, each opening into its week slices (1-7, 8-14, 15-21, 22-28, 29 to
 * month end). Picking a week shows its sales total against the sum of its days' targets.
 */
public class SalestargetAct extends MainActivity {

	private TextView weekTxt, salesTxt, targetTxt;
	private String startdate = "", enddate = "";
	private final SimpleDateFormat apiformat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public int setLayout() {
		return R.layout.salestargetlist_lay;
	}

	@Override
	public void Initialize() {
		weekTxt = (TextView) findViewById(R.id.weekTxt);
		salesTxt = (TextView) findViewById(R.id.salesTxt);
		targetTxt = (TextView) findViewById(R.id.targetTxt);
		((TextView) findViewById(R.id.signup_title)).setText(getResources().getString(R.string.sales_target));
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Children are "label,startdate,enddate"; the adapter shows the label.
		SimpleDateFormat monthformat = new SimpleDateFormat("MMMM yyyy"), df = new SimpleDateFormat("d MMM");
		ArrayList<String> months = new ArrayList<String>();
		ArrayList<Object> weeks = new ArrayList<Object>();
		Calendar cal = Calendar.getInstance();
		// Day 1 is set before the month. Otherwise the lenient Calendar would roll a day such as
		// the 31st into the next month, e.g. February becoming March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Only the month changes, so all twelve months fall in the current year.
		for (int m = 0; m < 12; m++) {
			cal.set(Calendar.MONTH, m);
			months.add(monthformat.format(cal.getTime()));
			ArrayList<String> slices = new ArrayList<String>();
			int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Weeks 1-4 always exist. Week 5 exists only in months of 29 days or more, so a 28-day
			// February has four.
			for (int w = 1; w * 7 - 6 <= max; w++) {
				Calendar start = (Calendar) cal.clone(), end = (Calendar) cal.clone();
				start.set(Calendar.DAY_OF_MONTH, w * 7 - 6);
				// Week 5 runs to the month's last day.
				end.set(Calendar.DAY_OF_MONTH, w == 5 ? max : w * 7);
				// setWeek splits on commas, so the label part must contain none.
				slices.add("Week " + w + " (" + df.format(start.getTime()) + " - " + df.format(end.getTime()) + "),"
						+ apiformat.format(start.getTime()) + "," + apiformat.format(end.getTime()));
			}
			weeks.add(slices);
		}
		MyExpandableAdapter adapter = new MyExpandableAdapter(months, weeks, true);
		adapter.setInflater((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE), this);
		adapter.setThis(this);
		((ExpandableListView) findViewById(R.id.expandableListView1)).setAdapter(adapter);
	}

	/** A week slice picked inside a month. */
	public void setMonth(String c_week, String c_month, int m_month) {
		setWeek(c_week);
	}

	/** Shows the week, then asks for its sales; the days' targets are asked for when they arrive. */
	public void setWeek(String c_week) {
		// week[0] is the label, week[1] the start date and week[2] the end date, both yyyy-MM-dd.
		String[] week = c_week.split(",");
		startdate = week[1];
		enddate = week[2];
		weekTxt.setText(week[0]);
		// Clears the last week's figures before the new replies arrive.
		salesTxt.setText("");
		targetTxt.setText("");
		new APIService(this, new WeekSales(), null, true).execute("type=driver_sales_weekwise_summary&driver_id="
				+ SessionSave.getSession("Id", this) + "&startdate=" + week[1] + "&enddate=" + week[2]);
	}

	private class WeekSales implements APIResult {
		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					// Sales are flagger_ride plus street_ride to two decimals, e.g. 10.5 + 4.25
					// shows "14.75". If parsing fails, the sales line stays empty.
					JSONObject detail = new JSONObject(result).getJSONObject("detail");
					salesTxt.setText(getResources().getString(R.string.sales_txt) + ": "
							+ SessionSave.getSession("site_currency", SalestargetAct.this) + " " + String.format("%.2f",
									Double.parseDouble(detail.getString("flagger_ride")) + Double.parseDouble(detail.getString("street_ride"))));
				} catch (Exception e) {
				}
				// The targets are asked for whether or not the sales parsed, starting from the
				// first day with a sum of 0.
				askTarget(startdate, 0);
			} else {
				// After a network failure no target is asked for, so the target line stays empty.
				ShowToast(getApplicationContext(), "" + getResources().getString(R.string.check_internet));
			}
		}
	}

	/** Asks for the target of one day of the week; sum holds the targets of the days before it. */
	private void askTarget(String date, double sum) {
		// Requests run one at a time: APIService keeps only the latest progress dialog.
		new APIService(this, new WeekTarget(date, sum), null, true).execute("type=get_target&target_date="
				+ date + "&driver_id=" + SessionSave.getSession("Id", this));
	}

	/** Adds the day's target (a day without one adds nothing), then asks for the next day or shows the sum. */
	private class WeekTarget implements APIResult {
		private final String date;
		private double sum;

		WeekTarget(String date, double sum) {
			this.date = date;
			this.sum = sum;
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			// isSuccess is not checked. A failed or unparsable reply adds 0. "detail" arrives as a
			// string holding a JSON array, and only its first entry is read.
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("status") == 1) {
					sum += Double.parseDouble(new JSONArray(json.getString("detail")).getJSONObject(0).getString("target_amount"));
				}
			} catch (Exception e) {
			}
			// The chain stops when the date equals enddate as a string; both are yyyy-MM-dd.
			// Example: week 3 makes seven requests, days 15 to 21.
			if (date.equals(enddate)) {
				targetTxt.setText(getResources().getString(R.string.target_txt) + ": "
						+ SessionSave.getSession("site_currency", SalestargetAct.this) + " " + String.format("%.2f", sum));
				return;
			}
			try {
				Calendar next = Calendar.getInstance();
				next.setTime(apiformat.parse(date));
				// Adding a day rolls over to the next month when needed.
				next.add(Calendar.DATE, 1);
				askTarget(apiformat.format(next.getTime()), sum);
			} catch (Exception e) {
			}
		}
	}
}
