/*
 * Drives the driver app end to end against the server. Signing in and going online starts
 * LocationUpdateCopy, whose poll posts the driver's position and receives the server's pushes as
 * screens to open. Each test sets up its state through onShift or onTrip. Then poll runs one
 * instance of the service just long enough for its first poll to start a screen. The test opens
 * that screen, taps it, and checks the session, the recorded requests and the server's records.
 */
package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.galvator.driver.service.LocationUpdateCopy;
import com.galvator.driver.utils.SessionSave;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.TimeUnit;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Trip requests and the server's pushes, both reaching the driver through the 10-second location poll. */
public class TripRequestTest extends AppTest {

    /**
     * The first poll goes out as soon as the service starts. The second comes only after a fix has
     * been simulated and the poll interval has run, which the check that more than 8 seconds
     * passed pins down. The loop gives waitFor up to three tries for that second poll.
     */
    @Test
    public void locationPollPostsThePositionOtherDriversSee() throws Exception {
        Intent service = onShift();
        ServiceController<LocationUpdateCopy> poll = Robolectric.buildService(LocationUpdateCopy.class, service).create().startCommand(0, 1);
        try {
            waitFor(() -> polls().size() == 1);
            // Runs the main-thread tasks queued so far before the location fix is simulated.
            ShadowLooper.idleMainLooper();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.2010);
            fix.setLongitude(16.3650);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            long start = System.currentTimeMillis();
            for (int i = 0; i < 3 && polls().size() < 2; i++) waitFor(() -> polls().size() == 2);
            assertTrue(System.currentTimeMillis() - start > 8000);
        } finally {
            // Destroyed in finally so the poll stops even when an assertion above fails, and no
            // later poll adds to the requests checked below.
            poll.destroy();
        }
        // The second poll carries the simulated fix: 48.2010 and 16.3650 are posted as
        // "48.201,16.365|", without trailing zeros and with a pipe after the pair. Status F and an
        // empty trip_id go with a driver online and without a trip.
        JSONObject sent = polls().get(1);
        assertEquals("1", sent.getString("driver_id"));
        assertEquals("F", sent.getString("status"));
        assertEquals("", sent.getString("trip_id"));
        assertEquals("48.201,16.365|", sent.getString("locations"));

        // A second driver's map shows the posted positions, and the first driver's marker must sit
        // exactly at the fix sent above.
        signIn("clara@example.test", "clara123");
        OtherDriverList map = Robolectric.buildActivity(OtherDriverList.class).setup().get();
        List<Marker> markers = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
        // The markers are placed after the screen has loaded, hence the wait until three are
        // there.
        waitFor(() -> markers.size() == 3);
        Marker anna = markers.stream().filter(m -> m.getTitle().startsWith("Anna")).findFirst().get();
        assertEquals(48.201, anna.getPosition().latitude, 1e-9);
        assertEquals(16.365, anna.getPosition().longitude, 1e-9);
    }

    @Test
    public void tripRequestForNowAcceptedOpensTheOngoingTrip() throws Exception {
        // Here bookTrip is given notes, a passenger count of 2 and a price of 25, so the offer
        // shows all three optional rows, the price as " EUR 25.00" with two decimals.
        Intent service = onShift();
        String trip = server.bookTrip("1", 1, "Ring twice", 2, "25");
        Intent request = poll(service);
        assertEquals(NotificationAct.class.getName(), request.getComponent().getClassName());
        Activity offer = open(request);
        assertEquals("Maria lang", text(offer, R.id.pass_name));
        assertEquals("Stephansplatz 1, Vienna", text(offer, R.id.pickup_loc));
        assertEquals("Westbahnhof, Vienna", text(offer, R.id.drop_loc));
        assertTrue(text(offer, R.id.distanceaway).matches("\\(\\d+\\.\\d\\d KM Away\\)"));
        assertEquals("Notes: Ring twice", text(offer, R.id.notes));
        assertEquals("2 PPL", text(offer, R.id.passengerno));
        assertEquals(" EUR 25.00", text(offer, R.id.fixedprice));
        for (int id : new int[] {R.id.noteslayout, R.id.passengernolayout, R.id.fixedpricelayout})
            assertEquals(View.VISIBLE, offer.findViewById(id).getVisibility());
        // The countdown is read before the clock moves. After five seconds of main-looper time the
        // remaining text is five lower, so for example 30 becomes "25 seconds left".
        int left = Integer.parseInt(text(offer, R.id.secTxt));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(left > 25 && left <= 31);
        assertEquals((left - 5) + " seconds left", text(offer, R.id.rmnTimeTxt));

        // Accepting answers the push with driver_reply A and switches the driver to status B in
        // the session and on the server. The trip id is kept in the session.
        offer.findViewById(R.id.butt_accept).performClick();
        assertEquals(OngoingAct.class.getName(), next(offer).getComponent().getClassName());
        assertEquals("A", server.requests("driver_reply").get(0).getString("driver_reply"));
        assertEquals("B", SessionSave.getSession("status", offer));
        assertEquals(trip, SessionSave.getSession("trip_id", offer));
        assertEquals("B", server.driver("1").getString("status"));
    }

    @Test
    public void tripRequestForLaterAcceptedOpensUpcomingTrips() throws Exception {
        signIn("clara@example.test", "clara123"); // on shift already: signing in starts the location poll
        Intent service = startedService();
        // Booked without notes or price, so those rows are hidden. Accepting this offer opens
        // UpcomingtripAct, leaves the driver at status F and moves the trip to travel_status 9.
        String trip = server.bookTrip("3", 2);
        Activity offer = open(poll(service));
        for (int id : new int[] {R.id.noteslayout, R.id.fixedpricelayout})
            assertEquals(View.GONE, offer.findViewById(id).getVisibility());
        offer.findViewById(R.id.butt_accept).performClick();
        assertEquals(UpcomingtripAct.class.getName(), next(offer).getComponent().getClassName());
        assertEquals("F", SessionSave.getSession("status", offer));
        assertEquals("9", server.trip(trip).getString("travel_status"));
    }

    @Test
    public void requestWithoutNotesCanStillBeAccepted() throws Exception {
        Intent service = onShift();
        server.bookTrip("1", 1);
        Intent request = poll(service);
        // The push travels as a JSON string in the "message" extra. Dropping notes from
        // trip_details and putting the string back checks that the offer and the accept path cope
        // with a missing field.
        JSONObject push = new JSONObject(request.getStringExtra("message"));
        push.getJSONObject("trip_details").remove("notes"); // a server that leaves out a field
        Activity offer = open(request.putExtra("message", push.toString()));
        offer.findViewById(R.id.butt_accept).performClick();
        // The wait lets the accept finish before the toast and the server status are read.
        waitFor(offer::isFinishing);
        assertEquals("You accepted the trip", ShadowToast.getTextOfLatestToast());
        assertEquals("B", server.driver("1").getString("status"));
    }

    @Test
    public void declinedOrUnansweredRequestIsRejectedAndNotOfferedAgain() throws Exception {
        Intent service = onShift();
        String declined = server.bookTrip("1", 1);
        Activity offer = open(poll(service));
        // Declining sends reject_trip with reject_type 1, sets the trip's travel_status to 8 and
        // opens the home screen.
        offer.findViewById(R.id.butt_decline).performClick();
        assertEquals(FlaggerAct.class.getName(), next(offer).getComponent().getClassName());
        assertEquals("1", server.requests("reject_trip").get(0).getString("reject_type"));
        assertEquals("8", server.trip(declined).getString("travel_status"));

        String unanswered = server.bookTrip("1", 1);
        // startedService picks up the location service started again after the decline.
        // NotificationAct.message holds the push now on offer.
        offer = open(poll(startedService()));
        assertEquals(unanswered, new JSONObject(NotificationAct.message).getJSONObject("trip_details").getString("passengers_log_id"));
        // 31 seconds is past the longest countdown accepted above, so the offer runs out by itself
        // and rejects the unanswered trip with reject_type 0.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(FlaggerAct.class.getName(), next(offer).getComponent().getClassName());
        JSONObject timeout = server.requests("reject_trip").get(1);
        assertEquals(unanswered, timeout.getString("trip_id"));
        assertEquals("0", timeout.getString("reject_type"));
    }

    @Test
    public void passengerCancelShowsTheMessageAndFreesTheDriver() throws Exception {
        // The last poll before the cancel screen still reports status B with the trip id. The app
        // also posts a notification whose ticker text is the cancel message.
        String trip = onTrip();
        server.passengerCancel(trip);
        Intent cancel = poll(startedService());
        assertEquals(CanceltripAct.class.getName(), cancel.getComponent().getClassName());
        JSONObject sent = polls().get(polls().size() - 1);
        assertEquals("B", sent.getString("status"));
        assertEquals(trip, sent.getString("trip_id"));
        assertEquals("The passenger cancelled the trip",
                shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).tickerText);
        Activity shown = open(cancel);
        assertEquals("The passenger cancelled the trip", text(shown, R.id.message));
        // OK returns home and frees the driver: status F and an empty trip_id in the session, and
        // F on the server.
        shown.findViewById(R.id.okbtn).performClick();
        assertEquals(FlaggerAct.class.getName(), next(shown).getComponent().getClassName());
        assertEquals("F", SessionSave.getSession("status", shown));
        assertEquals("", SessionSave.getSession("trip_id", shown));
        assertEquals("F", server.driver("1").getString("status"));
    }

    @Test
    public void officeLogoutSignsOutAndOfficeResetGoesHome() throws Exception {
        onTrip();
        Intent service = startedService();
        // An office clear opens home straight from the poll, with no message screen, and empties
        // the trip id both in the session and in MainActivity.mMyStatus.
        server.officeClearTrip("1");
        assertEquals(FlaggerAct.class.getName(), poll(service).getComponent().getClassName());
        assertEquals("F", SessionSave.getSession("status", app()));
        assertEquals("", SessionSave.getSession("trip_id", app()));
        assertEquals("", MainActivity.mMyStatus.gettripId());

        server.officeLogout("1");
        // The same service intent polls again. The logout push shows on CanceltripAct, and its OK
        // opens UserAccountAct, empties the session Id and stops the location service.
        Activity shown = open(poll(service));
        assertEquals(CanceltripAct.class, shown.getClass());
        assertEquals("The office has logged you out", text(shown, R.id.message));
        shown.findViewById(R.id.okbtn).performClick();
        assertEquals(UserAccountAct.class.getName(), next(shown).getComponent().getClassName());
        assertEquals("", SessionSave.getSession("Id", app()));
        assertEquals(LocationUpdateCopy.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each recorded driver_location_history request body, in the order the polls sent them.
     */
    private List<JSONObject> polls() {
        return server.requests("driver_location_history");
    }

    /** Anna signs in and goes online; the home screen starts the location service. */
    private Intent onShift() throws Exception {
        FlaggerAct home = signIn("anna@example.test", "anna123");
        home.findViewById(R.id.go_on_off).performClick();
        // Going online answers with a toast, and its text confirms the switch before the service
        // intent is taken.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You are online", ShadowToast.getTextOfLatestToast());
        return startedService();
    }

    /** Anna on shift accepts a trip for now; the ongoing-trip screen opens, loads the trip and starts the poll again. */
    private String onTrip() throws Exception {
        Intent service = onShift();
        String trip = server.bookTrip("1", 1);
        Activity offer = open(poll(service));
        offer.findViewById(R.id.butt_accept).performClick();
        Activity act = open(next(offer));
        waitFor(() -> text(act, R.id.butt_onboard).equals(act.getString(R.string.ive_arrived))); // the trip's details are in
        return trip;
    }

    /** The next location service the app started. */
    private static Intent startedService() {
        Intent service;
        // Takes started services off the queue until it reaches one for LocationUpdateCopy, so the
        // services skipped on the way are consumed. At least one such start must be queued.
        do service = shadowOf(app()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(LocationUpdateCopy.class.getName()));
        return service;
    }

    /** Runs the service the app started until its first poll (at once) opened a screen; that screen's intent. */
    private static Intent poll(Intent service) throws Exception {
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // Starting the command sends the first poll at once. Destroying the service in finally
        // stops further polls once the screen has started.
        ServiceController<LocationUpdateCopy> c = Robolectric.buildService(LocationUpdateCopy.class, service).create().startCommand(0, 1);
        try {
            // Only peeks, so the intent stays queued for the get below.
            waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
            return shadowOf(app()).getNextStartedActivity();
        } finally {
            c.destroy();
        }
    }
}
