/*
 * Takes a booking type and a week's start and end dates from the extras, fetches that week's
 * per-day sales and lists them, and moves one week at a time with the back and forward arrows.
 * tempCal and WEEKNO together name the shown week; getWeekSeries turns them into sDate, start_date
 * and end_date, and buildUrl sends the request with these. onResume fetches again whenever the
 * screen returns, so data is cleared before each request.
 */
package com.galvator.driver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvator.driver.adapter.ExpenseWeekListAdapter;
import com.galvator.driver.data.CommonData;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.utils.SessionSave;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sales of one booking type (ride or street ride) for a single week (days 1-7, 8-14, 15-21,
 * 22-28, or 29 to month end), one row per day; steps between weeks as the expense week list does.
 * A day opens its sales list.
 */
public class SalesWeekListAct extends MainActivity implements View.OnClickListener, APIResult {

    private ListView list;
    private TextView Date;
    /**
     * start_date and end_date are yyyy-MM-dd, the form the request and the day list use; they stay
     * empty when the extras do not parse.
     */
    private String start_date = "", end_date = "", booktype = "";
    /**
     * Holds a day of the shown week's month; the arrows move it between months, and getWeekSeries
     * sets its day to the week's first day.
     */
    private Calendar tempCal = Calendar.getInstance();
    private final ArrayList<HashMap<String, String>> data = new ArrayList<>();
    /**
     * Ranges from 1 to 5, and the arrows stop at 4 in a 28-day month, as weekNo gives.
     */
    private int WEEKNO = 0;
    private final SimpleDateFormat apiDtfmt = new SimpleDateFormat("yyyy-MM-dd"), df = new SimpleDateFormat("d/M");
    private Date sDate;

    @Override
    public int setLayout() {
        return R.layout.expenseweeklist_lay;
    }

    @Override
    public void Initialize() {
        list = (ListView) findViewById(R.id.exp_list);
        TextView title = (TextView) findViewById(R.id.signup_title), Back = (TextView) findViewById(R.id.cancelBtn);
        Date = (TextView) findViewById(R.id.datedetails);
        findViewById(R.id.doneBtn).setVisibility(View.GONE);
        Back.setText("" + getResources().getString(R.string.back));

        Bundle bundle = getIntent().getExtras();
        booktype = bundle.getString("booktype");
        try {
            sDate = apiDtfmt.parse(bundle.getString("startdate"));
            Date eDate = apiDtfmt.parse(bundle.getString("enddate"));
            tempCal.setTime(sDate);
            start_date = apiDtfmt.format(sDate);
            end_date = apiDtfmt.format(eDate);
            // The week number comes from the start day alone; the end date shown is the one passed
            // in, not recomputed.
            WEEKNO = weekNo(tempCal.get(Calendar.DAY_OF_MONTH));
            Date.setText("Week " + WEEKNO + ", " + df.format(sDate) + " - " + df.format(eDate));
        } catch (Exception e) {
            Log.e("Date Parsing Error Sales week", "" + e.toString());
        }
        // Any booktype other than CommonData.streetRide gets the ride title.
        title.setText("" + getResources().getString(booktype.equals(CommonData.streetRide) ? R.string.street_ride : R.string.ride_txt));

        Back.setOnClickListener(this);
        findViewById(R.id.bak_lay).setOnClickListener(this);
        findViewById(R.id.fwd_lay).setOnClickListener(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row n is the week's n-th day.
                Calendar cal = Calendar.getInstance();
                cal.setTime(sDate);
                // Example: for a week starting on day 8, position 2 opens day 10.
                cal.add(Calendar.DAY_OF_MONTH, position);
                Intent in = new Intent(SalesWeekListAct.this, SalesDayListAct.class);
                Bundle bun = new Bundle();
                bun.putString("booktype", booktype);
                bun.putString("date", apiDtfmt.format(cal.getTime()));
                in.putExtras(bun);
                startActivity(in);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.bak_lay:
                if (WEEKNO > 1) {
                    WEEKNO--;
                } else {
                    // From week 1 to the previous month's last week.
                    tempCal.set(Calendar.DAY_OF_MONTH, 1);
                    // Day 1 is set first so the month step starts from a day every month has.
                    tempCal.add(Calendar.MONTH, -1);
                    // weekNo of the month's last day: 4 for a 28-day February, 5 for every longer
                    // month.
                    WEEKNO = weekNo(tempCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                getWeekSeries();
                break;
            case R.id.fwd_lay:
                // Past the month's last week, the arrow moves to week 1 of the next month.
                if (WEEKNO < weekNo(tempCal.getActualMaximum(Calendar.DAY_OF_MONTH))) {
                    WEEKNO++;
                } else {
                    tempCal.set(Calendar.DAY_OF_MONTH, 1);
                    tempCal.add(Calendar.MONTH, 1);
                    WEEKNO = 1;
                }
                getWeekSeries();
                break;
        }
    }

    @Override
    public void getResult(boolean isSuccess, String result) {
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.getInt("status") == 1) {
                    JSONArray ary = object.getJSONArray("detail");
                    for (int i = 0; i < ary.length(); i++) {
                        // Each day's expense_day and total_amt go under "day" and "amt", the keys
                        // handed to ExpenseWeekListAdapter.
                        object = ary.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("day", "" + object.getString("expense_day"));
                        map.put("amt", "" + object.getString("total_amt"));
                        data.add(map);
                    }
                    // A new adapter is built for each reply over the same data list.
                    list.setAdapter(new ExpenseWeekListAdapter(data, SalesWeekListAct.this));
                } else {
                    ShowToast(SalesWeekListAct.this, "" + object.getString("message"));
                }
            } catch (Exception Ex) {
                // A malformed reply is only logged; the list keeps whatever adapter it had.
                Log.i("Exception", "" + Ex.toString());
            }
        } else {
            ShowToast(getApplicationContext(), "" + getResources().getString(R.string.check_internet));
        }
    }

    private void buildUrl() {
        data.clear();
        // Rows are cleared first, so each reply replaces the list rather than adding to it.
        new APIService(SalesWeekListAct.this, this, null, true).execute("type=driver_sales_weekwise_details&driver_id="
                + SessionSave.getSession("Id", SalesWeekListAct.this) + "&startdate=" + start_date + "&enddate="
                + end_date + "&booktype=" + booktype);
    }

    @Override
    protected void onResume() {
        // Runs on first show and on every return, such as back from a day's list, so the week is
        // fetched again.
        buildUrl();
        super.onResume();
    }

    // Week of month for a day: 1-7, 8-14, 15-21, 22-28, 29-31.
    private int weekNo(int date) {
        // Example: day 15 gives (15 + 6) / 7 = 3, day 28 gives 4, and days 29 to 31 give 5.
        return date <= 28 ? (date + 6) / 7 : 5;
    }

    /** Shows and fetches week WEEKNO of tempCal's month: 7 days from day 1, 8, 15, 22, or 29 to month end. */
    private void getWeekSeries() {
        // Example: week 3 starts on day 15; week 5 of a 30-day month runs from day 29 to 30.
        tempCal.set(Calendar.DAY_OF_MONTH, WEEKNO * 7 - 6);
        sDate = tempCal.getTime();
        // The end is set on a clone so tempCal stays on the week's first day.
        Calendar end = (Calendar) tempCal.clone();
        end.set(Calendar.DAY_OF_MONTH, WEEKNO == 5 ? tempCal.getActualMaximum(Calendar.DAY_OF_MONTH) : WEEKNO * 7);
        start_date = apiDtfmt.format(sDate);
        end_date = apiDtfmt.format(end.getTime());
        Date.setText("Week " + WEEKNO + ", " + df.format(sDate) + " - " + df.format(end.getTime()));
        buildUrl();
    }
}
