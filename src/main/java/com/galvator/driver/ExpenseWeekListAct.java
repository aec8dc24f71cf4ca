/*
 * Shows a driver's expenses of one type, summed per day, for one week-of-month period, and lets
 * the user step back and forward through those weeks. Initialize reads the type and start and end
 * dates from the intent, fills the week label and title, and wires the clicks. onResume and each
 * week step clear data and call buildUrl, whose API reply comes back to getResult to fill the
 * list. The week buttons move tempCal and WEEKNO, and getWeekSeries turns them into a new range,
 * label and sDate. Tapping a row opens ExpenseDayListAct for sDate plus the row position.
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

import com.galvator.driver.adapter.ExpenseWeekListAdapter;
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

public class ExpenseWeekListAct extends MainActivity implements View.OnClickListener, APIResult {

    private ListView list;
    private TextView title, Back, Done, Date;
    private APIResult apiResponse;
    private String start_date = "", end_date = "", expenseType = "";
    private Calendar calendar, tempCal;
    private int dayCount = 0;
    private String url = "";
    /**
     * Rows shared by getResult and the adapter; each row holds a "day" and an "amt" value. They
     * are cleared before every request, so each reply replaces the list.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<>();
    /**
     * Week of the month for the shown range, from 1 to 5, set by weekNo or by the navigation
     * buttons.
     */
    private int WEEKNO = 0;
    private SimpleDateFormat displayDtfmt, apiDtfmt, df;
    private int MONTH = 0;
    private RelativeLayout Fwd, Bwd;
    /**
     * sDate is the first day of the shown range and is the base for the date a tapped row opens;
     * STARTDATE and ENDDATE hold the range getWeekSeries last built.
     */
    private Date sDate, eDate, STARTDATE, ENDDATE;
    private String date_details;

    @Override
    public int setLayout() {
        return R.layout.expenseweeklist_lay;
    }

    @Override
    public void Initialize() {

        tempCal = Calendar.getInstance();
        apiResponse = this;
        list = (ListView) findViewById(R.id.exp_list);
        title = (TextView) findViewById(R.id.signup_title);
        Back = (TextView) findViewById(R.id.cancelBtn);
        Done = (TextView) findViewById(R.id.doneBtn);
        Date = (TextView) findViewById(R.id.datedetails);
        Bwd = (RelativeLayout) findViewById(R.id.bak_lay);
        Fwd = (RelativeLayout) findViewById(R.id.fwd_lay);

        Done.setVisibility(View.GONE);
        Back.setText("Back");

        Bundle bundle = getIntent().getExtras();
        expenseType = bundle.getString("exp_type");
        start_date = bundle.getString("startdate");
        end_date = bundle.getString("enddate");
        apiDtfmt = new SimpleDateFormat("yyyy-MM-dd");
        df = new SimpleDateFormat("d/M");
        try {
            sDate = apiDtfmt.parse(start_date);
            eDate = apiDtfmt.parse(end_date);
            // Seeds the navigation calendar with the start date, so stepping begins from that
            // month.
            tempCal.setTime(sDate);
            start_date=apiDtfmt.format(sDate);
            end_date=apiDtfmt.format(eDate);
            // Takes the week from the start day's day of month; for example, day 15 gives week 3.
            WEEKNO = weekNo(sDate.getDate());
            Date.setText("Week " + WEEKNO + ", " + df.format(sDate) + "-" + df.format(eDate));
        } catch (ParseException e) {
            Log.e("Date Parsing Error Expense week", "" + e.toString());
        }


        // Any type matching none of the three constants gets the misc title.
        if (expenseType.equals(CommonData.petrol)) {
            title.setText("" + this.getResources().getString(R.string.petrol));
        } else if (expenseType.equals(CommonData.food)) {
            title.setText("" + this.getResources().getString(R.string.food));
        } else if (expenseType.equals(CommonData.rent)) {
            title.setText("" + this.getResources().getString(R.string.rent));
        } else {
            title.setText("" + this.getResources().getString(R.string.misc));
        }

        Back.setOnClickListener(this);
        Fwd.setOnClickListener(this);
        Bwd.setOnClickListener(this);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(ExpenseWeekListAct.this, ExpenseDayListAct.class);
                Bundle bun = new Bundle();
                Calendar cal = Calendar.getInstance();
                cal.setTime(sDate);
                // Treats the row position as a day offset from sDate, so row 2 opens the date two
                // days after sDate.
                cal.add(Calendar.DAY_OF_MONTH, (position));
                bun.putString("exp_date", "" + apiDtfmt.format(cal.getTime()));
                bun.putString("exp_type", expenseType);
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
                dayCount--;
                // Inside a month the range steps back one week. From week 1 it moves to the last
                // day of the previous month and takes that day's week, which is 5 for months of 29
                // to 31 days and 4 for a 28-day month.
                if (WEEKNO > 1) {
                    WEEKNO--;
                    getWeekSeries();
                } else {
                    MONTH = tempCal.getTime().getMonth();
                    // The month from getMonth is zero-based like Calendar.MONTH, and a lenient
                    // Calendar rolls month -1 back to December of the previous year.
                    tempCal.set(Calendar.MONTH, MONTH - 1);
                    tempCal.set(Calendar.DAY_OF_MONTH, tempCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    WEEKNO = weekNo(tempCal.get(Calendar.DAY_OF_MONTH));
                    getWeekSeries();
                }
                break;
            case R.id.fwd_lay:
                dayCount++;
                float weekCc;
                // A month longer than 28 days has a fifth, partial week from day 29. For example,
                // 30/7 is about 4.29, so the limit is 5, while 28/7 is exactly 4, so the limit
                // stays 4.
                if ((tempCal.getActualMaximum(Calendar.DAY_OF_MONTH) / 7.0f) > 4)
                    weekCc = 5;
                else
                    weekCc = 4;

                if (WEEKNO < weekCc) {
                    WEEKNO++;
                    getWeekSeries();
                } else {
                    // Past the last week it moves to the next month and restarts at week 1.
                    // getWeekSeries then sets the day to 1.
                    tempCal.add(Calendar.MONTH, 1);
                    WEEKNO = 1;
                    getWeekSeries();
                }
                break;
        }
    }

    @Override
    public void getResult(boolean isSuccess, String result) {
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject(result);
                // Status 1 means "detail" holds one object per day with expense_day and total_amt.
                // Any other status shows the server's message.
                if (object.getInt("status") == 1) {
                    JSONArray ary = object.getJSONArray("detail");
                    for (int i = 0; i < ary.length(); i++) {
                        object = ary.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("day", "" + object.getString("expense_day"));
                        map.put("amt", "" + object.getString("total_amt"));
                        data.add(map);
                    }
                    ExpenseWeekListAdapter adapter = new ExpenseWeekListAdapter(data, ExpenseWeekListAct.this);
                    list.setAdapter(adapter);
                } else {
                    ShowToast(ExpenseWeekListAct.this, "" + object.getString("message"));
                }
            } catch (Exception Ex) {
                // JSON and parse errors are only logged, so the list keeps whatever was set
                // before.
                Log.i("Exception", "" + Ex.toString());
            }
        } else {
            ShowToast(getApplicationContext(), "" + this.getResources().getString(R.string.check_internet));
        }
    }

    private void buildUrl() {
        // Asks the API for the driver's per-day totals of this expense type between the two
        // yyyy-MM-dd dates.
        url = "type=driver_expense_weekwise_details&driver_id=" + SessionSave.getSession("Id", ExpenseWeekListAct.this) + "&startdate=" + start_date + "&enddate=" + end_date + "&expense_type_id=" + expenseType;
        // The reply is delivered to getResult through apiResponse, which Initialize set to this
        // activity.
        new APIService(ExpenseWeekListAct.this, apiResponse, null, true).execute(url);
    }

    @Override
    protected void onResume() {
        // Clearing first keeps rows from piling up when the user comes back from the day list and
        // the same range is fetched again.
        data.clear();
        buildUrl();
        super.onResume();
    }


    // Week of month for a day: 1-7, 8-14, 15-21, 22-28, 29-31.
    private int weekNo(int date) {
        // Any value outside 1 to 31 gives 0.
        return ((date > 0 && date <= 7) ? 1 : ((date <= 14) ? 2 : ((date <= 21) ? 3 : (date <= 28) ? 4 : ((date <= 31) ? 5 : 0))));
    }

    /**
     * Builds the day range for WEEKNO in tempCal's month, shows it and fetches its totals. Weeks 1
     * to 4 cover fixed 7-day spans. Week 5 runs from day 29 to the month's real last day, for
     * example 29 to 30 in a 30-day month. This also leaves tempCal on the range's last day.
     */
    private void getWeekSeries() {

        switch (WEEKNO) {
            case 1:
                tempCal.set(Calendar.DAY_OF_MONTH, 1);
                STARTDATE = tempCal.getTime();
                tempCal.set(Calendar.DAY_OF_MONTH, 7);
                ENDDATE = tempCal.getTime();
                break;
            case 2:
                tempCal.set(Calendar.DAY_OF_MONTH, 8);
                STARTDATE = tempCal.getTime();
                tempCal.set(Calendar.DAY_OF_MONTH, 14);
                ENDDATE = tempCal.getTime();
                break;
            case 3:
                tempCal.set(Calendar.DAY_OF_MONTH, 15);
                STARTDATE = tempCal.getTime();

                tempCal.set(Calendar.DAY_OF_MONTH, 21);
                ENDDATE = tempCal.getTime();
                break;
            case 4:
                tempCal.set(Calendar.DAY_OF_MONTH, 22);
                STARTDATE = tempCal.getTime();
                tempCal.set(Calendar.DAY_OF_MONTH, 28);
                ENDDATE = tempCal.getTime();
                break;
            case 5:
                tempCal.set(Calendar.DAY_OF_MONTH, 29);
                STARTDATE = tempCal.getTime();
                tempCal.set(Calendar.DAY_OF_MONTH, tempCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                ENDDATE = tempCal.getTime();
                break;
        }
        start_date = apiDtfmt.format(STARTDATE);
        end_date = apiDtfmt.format(ENDDATE);
        // Moving sDate makes row taps resolve against the new range.
        sDate=STARTDATE;
        Date.setText("Week " + WEEKNO + ", " + df.format(STARTDATE) + " - " + df.format(ENDDATE));
        data.clear();
        buildUrl();
    }

}
