/*
 * Tests the manage-sales screens: the month calendar, the day, week and month summaries with their
 * lists, and the street ride form. Most tests start from calendar(), which signs a driver in and
 * opens the calendar from the home screen; tapDay finds a date's cell through
 * CalendarAdapter.dayString. The summaries test seeds the server with plain GET requests through
 * api(), as other screens of the app would, before reading the totals. done() waits for the
 * progress dialog of the request in flight to close. The street ride tests swap in the Places
 * shadow so looking up a place by name finds two known addresses, and rows and shown flatten list
 * rows into text for comparison.
 */
package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvator.driver.adapter.CalendarAdapter;
import com.galvator.driver.data.CommonData;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Manage sales: the calendar, the day/week/month summaries and their lists, street rides. */
public class SalesTest extends AppTest {

    @Test
    public void calendarMovesByMonthAndOpensDayMonthListAndAdd() throws Exception {
        Activity cal = calendar();
        // The calendar opens on the current month.
        Calendar c = Calendar.getInstance();
        assertEquals(fmt("MMMM yyyy", c), text(cal, R.id.title_month));
        cal.findViewById(R.id.next).performClick();
        // Moving to day 15 first keeps the month step from rolling over, as it would from the 31st
        // into a 30-day month.
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, 1);
        assertEquals(fmt("MMMM yyyy", c), text(cal, R.id.title_month));
        cal.findViewById(R.id.previous).performClick();
        cal.findViewById(R.id.previous).performClick();
        c.add(Calendar.MONTH, -2);
        assertEquals(fmt("MMMM yyyy", c), text(cal, R.id.title_month));

        // A tapped day opens the day summary (chk 1) with the date as yyyy-MM-dd.
        assertEquals(".ManageSalesAct 1 " + fmt("yyyy-MM-dd", c), started(tapDay(cal, c), "chk", "date"));
        cal.findViewById(R.id.monthChk).performClick();
        assertEquals(".ManageSalesAct 2 " + fmt("MMMM yyyy", c), started(next(cal), "chk", "date"));
        cal.findViewById(R.id.weekChk).performClick();
        // The week link opens the month list with booktype 0 and the month as a plain number, e.g.
        // "2 2026".
        assertEquals(".SalesMonthListAct 0 " + fmt("M yyyy", c), started(next(cal), "booktype", "mon", "yr"));
        cal.findViewById(R.id.cancelTxt).performClick();
        // The cancel link opens the record screen to add an entry, with exp_for 1.
        assertEquals(".RecordAct add 1", started(next(cal), "purpose", "exp_for"));

        ((CalendarView) cal).month.set(2026, Calendar.JANUARY, 31); // from a month's last day to a shorter month
        cal.findViewById(R.id.next).performClick();
        // January 31 plus a month lands in February 2026, not in March.
        assertEquals("February 2026", text(cal, R.id.title_month));
        ((CalendarView) cal).month.set(2026, Calendar.MARCH, 31);
        cal.findViewById(R.id.previous).performClick();
        assertEquals("February 2026", text(cal, R.id.title_month));

        // Opened directly on 20 February 2026 so the week numbers are fixed; in 2026 February 1 is
        // a Sunday, so week 3 runs 15/2 to 21/2.
        Activity sales = open(new Intent(cal, ManageSalesAct.class).putExtra("chk", "1").putExtra("date", "2026-02-20"));
        sales.findViewById(R.id.radio1).performClick();
        assertEquals("Week 3, 15/2 - 21/2", text(sales, R.id.date));
        sales.findViewById(R.id.txt_fwd1).performClick();
        assertEquals("Week 4, 22/2 - 28/2", text(sales, R.id.date));
        sales.findViewById(R.id.txt_fwd1).performClick(); // February 2026 has 28 days: no week 5
        done();
        assertEquals("Week 1, 1/3 - 7/3", text(sales, R.id.date));
    }

    static String started(Intent i, String... extras) {
        // The short class name begins with "." inside the app's package; a missing extra is
        // appended as "null".
        String s = i.getComponent().getShortClassName();
        for (String k : extras) s += " " + i.getStringExtra(k);
        return s;
    }

    @Test
    public void summariesOfDayWeekAndMonthOpenTheListsOfWhatWasKept() throws Exception {
        Calendar c = Calendar.getInstance();
        String today = fmt("yyyy-MM-dd", c);
        String trip = server.bookTrip("1", 1);
        api("type=driver_reply&driver_id=1&driver_reply=A&pass_logid=" + trip);
        api("type=driver_arrived&trip_id=" + trip);
        api("type=driver_status_update&driver_id=1&status=A&trip_id=" + trip);
        // The completed trip is 3.50 + 10 x 1.20 = 15.50.
        api("type=complete_trip&distance=10&trip_id=" + trip); // 3.50 + 10 x 1.20
        // A street ride of 20 fare + 2 tips gives the 22.00 street ride total.
        api("type=add_street_pickup&driver_id=1&pickup_location=Karlsplatz&drop_location=Prater&distance=3&fare=20&tips=2&travel_date=" + today);
        // The amounts follow the summary rows: flagger ride, street ride, petrol, food, rent,
        // miscellaneous.
        String[] amounts = {"15.50", "22.00", "10.00", "5.50", "12.00", "2.00"};
        for (int i = 1; i <= 4; i++)
            api("type=add_expense&expense_driver_id=1&expense_type_id=" + i + "&expense_amount=" + amounts[i + 1] + "&expense_date=" + today
                    + "&recurring=0");

        Activity sales = open(tapDay(calendar(), c));
        // The week of the month counting from day 1, capped at 5: day 20 gives (20 + 6) / 7 = 3.
        int week = Math.min(5, (c.get(Calendar.DAY_OF_MONTH) + 6) / 7);
        // dayRow holds what each day list row starts with before its amount (an empty entry
        // matches any row); row holds the same for the week and month lists.
        String[] views = {"Day", "Week", "Month"}, dayRow = {"Stephansplatz 1, Vienna|", "Karlsplatz|", "", "", "Rent paid|", ""},
                row = {"", fmt("EEEE, d MMM", c) + "|", "Week " + week + "   "};
        int[] radios = {R.id.radio0, R.id.radio1, R.id.radio2}, rows = {R.id.layout_flaggerRide, R.id.layout_streetRide,
                R.id.layout_petrol, R.id.layout_food, R.id.layout_rent, R.id.layout_misc};
        for (int v = 0; v < 3; v++) {
            sales.findViewById(radios[v]).performClick();
            done();
            String summary = "";
            for (int id : new int[] {R.id.txt_flaggerRide, R.id.txt_streetRide, R.id.txt_petrol, R.id.txt_food, R.id.txt_rent,
                    R.id.txt_miscellaneous, R.id.txt_profit}) summary += text(sales, id) + "|";
            // Everything falls on today, so all three views give the same totals; profit is 37.50
            // in rides less 29.50 in expenses = 8.00.
            assertEquals("EUR 15.50|EUR 22.00|EUR 10.00|EUR 5.50|EUR 12.00|EUR 2.00|EUR 8.00|", summary);
            for (int r = 0; r < 6; r++) {
                sales.findViewById(rows[r]).performClick();
                Intent i = next(sales);
                // The two ride rows open sales lists, and the four expense rows open expense
                // lists, for the chosen view.
                assertEquals((r < 2 ? ".Sales" : ".Expense") + views[v] + "ListAct", i.getComponent().getShortClassName());
                Activity list = open(i);
                done();
                // The list's date heading matches the summary's, ignoring spaces.
                assertEquals(text(sales, R.id.date).replace(" ", ""), text(list, R.id.datedetails).replace(" ", ""));
                assertTrue(rows(list), rows(list).contains((v == 0 ? dayRow[r] : row[v]) + "EUR " + amounts[r] + "|"));
                if (v == 2) { // the month before holds nothing: its weeks show no totals
                    list.findViewById(R.id.backnavigation1).performClick();
                    done();
                    assertFalse(rows(list), rows(list).contains("EUR"));
                }
            }
        }
    }

    @Test
    @Config(shadows = Places.class)
    public void streetRideFromSuggestedPlacesGoesToTheDaysStreetRides() throws Exception {
        Activity ride = streetRide();
        AutoCompleteTextView pickup = ride.findViewById(R.id.auto_pickup), drop = ride.findViewById(R.id.auto_drop);

        // Each press of done with a field still missing gives the toast naming it, in the order
        // pickup, drop, distance, fare.
        assertEquals(ride.getString(R.string.ent_pkuploc), click(ride, R.id.doneBtn));
        suggestAndPick(pickup, "stephans");
        assertEquals("Stephansplatz 1, Vienna", pickup.getText().toString());
        assertEquals(ride.getString(R.string.ent_drploc), click(ride, R.id.doneBtn));
        drop.setText("Westbahnhof");
        assertEquals(ride.getString(R.string.ent_km), click(ride, R.id.doneBtn)); // typed, not picked: no distance
        suggestAndPick(drop, "Westbahnhof");
        // Picking both places from the suggestions fills the distance between them.
        assertEquals("2.86", text(ride, R.id.edt_distance));
        assertEquals(ride.getString(R.string.ent_fare), click(ride, R.id.doneBtn));
        type(ride, R.id.edt_fare, "20");
        type(ride, R.id.edt_tips, "2.5");
        // The total is fare plus tips: 20 + 2.5 = 22.50.
        assertEquals("22.50", text(ride, R.id.edt_total));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pick(ride, R.id.edt_date, yesterday);
        // The date field shows month-day-year followed by a space.
        assertEquals(fmt("M-d-yyyy ", yesterday), text(ride, R.id.edt_date));

        ride.findViewById(R.id.doneBtn).performClick();
        Activity list = open(next(ride));
        assertEquals("The street ride is saved", ShadowToast.getTextOfLatestToast());
        done();
        // Saving opens that day's street ride list with the title and date heading.
        assertEquals("Street Ride " + fmt("d MMMM yyyy, EEEE", yesterday), text(list, R.id.signup_title) + " " + text(list, R.id.datedetails));
        assertTrue(rows(list).contains("|Stephansplatz 1, Vienna|EUR 22.50|"));
        assertEquals("Westbahnhof, Vienna 2.86 20.00 2.50 22.50 " + fmt("yyyy-MM-dd", yesterday), fields(server.db().optJSONArray("street_rides")
                .optJSONObject(0), "drop_location", "distance", "fare", "tips", "amt", "travel_date").substring(0, 52));
    }

    @Test
    @Config(shadows = Places.class)
    public void streetRideOnAGermanPhoneWithATypedDropAndTheNetworkOffAtFirst() throws Exception {
        Activity ride = streetRide();
        AutoCompleteTextView drop = ride.findViewById(R.id.auto_drop);
        Locale.setDefault(Locale.GERMANY); // the phone in German: decimal commas
        suggestAndPick(ride.findViewById(R.id.auto_pickup), "stephans");
        suggestAndPick(drop, "Westbahnhof");
        // The distance keeps a decimal point even with the German default locale.
        assertEquals("2.86", text(ride, R.id.edt_distance));
        drop.append(" & Stadthalle"); // typed on: the worked-out distance stays
        type(ride, R.id.edt_fare, "20");
        ConnectivityManager cm = (ConnectivityManager) ride.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, done only shows the check-internet toast; after the network
        // comes back, the same press saves the ride.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(ride, R.id.doneBtn);
        done();
        assertEquals(ride.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(net);
        ride.findViewById(R.id.doneBtn).performClick();
        next(ride);
        // The stored drop is the typed text, and the distance stays the one worked out from the
        // picked place.
        assertEquals("Westbahnhof, Vienna & Stadthalle 2.86", fields(server.db().optJSONArray("street_rides").optJSONObject(0),
                "drop_location", "distance"));
    }

    /**
     * The phone's geocoder: on SDK 35 Robolectric's ShadowGeocoder answers only the listener form of a look-up by name,
     * which Geocoder's blocking form doesn't reach; this one finds known places by name.
     */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * The two addresses the shadowed geocoder can return, with their coordinates.
         */
        static final List<Address> known = List.of(place("Stephansplatz 1, Vienna", 48.2085, 16.3721),
                place("Westbahnhof, Vienna", 48.1967, 16.3378));

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : known) if (found.size() < max && a.getAddressLine(0).toLowerCase().contains(name.toLowerCase())) found.add(a);
            return found;
        }
    }

    static Address place(String line, double lat, double lng) {
        // The address holds only a first line and its coordinates.
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** Types into a place field and picks the first suggestion from its drop-down. */
    static void suggestAndPick(AutoCompleteTextView field, String typed) {
        // Setting the text starts the field's filtering; showDropDown then opens the suggestion
        // popup, and row 0 is clicked as the pick.
        field.setText(typed);
        field.showDropDown();
        ListView l = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
    }

    // ---- helpers shared by the manage-sales tests ----

    /** Anna's calendar (manage sales), reached from the home screen's menu. */
    static Activity calendar() throws Exception {
        FlaggerAct home = signIn("anna@example.test", "anna123");
        home.findViewById(R.id.manage_sales).performClick();
        return open(next(home));
    }

    /** Taps a day of the calendar's month grid; the screen it opens. */
    static Intent tapDay(Activity cal, Calendar day) throws InterruptedException {
        GridView grid = cal.findViewById(R.id.gridview);
        // dayString holds each grid cell's date as yyyy-MM-dd, so the index of the date is its
        // cell position.
        int pos = CalendarAdapter.dayString.indexOf(fmt("yyyy-MM-dd", day));
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        return next(cal);
    }

    /** Picks a day in the date dialog a field opens. */
    static void pick(Activity a, int field, Calendar day) {
        a.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the dialog's date, then confirms it and runs the main looper so the field shows the
        // chosen day.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The street ride screen, opened from the manage-sales calendar through the record screen. */
    private static Activity streetRide() throws Exception {
        Activity cal = calendar();
        // The calendar's cancel link opens the record screen, whose street ride entry opens the
        // form.
        cal.findViewById(R.id.cancelTxt).performClick();
        Activity record = open(next(cal));
        record.findViewById(R.id.txt_streetRide).performClick();
        return open(next(record));
    }

    /** Waits for the stand-in's answer to the request in progress. */
    static void done() throws InterruptedException {
        // The latest dialog is the progress dialog shown for the request, and it closes once the
        // server has answered.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String fmt(String pattern, Calendar c) {
        // Locale.US keeps month and day names in English even after a test changes the default
        // locale.
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /** Clicks a view; the toast it shows. */
    static String click(Activity a, int id) {
        // Resetting first makes the result null when the click shows no toast, instead of an older
        // toast.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String fields(JSONObject o, String... keys) {
        String s = "";
        // Missing keys add an empty string, so the values stay in the order of the keys.
        for (String k : keys) s += (s.isEmpty() ? "" : " ") + o.optString(k);
        return s;
    }

    /** The texts a view shows, its children's joined by "|". */
    static String shown(View v) {
        // Any TextView, buttons and edit fields included, adds its text and a "|"; other views add
        // their children's texts in order, depth first.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The rows a list screen shows, one a line. */
    static String rows(Activity a) {
        // Expense lists use exp_list, and the other list screens use expandableListView1.
        AdapterView<?> l = a.findViewById(a.findViewById(R.id.exp_list) != null ? R.id.exp_list : R.id.expandableListView1);
        StringBuilder b = new StringBuilder();
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
            b.append(shown(l.getAdapter().getView(i, null, l))).append('\n');
        return b.toString();
    }

    /** A request to the stand-in as a phone sends it: what the driver's other jobs keep. */
    static void api(String query) throws Exception {
        // Sends the query as a GET to the app's base path and reads the whole reply, so the call
        // returns only after the server has answered.
        try (InputStream in = new URL(CommonData.BasePath + query).openStream()) {
            in.readAllBytes();
        }
    }
}
