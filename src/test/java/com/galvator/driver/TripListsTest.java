/*
 * Tests the upcoming, trip history and cancelled-trip screens against the local company server.
 * Trips are set up by sending the same API queries the app sends, through api, accept and
 * completedTrip, or through the server's own helpers, before Anna signs in and opens a screen from
 * the home menu. History tests drive the month calendar by tapping cells found through
 * CalendarAdapter.dayString and read list rows built straight from the adapters. A test content
 * provider gives the phone calendar one event today, so the history calendar has something to
 * mark.
 */
package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvator.driver.adapter.CalendarAdapter;
import com.galvator.driver.utils.SessionSave;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Upcoming trips, trip history (calendar, day and month lists, trip details) and cancelled trips. */
public class TripListsTest extends AppTest {

    /** A request to the stand-in as the app sends it. */
    private JSONObject api(String query) throws Exception {
        // Spaces become %20 so that pickup times such as "yyyy-MM-dd HH:mm:ss" still make a valid
        // URL; the reply must be a JSON object.
        try (InputStream in = new URL(server.basePath() + query.replace(" ", "%20")).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void accept(String trip) throws Exception {
        // driver_reply=A accepts the trip for driver 1 in taxi 11.
        api("type=driver_reply&pass_logid=" + trip + "&driver_id=1&taxi_id=11&company_id=1&driver_reply=A&field=&flag=0");
    }

    /** A trip of Anna's booked for pickupTime, accepted and driven to its end the way OngoingAct does it. */
    private String completedTrip(String pickupTime) throws Exception {
        // book_trip answers with the new trip's id, which every later step uses.
        String trip = api("type=book_trip&driver_id=1&bookedby=1&pickup_time=" + pickupTime).getString("trip_id");
        accept(trip);
        api("type=driver_arrived&trip_id=" + trip);
        api("type=driver_status_update&driver_id=1&latitude=&longitude=&status=A&trip_id=" + trip);
        // The trip goes through arrival and the passenger-on-board status before being completed;
        // completion must answer status 4.
        assertEquals(4, api("type=complete_trip&trip_id=" + trip + "&drop_latitude=48.1967&drop_longitude=16.3378"
                + "&drop_location=Westbahnhof&distance=4&actual_distance=&waiting_hour=0").getInt("status"));
        return trip;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searching from the decor view finds views anywhere in the window.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static int cell(LocalDate day) {
        // dayString holds the grid's days as ISO strings, so the index of a day is its cell;
        // indexOf gives -1 for a day not on the grid.
        return CalendarAdapter.dayString.indexOf(day.toString());
    }

    private static void tap(Activity history, LocalDate day) {
        AdapterView<?> grid = history.findViewById(R.id.gridview);
        // A view for the cell is built from the adapter and passed with the cell index as both
        // position and id.
        grid.performItemClick(grid.getAdapter().getView(cell(day), null, grid), cell(day), cell(day));
    }

    /** The phone's calendar with one event today (the trip history calendar marks the phone's events). */
    public static class PhoneCalendar extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri, selection or order, returns the same single row: an
            // event titled "Shift meeting" that starts now.
            MatrixCursor events = new MatrixCursor(new String[] { "title", "dtstart" });
            events.addRow(new Object[] { "Shift meeting", System.currentTimeMillis() });
            return events;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static View row(ListView list, int position) {
        // A fresh row view is built from the adapter, with no view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void upcomingTripOpensItsDetails() throws Exception {
        FlaggerAct home = signIn("anna@example.test", "anna123");
        String trip = server.bookTrip("1", 2, "", 3, "0");
        accept(trip);
        // Six more accepted bookings make seven upcoming trips in total.
        for (int n = 0; n < 6; n++) accept(server.bookTrip("1", 2));
        JSONObject t = server.trip(trip);
        home.findViewById(R.id.upcoming).performClick();
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(UpcomingtripAct.class, next(home)).setup();
        Activity upcoming = shown.get();
        ListView list = upcoming.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // The first page holds five trips.
        assertEquals(5, list.getAdapter().getCount());
        shown.pause().resume(); // each return to the list fetches the next page of 5
        waitFor(() -> list.getAdapter().getCount() > 5);
        // The second page adds the remaining two, giving seven.
        assertEquals(7, list.getAdapter().getCount());
        View row = row(list, 0);
        // The list shows the passenger name as stored; the details screen below capitalises its
        // first letter.
        assertEquals("maria lang", text(row, R.id.passnameTxt));
        assertEquals(t.getString("pickup_location"), text(row, R.id.passpickupTxt));
        assertEquals(t.getString("drop_location"), text(row, R.id.passdropTxt));
        assertEquals(t.getString("pickup_time"), text(row, R.id.passtimeTxt));

        shadowOf(list).performItemClick(0);
        Activity details = open(next(upcoming));
        // The details come from a get_trip_detail request for the tapped trip.
        assertEquals(trip, server.requests("get_trip_detail").get(0).getString("trip_id"));
        // The server's pickup time is a date and a time separated by a space, which the details
        // screen shows in two fields.
        String[] when = t.getString("pickup_time").split(" ");
        assertEquals("Maria lang", text(details, R.id.passnameTxt));
        assertEquals(t.getString("pickup_location"), text(details, R.id.pickuplocTxt));
        assertEquals(t.getString("drop_location"), text(details, R.id.droplocTxt));
        assertEquals(when[0], text(details, R.id.pickupdateTxt));
        assertEquals(when[1], text(details, R.id.pickuptimeTxt));
        assertEquals("3", text(details, R.id.noofpassTxt));
    }

    @Test
    public void upcomingShowsTheServersMessageWithoutTripsAndNoDetailsDuringATrip() throws Exception {
        FlaggerAct home = signIn("anna@example.test", "anna123");
        home.findViewById(R.id.upcoming).performClick();
        Activity empty = open(next(home));
        waitFor(() -> empty.findViewById(R.id.nodataTxt).getVisibility() == View.VISIBLE);
        // With no accepted trips the screen shows the server's message instead of a list.
        assertEquals("No upcoming trips", text(empty, R.id.nodataTxt));

        accept(server.bookTrip("1", 2));
        accept(server.bookTrip("1", 1));
        home.findViewById(R.id.upcoming).performClick();
        Activity upcoming = open(next(home));
        ListView list = upcoming.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // Tapping a trip while one is in progress only toasts and starts no screen.
        assertEquals(upcoming.getString(R.string.you_are_in_trip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(upcoming).getNextStartedActivity());
        assertEquals("", SessionSave.getSession("trip_id", upcoming)); // the later trip doesn't become the current one
    }

    @Test
    public void tripHistoryListsTheDaysTripsAndOpensATrip() throws Exception {
        String trip = completedTrip(LocalDate.now() + " 12:30:00"); // the server's 24-hour time: 12:30 PM
        JSONObject t = server.trip(trip);
        FlaggerAct home = signIn("anna@example.test", "anna123");
        home.findViewById(R.id.driver_history).performClick();
        Activity history = open(next(home));
        ListView list = history.findViewById(R.id.summarylist);
        // Today's button hides the calendar and lists today's completed trips.
        history.findViewById(R.id.todayBtn).performClick();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, history.findViewById(R.id.calendarlay).getVisibility());
        View row = row(list, 0);
        // The server's time is parsed as ISO and shown on a 12-hour clock with seconds fixed at 00
        // and US AM/PM, so 12:30:00 becomes "12:30:00 PM".
        String time = LocalDateTime.parse(t.getString("pickup_time").replace(' ', 'T')).format(DateTimeFormatter.ofPattern("hh:mm:00 a", Locale.US));
        assertEquals(time, text(row, R.id.timeTxt));
        assertEquals(t.getString("pickup_location"), text(row, R.id.placeTxt));
        assertEquals("EUR " + t.getString("fare"), text(row, R.id.amountTxt));

        list.performItemClick(row, 0, 0);
        Activity details = open(next(history));
        waitFor(() -> !text(details, R.id.jobref).isEmpty());
        assertEquals("Anna Berger", text(details, R.id.drivernameTxt));
        assertEquals("W-1234-T", text(details, R.id.taxinoTxt));
        assertEquals("JOB-" + trip, text(details, R.id.jobref));
        assertEquals("Cash", text(details, R.id.payment));
        assertEquals(t.getString("pickup_location"), text(details, R.id.place));
        // The details screen writes the amount with no space after EUR, unlike the list row.
        assertEquals("EUR" + t.getString("fare"), text(details, R.id.amount));
        // The row and the details screen must show the same date text.
        assertEquals(text(row, R.id.dateTxt), text(details, R.id.dateTxt));
        assertEquals(time, text(details, R.id.time));
    }

    @Test
    public void tripHistoryPagesMonthsAndRefusesFutureDays() throws Exception {
        // last is the first day of the previous month; if today is 15 March, last is 1 February.
        LocalDate today = LocalDate.now(), last = today.minusMonths(1).withDayOfMonth(1);
        completedTrip(last + " 09:30:00");
        // Registers the test provider under the phone calendar's authority, so the history screen
        // reads its event.
        Robolectric.buildContentProvider(PhoneCalendar.class).create("com.android.calendar");
        FlaggerAct home = signIn("anna@example.test", "anna123");
        home.findViewById(R.id.driver_history).performClick();
        Activity history = open(next(home));
        DateTimeFormatter title = DateTimeFormatter.ofPattern("MMMM-yyyy", Locale.US);
        ListView list = history.findViewById(R.id.summarylist);
        TextView nodata = history.findViewById(R.id.nodataTxt);
        AdapterView<?> grid = history.findViewById(R.id.gridview);

        history.findViewById(R.id.summaryBtn).performClick();
        // The current month has no completed trip, because the only one is in the previous month.
        waitFor(() -> nodata.getVisibility() == View.VISIBLE);
        assertEquals("You have no completed trips in this month", nodata.getText().toString());
        history.findViewById(R.id.previous1).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(title.format(last), text(history, R.id.title_month1));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Stephansplatz 1, Vienna", text(row(list, 0), R.id.placeTxt));
        history.findViewById(R.id.next1).performClick();
        // Moving back to the current month hides the list again.
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(title.format(today), text(history, R.id.title_month1));

        history.findViewById(R.id.backup).performClick();
        waitFor(() -> history.findViewById(R.id.calendarlay).getVisibility() == View.VISIBLE);
        history.findViewById(R.id.next).performClick();
        assertEquals(title.format(today.plusMonths(1)), text(history, R.id.title_month));
        // The 15th of next month is a future day, so tapping it only toasts.
        tap(history, today.plusMonths(1).withDayOfMonth(15));
        assertEquals(history.getString(R.string.date_greater_current_date), ShadowToast.getTextOfLatestToast());
        history.findViewById(R.id.summaryBtn).performClick();
        // Asking for a future month's summary adds one more toast instead of loading anything,
        // taking the count from 1 to 2.
        assertEquals(2, ShadowToast.shownToastCount());
        history.findViewById(R.id.previous).performClick();
        assertEquals(title.format(today), text(history, R.id.title_month));
        tap(history, today);
        // The third toast is the reply for today, which has no completed trip.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("You have no completed trips on this day", ShadowToast.getTextOfLatestToast());
        // The day's phone calendar events are listed under the grid; the first is the provider's
        // event.
        assertEquals("Shift meeting", ((TextView) ((LinearLayout) history.findViewById(R.id.text)).getChildAt(0)).getText());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(cell(today), null, grid).findViewById(R.id.calendar_mark).getVisibility());
        // Any cell other than today's will do, since the provider's only event is today.
        int other = cell(today) == 0 ? 1 : 0;
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(other, null, grid).findViewById(R.id.calendar_mark).getVisibility());
        // The day request sends the date in ISO form.
        assertEquals(today.toString(), server.requests("driver_completed_journey_datewise").get(0).getString("date"));
        history.findViewById(R.id.previous).performClick();
        // Summary now asks for the previous month, which holds the completed trip.
        history.findViewById(R.id.summaryBtn).performClick(); // an earlier month's summary
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("Stephansplatz 1, Vienna", text(row(list, 0), R.id.placeTxt));
    }

    @Test
    public void cancelledTripsListThePassengersCancellationsOrSayNone() throws Exception {
        String trip = server.bookTrip("1", 1);
        accept(trip);
        server.passengerCancel(trip);
        JSONObject t = server.trip(trip);
        FlaggerAct home = signIn("anna@example.test", "anna123");
        home.findViewById(R.id.pendingtrip).performClick();
        Activity cancelled = open(next(home));
        LinearLayout rows = cancelled.findViewById(R.id.bookinglist);
        waitFor(() -> rows.getChildCount() > 0);
        // Only the trip the passenger cancelled is listed.
        assertEquals(1, rows.getChildCount());
        assertEquals("maria lang", text(rows, R.id.Pass_name));
        assertEquals(t.getString("pickup_location"), text(rows, R.id.picklocTxt));
        assertEquals(t.getString("drop_location"), text(rows, R.id.droplocTxt));
        assertEquals(t.getString("pickup_time"), text(rows, R.id.picktimeTxt));

        // A second driver with no cancellations gets the screen's empty text instead of a list.
        FlaggerAct bernd = signIn("bernd@example.test", "bernd123");
        bernd.findViewById(R.id.pendingtrip).performClick();
        Activity none = open(next(bernd));
        waitFor(() -> none.findViewById(R.id.nodataTxt).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.canceltrip), text(none, R.id.nodataTxt));
    }
}
