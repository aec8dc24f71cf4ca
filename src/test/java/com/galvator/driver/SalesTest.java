package com.galvator.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galvator.driver.adapter.CalendarAdapter;
import com.galvator.driver.service.APIService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

/** Manage sales: the calendar, the summaries and their lists, street rides, targets. */
public class SalesTest extends AppTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String fmt(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    @Test
    public void calendarMovesByMonthAndOpensDayMonthListAndAdd() throws Exception {
        FlaggerAct home = signIn("anna@galvator.test", "anna123");
        home.findViewById(R.id.manage_sales).performClick();
        Activity cal = open(next(home));
        Calendar c = Calendar.getInstance();
        assertEquals(fmt("MMMM yyyy", c), text(cal, R.id.title_month));
        cal.findViewById(R.id.next).performClick();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        assertEquals(fmt("MMMM yyyy", c), text(cal, R.id.title_month));
        cal.findViewById(R.id.previous).performClick();
        cal.findViewById(R.id.previous).performClick();
        c.add(Calendar.MONTH, -2);
        assertEquals(fmt("MMMM yyyy", c), text(cal, R.id.title_month));

        GridView grid = (GridView) cal.findViewById(R.id.gridview);
        c.set(Calendar.DAY_OF_MONTH, 15);
        int pos = CalendarAdapter.dayString.indexOf(fmt("yyyy-MM-dd", c));
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        Intent day = next(cal);
        assertEquals(ManageSalesAct.class.getName(), day.getComponent().getClassName());
        assertEquals("1", day.getStringExtra("chk"));
        assertEquals(fmt("yyyy-MM-dd", c), day.getStringExtra("date"));

        cal.findViewById(R.id.monthChk).performClick();
        Intent month = next(cal);
        assertEquals("2", month.getStringExtra("chk"));
        assertEquals(fmt("MMMM yyyy", c), month.getStringExtra("date"));
        cal.findViewById(R.id.weekChk).performClick();
        Intent list = next(cal);
        assertEquals(SalesMonthListAct.class.getName(), list.getComponent().getClassName());
        assertEquals(fmt("M", c), list.getStringExtra("mon"));
        assertEquals(fmt("yyyy", c), list.getStringExtra("yr"));
        cal.findViewById(R.id.cancelTxt).performClick();
        Intent add = next(cal);
        assertEquals(RecordAct.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("purpose"));
    }

    @Test
    public void summariesOfDayWeekMonthOpenTheirLists() throws Exception {
        Calendar c = Calendar.getInstance();
        String today = fmt("yyyy-MM-dd", c);
        completedTrip();
        api("type=add_street_pickup&driver_id=1&pickup_location=Karlsplatz&drop_location=Prater&distance=3&fare=20&tips=2&travel_date=" + today + " 10:00:00");
        String[] amounts = {"10", "5.50", "12", "2"};
        for (int i = 0; i < 4; i++)
            api("type=add_expense&expense_driver_id=1&expense_amount=" + amounts[i] + "&expense_type_id=" + (i + 1) + "&expense_date=" + today + "&recurring=0");
        FlaggerAct home = signIn("anna@galvator.test", "anna123");
        home.findViewById(R.id.manage_sales).performClick();
        Activity cal = open(next(home));
        GridView grid = (GridView) cal.findViewById(R.id.gridview);
        int pos = CalendarAdapter.dayString.indexOf(today);
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        Activity sales = open(next(cal));
        int[] views = {R.id.radio0, R.id.radio1, R.id.radio2}, rows = {R.id.layout_flaggerRide, R.id.layout_streetRide, R.id.layout_petrol,
                R.id.layout_food, R.id.layout_rent, R.id.layout_misc};
        for (int v = 0; v < 3; v++) {
            sales.findViewById(views[v]).performClick();
            done();
            System.out.println(text(sales, R.id.date) + " => " + shown(sales.getWindow().getDecorView()));
            for (int r : rows) {
                sales.findViewById(r).performClick();
                Intent i = next(sales);
                System.out.println(i.getComponent().getShortClassName() + " " + i.getExtras());
                Activity list = open(i);
                done();
                System.out.println(shown(list.getWindow().getDecorView()));
                System.out.println(rows(list));
            }
        }
    }

    static void done() throws InterruptedException {
        waitFor(() -> !APIService.mProgressdialog.isShowing());
    }

    /** The texts a view shows, its children's joined by "|". */
    static String shown(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The rows a list screen shows, one a line. */
    static String rows(Activity a) {
        AdapterView<?> l = a.findViewById(a.findViewById(R.id.exp_list) != null ? R.id.exp_list : R.id.expandableListView1);
        StringBuilder b = new StringBuilder();
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) b.append(shown(l.getAdapter().getView(i, null, l))).append('\n');
        return b.toString();
    }

    /** A request to the stand-in as a phone sends it. */
    JSONObject api(String query) throws Exception {
        try (InputStream in = new URL(server.basePath() + query.replace(" ", "%20")).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Anna drives a trip booked for now 10 km to its end: 3.50 + 10 x 1.20 = 15.50. */
    void completedTrip() throws Exception {
        String t = server.bookTrip("1", 1);
        api("type=driver_reply&driver_id=1&driver_reply=A&pass_logid=" + t);
        api("type=driver_arrived&trip_id=" + t);
        api("type=driver_status_update&driver_id=1&status=A&trip_id=" + t);
        System.out.println(api("type=complete_trip&distance=10&trip_id=" + t));
    }
}
