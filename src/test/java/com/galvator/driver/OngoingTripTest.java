package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvator.driver.service.LocationUpdateCopy;
import com.galvator.driver.service.TimerRun;
import com.galvator.driver.utils.SessionSave;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** A trip from pickup to fare: the trip screen, the waiting timer, the fare screen and the ongoing list. */
public class OngoingTripTest extends AppTest {

    /**
     * Home screen from the sign-in; accepted() reuses it for a second trip in the same test, and
     * list() opens the ongoing-trips list from it.
     */
    private FlaggerAct home;
    /**
     * Id of the trip most recently booked by accepted(); assertions look it up again with
     * server.trip(trip).
     */
    private String trip;
    /**
     * Controller of the ongoing-trips list, kept so a test can pause and resume it to make the
     * list reload.
     */
    private ActivityController<OngoingtripAct> listed;
    /**
     * Controller of the trip screen opened by accepted(); waitWith pauses and resumes it to turn
     * the screen off and on.
     */
    private ActivityController<OngoingAct> shown;

    @Test
    public void tripFromPickupToFare() throws Exception {
        OngoingAct act = accepted("0");
        assertEquals("Maria lang", text(act, R.id.passnameTxt));
        assertEquals("06649998887", text(act, R.id.phoneTxt));
        assertEquals("Pickup location : Stephansplatz 1, Vienna", text(act, R.id.currentlocTxt));
        assertEquals("Drop location : Westbahnhof, Vienna", text(act, R.id.droplocTxt));
        // The approximate fare shows as two views, a label and a value, so they are joined before
        // comparing.
        assertEquals("Approx. fare: EUR " + server.trip(trip).getString("approx_fare"),
                text(act, R.id.tv_st_approxifare) + text(act, R.id.tv_va_approxifare));
        GoogleMap map = ((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Three markers: the driver at the planted fix, the pickup and the drop.
        waitFor(() -> map.getMarkers().size() == 3);
        // Runs main-looper work due within the next two seconds before the marker positions are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The order is driver (the fix planted in accepted), pickup, then drop.
        assertEquals("[lat/lng: (48.2082,16.3738), lat/lng: (48.2085,16.3721), lat/lng: (48.1967,16.3378)]",
                map.getMarkers().stream().map(m -> m.getPosition()).toList().toString());
        // The route line runs only from pickup to drop, without the driver's position.
        assertEquals("[lat/lng: (48.2085,16.3721), lat/lng: (48.1967,16.3378)]", map.getPolylines().get(0).getPoints().toString());

        // Going on board moves the trip on the server to travel status 3.
        press(act, R.string.pass_onboard);
        assertEquals("3", server.trip(trip).getString("travel_status"));
        press(act, R.string.arvd_destination);
        assertEquals("A", SessionSave.getSession("status", act));
        assertEquals(View.VISIBLE, act.findViewById(R.id.timerlayout).getVisibility());
        // The first status update sent at the destination carries status A and the driver's
        // latitude, and the server's travel status reads 2 by then.
        JSONObject board = server.requests("driver_status_update").get(0);
        assertEquals("A 48.2082 2", board.getString("status") + " " + board.getString("latitude") + " "
                + server.trip(trip).getString("travel_status"));

        // 3630 seconds is 1 h 0 min 30 s, shown as 01:00:30.
        waitWith(act, 3630, false);
        assertEquals("01:00:30", text(act, R.id.cancelTxt));
        // A second wait of 1815 seconds adds to the first: 3630 + 1815 = 5445 s = 01:30:45, and
        // the total holds while the screen goes off and on.
        waitWith(act, 1815, true);
        assertEquals("01:30:45", text(act, R.id.cancelTxt));

        act.findViewById(R.id.butt_onboard).performClick();
        // Completing the trip starts the fare screen, which is then opened from that intent.
        Activity fare = open(next(act));
        JSONObject done = server.requests("complete_trip").get(0);
        // The drop is the planted fix, distance stays 0.0 because the driver never moved, and 5445
        // seconds of waiting arrive as 1.5 hours.
        assertEquals("48.2082 16.3738 0.0 1.5", done.getString("drop_latitude") + " " + done.getString("drop_longitude") + " "
                + done.getString("distance") + " " + done.getString("waiting_hour"));
        String lines = text(fare, R.id.fareTxt);
        // 3.50 base + 0.00 distance + 36.00 waiting (1.50 h at 24.00 an hour) gives the 39.50
        // fare.
        assertTrue(lines, lines.contains("Waiting hours: 1.50\nBase fare: EUR 3.50\nDistance fare: EUR 0.00\nWaiting fare: EUR 36.00\nFare: EUR 39.50"));
        assertTrue(lines, lines.endsWith("Your credit: EUR 76.05"));
        // The credit on the fare screen matches the balance the server now holds for driver 3.
        assertEquals("76.05", server.driver("3").getString("account_balance"));

        fare.findViewById(R.id.okbtn).performClick();
        assertEquals(FlaggerAct.class.getName(), next(fare).getComponent().getClassName());
        // The joined text equals "F" only if the stored trip id is empty, so the driver is free
        // and no trip is kept.
        assertEquals("F", SessionSave.getSession("status", fare) + SessionSave.getSession("trip_id", fare));
        assertEquals("F", server.driver("3").getString("status"));
    }

    @Test
    public void arrivingAtATripThePassengerCancelledSendsTheDriverHome() throws Exception {
        OngoingAct act = accepted("0");
        ListView rows = list();
        Object held = rows.getAdapter();
        server.passengerCancel(trip);
        // pause/resume makes the list fetch again; the resume hands it a new adapter.
        listed.pause().resume(); // back on the list: the server has no ongoing trip now, the list keeps the one it showed
        waitFor(() -> rows.getAdapter() != held);
        // Row 0 is still the cancelled trip, which opens the trip screen.
        rows.performItemClick(null, 0, 0);
        assertEquals(OngoingAct.class.getName(), next(act(rows)).getComponent().getClassName());
        // Pressing arrived on a trip the passenger cancelled leads home with a toast instead of
        // moving the trip on.
        act.findViewById(R.id.butt_onboard).performClick();
        assertEquals(FlaggerAct.class.getName(), next(act).getComponent().getClassName());
        assertEquals("This trip was cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("F", SessionSave.getSession("status", act) + SessionSave.getSession("trip_id", act));
    }

    @Test
    public void completingATripTheOfficeClearedFreesTheDriver() throws Exception {
        OngoingAct act = accepted("0");
        press(act, R.string.pass_onboard);
        press(act, R.string.arvd_destination);
        // The server clears the trip behind the app's back, after arrival at the destination.
        server.officeClearTrip("3");
        // Completing a cleared trip goes straight home, skipping the fare screen.
        act.findViewById(R.id.butt_onboard).performClick();
        assertEquals(FlaggerAct.class.getName(), next(act).getComponent().getClassName());
        assertEquals("0.0", server.requests("complete_trip").get(0).getString("waiting_hour")); // no wait: no hours
        assertEquals("F", SessionSave.getSession("status", act) + SessionSave.getSession("trip_id", act));
        // The driver's second status update, sent after the completion, reports the driver free
        // (F).
        waitFor(() -> server.requests("driver_status_update").size() == 2);
        assertEquals("F", server.requests("driver_status_update").get(1).getString("status"));
    }

    @Test
    public void cancelBeforeOnBoardFreesTheDriverNotOnceOnBoard() throws Exception {
        OngoingAct act = accepted("20");
        // A fixed price of 20 replaces the approximate fare with a fixed fare line.
        assertEquals("Fixed fare: EUR 20.00", text(act, R.id.tv_st_approxifare) + text(act, R.id.tv_va_approxifare));
        // Before going on board, the cancel link frees the driver; the server marks the trip
        // status 4, cancelled by the driver.
        act.findViewById(R.id.TripcancelTxt).performClick();
        assertEquals(FlaggerAct.class.getName(), next(act).getComponent().getClassName());
        assertEquals("The trip is cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("F", SessionSave.getSession("status", act) + SessionSave.getSession("trip_id", act));
        assertEquals("4 driver F", server.trip(trip).getString("travel_status") + " " + server.trip(trip).getString("cancelled_by")
                + " " + server.driver("3").getString("status"));

        // A second trip in the same test; accepted() skips the sign-in because home is already
        // set.
        act = accepted("0");
        press(act, R.string.pass_onboard);
        press(act, R.string.arvd_destination);
        // Once the driver has arrived at the destination, the cancel link is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.TripcancelTxt).getVisibility());
        server.trip(trip).put("passenger_name", " "); // a passenger who gave no name
        server.trip(server.bookTrip("3", 1)).put("travel_status", "9").put("drop_location", ""); // and a trip without a drop
        ListView rows = list(); // back on the trip screen through the ongoing list, the link shows again
        // Row 0 is built fresh (no view to reuse) and shows the fare block.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_approxifare).getVisibility());
        row = rows.getAdapter().getView(1, row, rows); // the row reused for the trip without a drop: no fare
        assertEquals(View.GONE, row.findViewById(R.id.layout_approxifare).getVisibility());
        // Reopening the trip from the list shows the cancel link again, but it now only warns with
        // a toast.
        rows.performItemClick(null, 0, 0);
        Activity again = open(next(act(rows)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.TripcancelTxt).getVisibility());
        int toasts = ShadowToast.shownToastCount();
        again.findViewById(R.id.TripcancelTxt).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("You are in a trip", ShadowToast.getTextOfLatestToast());
        // Checks the number of driver_reply requests the server has seen across both trips in this
        // test.
        assertEquals(3, server.requests("driver_reply").size());
    }

    @Test
    public void callsThePassengerAndNavigatesToPickupThenDrop() throws Exception {
        OngoingAct act = accepted("0");
        // Tapping the phone number starts a direct call to the passenger.
        act.findViewById(R.id.phoneTxt).performClick();
        Intent call = next(act);
        assertEquals(Intent.ACTION_CALL + " tel:06649998887", call.getAction() + " " + call.getData());
        // Before boarding, navigation runs from the driver's fix to the pickup; after boarding, it
        // runs to the drop.
        act.findViewById(R.id.butt_navigator).performClick();
        assertEquals("http://maps.google.com/maps?saddr=48.2082,16.3738&daddr=48.2085,16.3721", next(act).getDataString());
        press(act, R.string.pass_onboard);
        act.findViewById(R.id.butt_navigator).performClick();
        assertEquals("http://maps.google.com/maps?saddr=48.2082,16.3738&daddr=48.1967,16.3378", next(act).getDataString());
    }

    @Test
    public void ongoingListOpensATripAndTheFareOfAFinishedOne() throws Exception {
        accepted("0");
        ListView rows = list(), back = rows;
        Object shown = rows.getAdapter();
        listed.pause().resume(); // back on the list from a screen it opened: the trips once, no empty rows
        waitFor(() -> back.getAdapter() != shown);
        assertEquals(1, rows.getAdapter().getCount());
        // The list row shows the passenger name in lower case, while the trip screen keeps the
        // original case.
        assertEquals("maria lang", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.passnameTxt)).getText().toString());
        rows.performItemClick(null, 0, 0);
        OngoingAct act = (OngoingAct) open(next(act(rows)));
        waitFor(() -> text(act, R.id.butt_onboard).equals(act.getString(R.string.ive_arrived)));
        assertEquals("Maria lang", text(act, R.id.passnameTxt));
        press(act, R.string.pass_onboard);
        press(act, R.string.arvd_destination);
        act.findViewById(R.id.butt_onboard).performClick();
        next(act); // the fare screen is never seen: the app was closed

        // With the finished trip's fare never shown, its row now opens the fare screen marked
        // "pending" instead of the trip screen.
        rows = list();
        rows.performItemClick(null, 0, 0);
        Intent pending = next(act(rows));
        assertEquals(FarecalcAct.class.getName() + " pending", pending.getComponent().getClassName() + " " + pending.getStringExtra("from"));
        Activity fare = open(pending);
        waitFor(() -> text(fare, R.id.fareTxt).length() > 0);
        // With no distance or waiting, the fare is the 3.50 base; the company share is 10 % of it
        // (0.35).
        assertTrue(text(fare, R.id.fareTxt), text(fare, R.id.fareTxt).contains("Fare: EUR 3.50\nCompany share: EUR 0.35\nYour credit: EUR 79.65"));
        // Opening the pending fare sends a second complete_trip request for the same trip.
        assertEquals(trip, server.requests("complete_trip").get(1).getString("trip_id"));
    }

    @Test
    public void theLocationPollSendsEachPointOfTheTripOnce() throws Exception {
        OngoingAct act = accepted("0");
        press(act, R.string.pass_onboard);
        press(act, R.string.arvd_destination);
        // Location history requests counted before the poll starts, so the wait below sees a new
        // one.
        int polls = server.requests("driver_location_history").size();
        ServiceController<LocationUpdateCopy> service = Robolectric.buildService(LocationUpdateCopy.class).create().startCommand(0, 1);
        LocationUpdateCopy poll = service.get();
        waitFor(() -> server.requests("driver_location_history").size() > polls);
        // A status update sent before any new fix.
        poll.DriverStatusUpdate("3", "A", "");
        for (double lat : new double[] {48.201, 48.202, 48.203}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(16.35);
            fix.setSpeed(10);
            fix.setAccuracy(5);
            // Each fix is followed by a status update, so each point could be sent at each update;
            // the path must hold it once.
            poll.onLocationChanged(fix);
            poll.DriverStatusUpdate("3", "A", "");
        }
        service.destroy();
        String path = server.trip(trip).getString("path");
        // Earlier points are cut off at the first new one; the three fixes must follow in order,
        // each ending with "|".
        assertEquals("48.201,16.35|48.202,16.35|48.203,16.35|", path.substring(path.indexOf("48.201")));
    }

    /** Clara (on shift) signs in once; a passenger books, her location poll offers the trip and she accepts it. */
    private OngoingAct accepted(String fixedprice) throws Exception {
        // Signs in only on the first call within a test; JUnit gives each test a new instance, so
        // home starts out null.
        if (home == null)
            home = signIn("clara@example.test", "clara123");
        // The last argument is the fixed price: "0" for an ordinary trip, "20" for a fixed fare.
        trip = server.bookTrip("3", 1, "", 1, fixedprice);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2082);
        here.setLongitude(16.3738);
        // The planted last-known fix becomes the driver's position, used by the poll, the markers
        // and the navigation start.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Only created, not started: waiting for the offer screen shows that creating the service
        // is enough for it to poll and offer the trip.
        ServiceController<LocationUpdateCopy> poll = Robolectric.buildService(LocationUpdateCopy.class).create();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // Destroyed as soon as the offer shows, so it sends nothing further while the test runs.
        poll.destroy();
        // getNextStartedActivity takes the offer intent off the queue, unlike the peek above.
        Activity offer = open(shadowOf(app()).getNextStartedActivity());
        offer.findViewById(R.id.butt_accept).performClick();
        // setup() runs the trip screen's lifecycle through to resumed; its controller is kept in
        // shown.
        shown = Robolectric.buildActivity(OngoingAct.class, next(offer)).setup();
        OngoingAct act = shown.get();
        waitFor(() -> text(act, R.id.butt_onboard).equals(act.getString(R.string.ive_arrived)));
        return act;
    }

    /** Presses the trip button and waits for the stand-in's answer to relabel it. */
    private static void press(OngoingAct act, int then) throws InterruptedException {
        act.findViewById(R.id.butt_onboard).performClick();
        // `then` is the string the button must show once the server has answered the press.
        waitFor(() -> text(act, R.id.butt_onboard).equals(act.getString(then)));
    }

    /** Start waiting, the timer service runs for the given seconds (the screen off and on meanwhile, if asked), stop waiting. */
    private void waitWith(OngoingAct act, long seconds, boolean offAndOn) {
        act.findViewById(R.id.timerlayout).performClick();
        // Robolectric only records the start request, so the service is built and started by hand
        // below.
        assertTrue(requested(false, TimerRun.class));
        ServiceController<TimerRun> timer = Robolectric.buildService(TimerRun.class).create().startCommand(0, 1);
        assertEquals(act.getString(R.string.stop_waiting), text(act, R.id.waitingTxt));
        // Advancing by the seconds minus one, then one more, lets the label update twice, so the
        // final tick shows the full time.
        for (long s : new long[] {seconds - 1, 1}) { // the label shows the time of the second before
            ShadowSystemClock.advanceBy(Duration.ofSeconds(s));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pausing and resuming the trip screen stands for the screen going off and on; the label
        // must still read stop waiting.
        if (offAndOn)
            shown.pause().resume();
        assertEquals(act.getString(R.string.stop_waiting), text(act, R.id.waitingTxt));
        act.findViewById(R.id.timerlayout).performClick();
        assertTrue(requested(true, TimerRun.class));
        // The recorded stop request does not end the service on its own, so it is destroyed by
        // hand.
        timer.destroy();
        assertEquals(act.getString(R.string.start_waiting), text(act, R.id.waitingTxt));
    }

    /** Whether the app asked to start (or stop) the service. */
    private static boolean requested(boolean stop, Class<?> service) {
        ShadowApplication a = shadowOf(app());
        // Drains the recorded start or stop queue up to the first match; every intent it reads,
        // matching or not, is gone for later calls.
        for (Intent i; (i = stop ? a.getNextStoppedService() : a.getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(service.getName()))
                return true;
        return false;
    }

    /** The home screen's "ongoing trips" opens the list, waited for until it shows the trips. */
    private ListView list() throws Exception {
        home.findViewById(R.id.ongoingtrip).performClick();
        // The list is built from the intent the home screen started, and its controller is kept in
        // listed.
        listed = Robolectric.buildActivity(OngoingtripAct.class, next(home)).setup();
        ListView rows = listed.get().findViewById(R.id.list);
        // The adapter is set only once the server's list has arrived.
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    private static Activity act(View v) {
        return (Activity) v.getContext();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
