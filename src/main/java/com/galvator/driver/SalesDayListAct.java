/*
 * Shows one driver's sales rides for a single day and lets the driver step to earlier or later
 * days. Initialize reads the start date and booking type from the intent extras. Each change of
 * day goes through getDate, which empties the list, shifts the start date by dayCount days, shows
 * the new date and calls requestApi. requestApi sends a datewise sales query through APIService
 * with this activity as the callback, and getResult turns the returned detail array into row maps
 * for a new SalesDayListAdapter.
 */
package com.galvator.driver;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvator.driver.adapter.SalesDayListAdapter;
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

public class SalesDayListAct extends MainActivity implements View.OnClickListener, APIResult {

	private RelativeLayout fwdNavigation, backNavigation;
	private ListView listView;
	/**
	 * Offset in days from convertedCurrentDate, not from the day last shown, so two taps back and
	 * then one forward gives -1, the day before the opening date.
	 */
	private int dayCount = 0;
	private TextView edit, cancel, dateDetail, nodata, title;
	private SimpleDateFormat displayDtfmt, apiDtfmt;
	/**
	 * Parsed once from the "date" extra and never changed, so every day shown is this date plus
	 * dayCount.
	 */
	private Date convertedCurrentDate;
	private String list_Date = "", book_Type, url = "";
	/**
	 * Rows for the day on screen, one map per ride keyed by the JSON field names; cleared on every
	 * change of day.
	 */
	private ArrayList<HashMap<String, String>> data;
	private APIResult apiResponse;
	private int start = 0, limit = 10;

	@Override
	public int setLayout() {
		return R.layout.salesdaylist_lay;
	}

	@Override
	public void Initialize() {
		apiResponse = this;
		data = new ArrayList<HashMap<String, String>>();
		Bundle bun = getIntent().getExtras();
		list_Date = bun.getString("date");
		book_Type = bun.getString("booktype");
		listView = (ListView) findViewById(R.id.exp_list);
		edit = (TextView) findViewById(R.id.doneBtn);
		cancel = (TextView) findViewById(R.id.cancelBtn);
		fwdNavigation = (RelativeLayout) findViewById(R.id.fwdnavigation);
		backNavigation = (RelativeLayout) findViewById(R.id.backnavigation);
		dateDetail = (TextView) findViewById(R.id.datedetails);
		title = (TextView) findViewById(R.id.signup_title);
		nodata = (TextView) findViewById(R.id.nodata);
		cancel.setOnClickListener(this);
		edit.setVisibility(View.GONE);
		setOnclickListner();
		displayDtfmt = new SimpleDateFormat("d MMMM yyyy, EEEE");
		apiDtfmt = new SimpleDateFormat("yyyy-MM-dd");
		// equals is called on book_Type, so the "booktype" extra must be present; a type matching
		// neither constant keeps the layout's title.
		if (book_Type.equals(CommonData.flaggertRide)) {
			title.setText("Ride");
		} else if (book_Type.equals(CommonData.streetRide)) {
			title.setText("Street Ride");
		}
		// If the date extra does not parse, the error is only printed and no request is made.
		try {
			convertedCurrentDate = apiDtfmt.parse(list_Date);
			getDate(convertedCurrentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void setOnclickListner() {
		fwdNavigation.setOnClickListener(this);
		backNavigation.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backnavigation:
			--dayCount;
			getDate(convertedCurrentDate);
			break;
		case R.id.fwdnavigation:
			++dayCount;
			getDate(convertedCurrentDate);
			break;
		case R.id.cancelBtn:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * On success with status 1, each element of detail becomes a map of six string fields appended
	 * to data, and a fresh adapter is set; a missing field or bad JSON throws, and the exception
	 * is only logged.
	 */
	@Override
	public void getResult(boolean isSuccess, String result) {
		if (isSuccess) {
			try {
				JSONObject object = new JSONObject(result);
				if (object.getInt("status") == 1) {
					JSONArray ar = object.getJSONArray("detail");
					for (int i = 0; i < ar.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>(ar.length());
						object = ar.getJSONObject(i);
						String pickup_time = object.getString("pickup_time");
						String passengers_log_id = object.getString("passengers_log_id");
						String pickup_location = object.getString("pickup_location");
						String drop_location = object.getString("drop_location");
						String rating = object.getString("rating");
						String amt = object.getString("amt");
						map.put("pickup_time", pickup_time);
						map.put("passengers_log_id", passengers_log_id);
						map.put("pickup_location", pickup_location);
						map.put("drop_location", drop_location);
						map.put("rating", rating);
						map.put("amt", amt);
						data.add(map);
					}
					
					nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					SalesDayListAdapter adapter = new SalesDayListAdapter(getApplicationContext(), data);
					listView.setAdapter(adapter);
				} else {
					// Because getDate clears data before each request, the server message replaces
					// the list only when no rows are held.
					if (data.size() <= 0) {
						nodata.setText("" + object.getString("message"));
						nodata.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			} catch (Exception ex) {
				Log.i("Exception",""+ex.toString());
			}
		} else {

			// A failed request shows only the check_internet toast, and the list stays as getDate
			// left it, emptied.
			ShowToast(getApplicationContext(), ""
					+ getResources().getString(R.string.check_internet));

		}
	}

	/**
	 * Shows the day dayCount days after listdate and requests its rides. Example: with dayCount -1
	 * the calendar steps one day back, list_Date becomes that day in yyyy-MM-dd form and the
	 * header uses the long display form. Always returns an empty string.
	 */
	public String getDate(Date listdate) {
		start = 0;
		limit = 10;
		data.clear();
		// The shown adapter lists data, so it is told that the rows are gone.
		if (listView.getAdapter() != null)
			((SalesDayListAdapter) listView.getAdapter()).notifyDataSetChanged();
		String value = "";
		Calendar c = Calendar.getInstance();
		c.setTime(listdate);
		c.add(Calendar.DATE, dayCount);
		list_Date = apiDtfmt.format(c.getTime());
		dateDetail.setText("" + displayDtfmt.format(c.getTime()));
		requestApi();
		return value;
	}

	private void requestApi() {
		// Carries the session driver Id, the day shown, start and limit as reset by getDate, and
		// the booking type, joined as they are without URL encoding.
		url = "type=driver_sales_datewise_details&driver_id="
				+ SessionSave.getSession("Id", getApplicationContext()) + "&date="
				+ list_Date + "&start=" + start + "&limit=" + limit
				+ "&booktype=" + book_Type;
		APIService apiservice = new APIService(SalesDayListAct.this, apiResponse, null, true);
		apiservice.execute(url);
	}
}
