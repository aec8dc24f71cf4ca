/*
 * Shows a driver's sales for one month as an expandable list of weeks, each holding its days, and
 * lets the driver step between months. globalCalendar carries the current month: finalFormat moves
 * it, copies its month and year into mon and yr, and appends week headers and day labels to
 * parentItems and childItems. buildUrl sends a monthwise query for mon and yr, and getResult
 * builds the adapter from the week lists plus the total_amt strings returned. callIntent turns a
 * day label back into a date and opens SalesDayListAct for that day.
 */
package com.galvator.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvator.driver.adapter.ExpandableSalesMonthAdapter;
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

public class SalesMonthListAct extends MainActivity implements APIResult, View.OnClickListener {

    private ExpandableListView view;
    RelativeLayout Fwd, Bwd;
    private int monthCount = 0;
    private TextView Done, Cancel, Date, Title;
    private String booktype = "", url = "";
    private Calendar globalCalendar;
    private DateFormat df;
    private APIResult apiResponse;
    private String monApi = "", yrApi = "";
    /**
     * mon is zero-based as in Calendar and buildUrl adds one back; for example the extra "3"
     * becomes mon 2 and the request sends month=3.
     */
    private int mon = 0, yr = 0;
    /**
     * Week headers and per-week day lists, filled in step by finalFormat; they are only appended
     * to, so they must be cleared before another month is built.
     */
    private ArrayList<String> parentItems = new ArrayList<String>();
    private ArrayList<Object> childItems = new ArrayList<Object>();
    /**
     * Totals from the last response, one per saleslist entry, or null when status is not 1.
     */
    private String[] amt;

    String[] weekAry = {"Week 1", "Week 2", "Week 3", "Week 4", "Week 5"};

    @Override
    public int setLayout() {
        return R.layout.expensemonthlist_lay;
    }

    @Override
    public void Initialize() {
        apiResponse = this;
        Done = (TextView) findViewById(R.id.doneBtn);
        Cancel = (TextView) findViewById(R.id.cancelBtn);
        Title = (TextView) findViewById(R.id.signup_title);
        Done.setVisibility(View.GONE);
        Cancel.setText("" + getResources().getString(R.string.back));
        Date = (TextView) findViewById(R.id.datedetails);
        Fwd = (RelativeLayout) findViewById(R.id.fwdnavigation1);
        Bwd = (RelativeLayout) findViewById(R.id.backnavigation1);
        Bundle bundle = getIntent().getExtras();
        booktype = bundle.getString("booktype");
        mon = Integer.parseInt(bundle.getString("mon"));
        yr = Integer.parseInt(bundle.getString("yr"));
        mon--;
        globalCalendar = Calendar.getInstance();
        // Start from the 1st so today's day cannot roll over into the next month
        globalCalendar.set(Calendar.DAY_OF_MONTH, 1);
        globalCalendar.set(Calendar.MONTH, mon);
        globalCalendar.set(Calendar.YEAR, yr);
        Log.i("sales1", "" + globalCalendar.getTime());
        df = new SimpleDateFormat("MMMM yyyy");
        Date.setText("" + df.format(globalCalendar.getTime()));
        // Builds the weeks of the opening month without moving it; the request for its totals is
        // made in onResume.
        finalFormat(0);
        if (booktype.equals(CommonData.flaggertRide)) {
            Title.setText("" + getResources().getString(R.string.ride_txt));
        } else if (booktype.equals(CommonData.streetRide)) {
            Title.setText("" + getResources().getString(R.string.street_ride));
        }
        Cancel.setOnClickListener(this);
        Fwd.setOnClickListener(this);
        Bwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backnavigation1:
                --monthCount;
                // Cleared first because finalFormat appends; otherwise the new month's weeks would
                // follow the old ones.
                parentItems.clear();
                childItems.clear();
                finalFormat(-1);
                Date.setText("" + df.format(globalCalendar.getTime()));
                buildUrl();
                break;
            case R.id.fwdnavigation1:
                ++monthCount;
                parentItems.clear();
                childItems.clear();
                finalFormat(1);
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

    /**
     * Requests the totals on every resume, so coming back from the day list fetches them again for
     * the month on screen.
     */
    @Override
    protected void onResume() {
        buildUrl();
        super.onResume();
    }

    private void buildUrl() {
        url = "type=driver_sales_monthwise_details&driver_id="
                + SessionSave.getSession("Id", getApplicationContext()) + "&booktype="
                + booktype + "&month=" + (mon + 1) + "&year=" + yr;
        apiRequest();
    }

    private void apiRequest() {
        APIService apiservice = new APIService(SalesMonthListAct.this, apiResponse,
                null, true);
        apiservice.execute(url);
    }

    @Override
    public void getResult(boolean isSuccess, String result) {
        if (isSuccess) {
            amt = null;
            // Any parse error falls into the empty catch below, leaving the previous adapter in
            // place.
            try {
                JSONObject object = new JSONObject(result);
                if (object.getInt("status") == 1) {
                    JSONObject objects = object.getJSONObject("detail");
                    JSONArray ary = objects.getJSONArray("saleslist");
                    amt = new String[ary.length()];
                    for (int i = 0; i < ary.length(); i++) {
                        object = ary.getJSONObject(i);
                        amt[i] = object.getString("total_amt");
                    }
                }
                // The adapter is rebuilt even when status is not 1. In that case amt stays null, so
                // the weeks show no totals.
                view = (ExpandableListView) findViewById(R.id.expandableListView1);
                ExpandableSalesMonthAdapter adpt = new ExpandableSalesMonthAdapter(
                        parentItems, childItems, SalesMonthListAct.this, amt);

                adpt.setInflater(
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                        SalesMonthListAct.this);
                view.setAdapter(adpt);

            } catch (Exception ex) {
            }
        } else {
            ShowToast(getApplicationContext(), ""
                    + getResources().getString(R.string.check_internet));
        }
    }

    /**
     * Moves globalCalendar by val months and rebuilds the week lists for that month. A month over
     * 28 days gets five weeks, since for example 30 / 7 ≈ 4.29 is above 4, while a 28-day month
     * gets four. Weeks fill seven days at a time from day 1, so a 31-day month gives weeks of 7,
     * 7, 7, 7 and 3 days.
     */
    private void finalFormat(int val) {
        DateFormat df = new SimpleDateFormat("EEEE, dd MMMM, yyyy");
        // After an earlier call the calendar sits on the last day of the month shown; Calendar.add
        // clamps the day, so moving from a 31st into a 30-day month lands on the 30th, not in the
        // month after.
        globalCalendar.add(Calendar.MONTH, val);
        mon = globalCalendar.get(Calendar.MONTH);
        yr = globalCalendar.get(Calendar.YEAR);
        int numberOfDay = globalCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int NUMBEROFWEEK;
        if ((numberOfDay / 7.0f) > 4) {
            NUMBEROFWEEK = 5;
        } else {
            NUMBEROFWEEK = 4;
        }
        globalCalendar.set(Calendar.DAY_OF_MONTH, numberOfDay);
        Date endDate = globalCalendar.getTime();
        // Day 0 rolls back to the last day of the previous month, so the first add in the loop
        // lands on day 1.
        globalCalendar.set(Calendar.DAY_OF_MONTH, 0);

        for (int weekCount = 1; weekCount <= NUMBEROFWEEK; weekCount++) {
            ArrayList<String> child = new ArrayList<String>();
            for (int m = 1; m < 8; m++) {
                // Stops adding once endDate is reached, so the last week may be short and the
                // calendar ends on the month's last day.
                if (!globalCalendar.getTime().equals(endDate)) {
                    globalCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    child.add("" + df.format(globalCalendar.getTime()));
                }
            }
            childItems.add(child);
            parentItems.add("Week " + weekCount);
        }
    }

    /**
     * Expects a label in the same pattern finalFormat uses for day rows, and passes
     * SalesDayListAct the booktype and that day as yyyy-MM-dd, the extras its Initialize reads. A
     * label that does not parse only prints the error.
     */
    public void callIntent(String date) {
        DateFormat df = new SimpleDateFormat("EEEE, dd MMMM, yyyy");
        DateFormat apiDtfmt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt = df.parse(date);
            Intent intent = new Intent(this, SalesDayListAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("booktype", "" + booktype);
            bundle.putString("date", apiDtfmt.format(dt));
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
