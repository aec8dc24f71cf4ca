/*
 * Shows one driver's expenses of one type for a single day. The driver can step a day back or
 * forward, edit a chosen record, or add one when the day is empty. The start date and the type
 * come from the launching intent's extras. getDate adds the running day offset to that date to get
 * the request date and the shown heading, and requestApi sends it through APIService, which
 * reports back to getResult in this same activity. getResult turns each JSON row into a string map
 * in data, the adapter shows data, and a tap copies the chosen row into fields that the Edit
 * button passes on to RecordAct.
 */
package com.galvator.driver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvator.driver.adapter.ExpanseListAdapter;
import com.galvator.driver.data.CommonData;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.utils.SessionSave;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener and APIService callback, so navigation, button taps and
 * server replies all land in this one instance and share its fields.
 */
public class ExpenseDayListAct extends MainActivity implements
		View.OnClickListener, APIResult {
	private TextView edit, cancel, dateDetail, title, nodata;
	private RelativeLayout fwdNavigation, backNavigation;
	/**
	 * expDate holds the shown day in yyyy-MM-dd form, the same string sent to the server; expType
	 * is the expense type id taken from the intent.
	 */
	private String expDate = "", expType = "", CurrentDate = "";
	/**
	 * Days added to the opened date. Each navigation tap changes it by one, and getDate always
	 * adds it to the unchanged convertedCurrentDate, so a value of -2 shows the day two days
	 * before the opened one.
	 */
	private int dayCount = 0;
	private SimpleDateFormat apiDtfmt, displayDtfmt;
	private Date convertedCurrentDate;

	ExpanseListAdapter adapter;

	private ListView listView;
	private ArrayList<HashMap<String, String>> data;
	private APIResult apiResponse;
	private String selectedItem = "", expense_id = "", expense_date = "",
			expense_type_id = "", expense_amount = "", notes = "",
			actualdate ="",fromdate="",todate="";
	private String recurrent;
	/**
	 * Index into data of the tapped row, or -1 when nothing is selected; the Edit button will not
	 * open an edit while it is negative.
	 */
	private int selectedId = -1;
	/**
	 * Paging values sent with each request; getDate sets them back to 0 and 10, so each request
	 * asks for the first ten rows of the day.
	 */
	private int start = 0, limit = 10;

	@Override
	public int setLayout() {
		return R.layout.expensedaylist_lay;
	}

	@Override
	public void Initialize() {
		apiResponse = this;

		// data must exist before getDate runs below, because getDate clears it.
		data = new ArrayList<HashMap<String, String>>();
		listView = (ListView) findViewById(R.id.exp_list);
		edit = (TextView) findViewById(R.id.doneBtn);
		cancel = (TextView) findViewById(R.id.cancelBtn);
		fwdNavigation = (RelativeLayout) findViewById(R.id.fwdnavigation);
		backNavigation = (RelativeLayout) findViewById(R.id.backnavigation);
		dateDetail = (TextView) findViewById(R.id.datedetails);
		title = (TextView) findViewById(R.id.signup_title);
		nodata = (TextView) findViewById(R.id.nodata);

		expDate = getIntent().getExtras().getString("exp_date");
		expType = getIntent().getExtras().getString("exp_type");

		edit.setText("" + getResources().getString(R.string.edit));
		cancel.setText("" + getResources().getString(R.string.cancel));

		// Any type id other than the petrol, food and rent constants is titled as misc.
		if (expType.equals(CommonData.petrol)) {
			title.setText("" + getResources().getString(R.string.petrol));
		} else if (expType.equals(CommonData.food)) {
			title.setText("" + getResources().getString(R.string.food));
		} else if (expType.equals(CommonData.rent)) {
			title.setText("" + getResources().getString(R.string.rent));
		} else {
			title.setText("" + getResources().getString(R.string.misc));
		}

		displayDtfmt = new SimpleDateFormat("d MMMM yyyy, EEEE");
		apiDtfmt = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// If the extra is not in yyyy-MM-dd form, the parse fails, convertedCurrentDate stays
			// null and no heading is set.
			convertedCurrentDate = apiDtfmt.parse(expDate);
			getDate(convertedCurrentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		edit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		fwdNavigation.setOnClickListener(this);
		backNavigation.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped row's fields are copied into activity fields now, so the Edit button
				// can build its bundle later without reading data again.
				adapter.setSelectedPos(arg2);
				selectedId = arg2;
				HashMap<String, String> values = data.get(selectedId);

				expense_id = values.get("expense_id");
				expense_date = values.get("expense_date");
				expense_type_id = values.get("expense_type_id");
				expense_amount = values.get("expense_amount");
				recurrent = values.get("recurrent");
				notes = values.get("notes");
				actualdate = values.get("actual_date");
				// fromdate and todate are only stored for recurrent rows (see getResult), so they
				// are read only then.
				if(recurrent.equals("1")){
					fromdate = values.get("fromdate");
					todate = values.get("todate");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Each return to the screen, including after RecordAct closes, drops the selection and
		// rows and asks again for the day in expDate, so changes made there show up.
		selectedId = -1;
		data.clear();
		requestApi();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backnavigation:
			// The offset is changed before getDate so that the new day is used both for the
			// heading and for the request that follows.
			dayCount--;
			getDate(convertedCurrentDate);
			requestApi();
			break;
		case R.id.fwdnavigation:
			dayCount++;
			getDate(convertedCurrentDate);
			requestApi();
			break;
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.doneBtn:
			// The button's label follows the same split: getResult shows Edit when rows exist and
			// + when the day is empty.
			if (data.size() > 0) {
				if (selectedId < 0) {
					ShowToast(getApplicationContext(),
							"" + getResources().getString(R.string.select_record));
				} else {
					Intent intent = new Intent(getApplicationContext(),
							RecordAct.class);
					Bundle bun = new Bundle();
					bun.putString("purpose", "edit");
					bun.putString("expense_id", "" + expense_id);
					bun.putString("expense_date", "" + expense_date);
					bun.putString("expense_type_id", "" + expense_type_id);
					bun.putString("expense_amount", "" + expense_amount);
					bun.putString("recurrent", "" + recurrent);
					bun.putString("notes", "" + notes);
					if(recurrent.equals("1")){
						bun.putString("fromdate", "" + fromdate);
						bun.putString("todate", "" + todate);
					}
					intent.putExtras(bun);
					startActivity(intent);
				}
			} else if (data.size() <= 0) {
				Intent intent = new Intent(getApplicationContext(),
						RecordAct.class);
				Bundle bun = new Bundle();
				// Add mode carries only the expense type, not the shown date.
				bun.putString("purpose", "add");
				bun.putString("exp_for", "" + expType);
				intent.putExtras(bun);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Computes the day to show as the given date plus dayCount days, stores it in expDate for the
	 * next request and writes it into the heading; the returned string is always empty.
	 */
	public String getDate(Date listdate) {
		String dayname = "";

		start = 0;
		limit = 10;

		// The list is emptied before the request so rows from the previous day are not merged with
		// the new day; the shown adapter is told, and no record of the previous day stays selected.
		data.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		selectedId = -1;
		Calendar c = Calendar.getInstance();
		c.setTime(listdate);
		// Calendar.add carries over month and year ends, so one step forward from a month's last
		// day gives the next month's first day.
		c.add(Calendar.DATE, dayCount);

		expDate = apiDtfmt.format(c.getTime());
		dateDetail.setText("" + displayDtfmt.format(c.getTime()));
		return dayname;
	}

	private void requestApi() {
		// The query carries the session's driver id, the day, the type id and the paging values;
		// APIService is given this activity as the result target, so the reply arrives in
		// getResult.
		String url = "type=driver_expense_datewise_details&driver_id="
				+ SessionSave.getSession("Id", getApplicationContext())
				+ "&date=" + expDate + "&expense_type_id=" + expType
				+ "&start=" + start + "&limit=" + limit;
		new APIService(this, apiResponse, null, true).execute(url);
	}

	@Override
	public void getResult(boolean isSuccess, String result) {
		HashMap<String, String> map;
		if (isSuccess) {
			try {
				JSONObject object = new JSONObject(result);
				if (object.getInt("status") == 1) {

					JSONArray ary = object.getJSONArray("detail");

					for (int i = 0; i < ary.length(); i++) {

						map = new HashMap<String, String>(ary.length());
						object = ary.getJSONObject(i);
						// expense_date is read as a date and a time separated by one space; only
						// the time is shown, e.g. "08:30:00" is parsed and reformatted as "08:30
						// AM".
						String dateTimeStr = object.getString("expense_date");
						String[] parts = dateTimeStr.split(" ");
						String myTime = parts[1]; // Time part.

						SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
						Date date = null;
						try {
							date = sdf.parse(myTime);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
						String formattedTime = sdf1.format(date);

						map.put("expense_id", "" + object.getString("expense_id"));
						// The row keeps the requested day rather than the server's date-time
						// string, so the edit screen receives the day in yyyy-MM-dd form.
						map.put("expense_date", "" + expDate);
						map.put("expense_amount",
								"" + object.getString("expense_amount"));
						map.put("expense_type_id",
								"" + object.getString("expense_type_id"));
						map.put("recurrent",
								"" + object.getString("recurrent"));
						map.put("notes", "" + object.getString("notes"));
						// actual_date holds the text form of the parsed time-only Date, not the
						// day.
						map.put("actual_date", "" + date);
						map.put("formattedTime", "" + formattedTime);
						if(object.getString("recurrent").equals("1")){
							map.put("fromdate",
									"" + object.getString("fromdate"));
							map.put("todate",
									"" + object.getString("todate"));
						}
						data.add(map);
					}

					nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					edit.setVisibility(View.VISIBLE);
					edit.setText("Edit");

					// A new adapter is built on each successful reply, over the same data list
					// that getDate and onResume clear.
					adapter = new ExpanseListAdapter(data,
							getApplicationContext());
					listView.setAdapter(adapter);

				} else if (object.getInt("status") == 0) {
					// With no rows, the server's message replaces the list and the button becomes
					// +, so a tap opens add mode.
					if (data.size() > 0) {
						edit.setText("Edit");
					} else {
						edit.setText("+");
						nodata.setVisibility(View.VISIBLE);
						nodata.setText("" + object.getString("message"));
						listView.setVisibility(View.GONE);
					}
				}
			} catch (Exception ex) {
				Log.e("ex", "" + ex.toString());
			}

		} else {
			ShowToast(getApplicationContext(),
					"" + getResources().getString(R.string.check_internet));
		}
	}
}
