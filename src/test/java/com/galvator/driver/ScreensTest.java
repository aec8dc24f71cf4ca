/*
 * Robolectric tests that sign a driver in against a local company server, open each remaining menu
 * screen and check what it shows against the server's data and the session store. The small
 * helpers click a menu view and bring up the screen it starts, read a TextView's text, and test a
 * view's visibility. Several tests change the server's records or the session, then build a fresh
 * screen so it loads that data again. Screens fill in from server replies after they start, so
 * every check on fetched data first polls with waitFor.
 */
package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvator.driver.utils.SessionSave;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The remaining menu screens: assigned taxi, other drivers, tell a friend, help, about, profile, status, statistics. */
public class ScreensTest extends AppTest {

    /** Clicks a view of the screen and opens the screen it starts. */
    private static Activity click(Activity from, int id) throws Exception {
        // The click only starts the next screen; next(from) takes the intent it started and open
        // brings that screen up, so the click has to come first.
        from.findViewById(id).performClick();
        return open(next(from));
    }

    private static String text(Activity a, int id) {
        // The cast needs the id to name a TextView or a subclass such as EditText or Button; any
        // other view throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as hidden. A visible view inside a
        // hidden parent still counts as shown here, unlike the isShown checks used elsewhere.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void assignedTaxiShowsTheDriversTaxiOrTheServersMessage() throws Exception {
        Activity taxi = click(signIn("anna@example.test", "anna123"), R.id.menu_assignedtaxi);
        assertEquals(AssignedTaxiAct.class, taxi.getClass());
        // The taxi details arrive from the server after the screen starts, so the test waits for
        // the taxi number before reading any field.
        waitFor(() -> text(taxi, R.id.taxino).length() > 0);
        assertEquals("W-1234-T", text(taxi, R.id.taxino));
        assertEquals("4", text(taxi, R.id.taxi_capacity));
        assertEquals("120", text(taxi, R.id.taxi_speed));
        assertEquals("3", text(taxi, R.id.max_luggage));

        // With the taxi removed from driver 1's record the server has no taxi to report. A new
        // AssignedTaxiAct is built because the first one already holds its answer.
        server.driver("1").remove("taxi");
        Robolectric.buildActivity(AssignedTaxiAct.class).setup();
        // This needs no toast to have been shown earlier in this test; otherwise the wait would
        // end at once on an older toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No taxi is assigned to you", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherDriversAreMarkedOnTheMapWithTheDriverAsYou() throws Exception {
        FlaggerAct home = signIn("anna@example.test", "anna123");
        home.findViewById(R.id.menu_otherdiver).performClick();
        // Built through an ActivityController instead of open so that the same instance can be
        // paused and resumed further down.
        ActivityController<OtherDriverList> shown = Robolectric.buildActivity(OtherDriverList.class, next(home)).setup();
        Activity others = shown.get();
        GoogleMap map = ((SupportMapFragment) ((OtherDriverList) others).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // Three markers: the signed-in driver and the two other drivers on the server's
        // nearest-driver list.
        waitFor(() -> map.getMarkers().size() == 3);
        List<Marker> m = map.getMarkers();
        // Marker order follows the server's list. Only the signed-in driver's title gets " (YOU)";
        // the others end in a space, so titles are compared exactly.
        assertEquals("Anna Berger (YOU)", m.get(0).getTitle());
        assertEquals(48.2082, m.get(0).getPosition().latitude, 1e-9);
        assertEquals("Clara Novak ", m.get(1).getTitle());
        assertEquals("David Weiss ", m.get(2).getTitle());
        CameraUpdate camera = map.getCamera();
        // The camera is centred on the last marker, index 2, at zoom 12, not on the signed-in
        // driver.
        assertEquals(m.get(2).getPosition().latitude, camera.target.latitude, 1e-9);
        assertEquals(12, camera.zoom, 0);
        // One fetch so far, made when the screen was set up.
        assertEquals(1, server.requests("nearest_driver_list").size());

        shown.pause().resume(); // back on the map from another screen: each driver is marked once
        // The camera object is replaced when the map is redrawn after resume, so waiting for a
        // different object makes sure that work ran before the marker count is checked.
        waitFor(() -> map.getCamera() != camera);
        assertEquals(3, m.size());
    }

    @Test
    public void tellAFriendSendsSmsAndEmailInvitations() throws Exception {
        Activity tell = click(signIn("anna@example.test", "anna123"), R.id.menu_tellFrd);
        assertEquals(TellFriendsAct.class, tell.getClass());
        tell.findViewById(R.id.msgImg).performClick();
        // The message icon swaps the share choices for the SMS form and brings up the back button.
        assertTrue(shown(tell, R.id.invite_sms) && shown(tell, R.id.backup) && !shown(tell, R.id.share_lay));
        tell.findViewById(R.id.sms_send).performClick();
        // An empty number only toasts and sends nothing; the single SMS request counted further
        // down is the later, valid one.
        assertEquals(tell.getString(R.string.ent_pno), ShadowToast.getTextOfLatestToast());
        ((EditText) tell.findViewById(R.id.phnoTxt)).setText("+436641112223"); // an international number: the plus reaches the server
        tell.findViewById(R.id.sms_send).performClick();
        okPopup(tell, "Your invitation was sent to +436641112223");
        // After a successful send the number field is cleared.
        assertEquals("", text(tell, R.id.phnoTxt));

        tell.findViewById(R.id.emailImg).performClick();
        assertEquals(tell.getString(R.string.invite_via_email), text(tell, R.id.headerTxt));
        assertTrue(shown(tell, R.id.invite_email) && !shown(tell, R.id.invite_sms));
        tell.findViewById(R.id.email_send).performClick();
        assertEquals(tell.getString(R.string.ent_email), ShadowToast.getTextOfLatestToast());
        ((EditText) tell.findViewById(R.id.emailTxt)).setText("friend@example");
        tell.findViewById(R.id.email_send).performClick();
        assertEquals(tell.getString(R.string.ent_valid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) tell.findViewById(R.id.emailTxt)).setText("friend+tell@example.org");
        tell.findViewById(R.id.email_send).performClick();
        okPopup(tell, "Your invitation was sent to friend+tell@example.org");

        assertEquals(1, server.requests("tell_to_friend_by_sms").size());
        // The SMS invitation is stored first, so the email one is at index 1; its driver_id 1 is
        // the signed-in driver.
        JSONObject mail = server.db().getJSONArray("invitations").getJSONObject(1);
        assertEquals("email friend+tell@example.org 1", mail.getString("channel") + " " + mail.getString("to") + " " + mail.getString("driver_id"));
    }

    /** The success popup shows the server's message; its OK goes back to the share choices. */
    private static void okPopup(Activity tell, String message) throws Exception {
        // The dialog on screen before sending is kept so the wait cannot mistake it for the reply
        // popup. The wait also needs an okbtn view, which the popup must have.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.okbtn) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) popup.findViewById(R.id.message)).getText().toString());
        popup.findViewById(R.id.okbtn).performClick();
        assertFalse(popup.isShowing());
        // OK closes the popup and goes back to the share choices with neither form shown.
        assertTrue(shown(tell, R.id.share_lay) && !shown(tell, R.id.invite_sms) && !shown(tell, R.id.invite_email));
        assertEquals("Tell a Friend", text(tell, R.id.headerTxt));
    }

    @Test
    public void tellAFriendBackAndSlideButtonsLeaveTheFormsThenOpenTheMenu() throws Exception {
        // Built directly without signing in, because back and slide only switch layouts.
        TellFriendsAct tell = Robolectric.buildActivity(TellFriendsAct.class).setup().get();
        tell.findViewById(R.id.emailImg).performClick();
        // While a form is open the slide button is hidden; back shows it again and hides itself.
        assertFalse(shown(tell, R.id.slideImg));
        tell.findViewById(R.id.backup).performClick();
        assertTrue(shown(tell, R.id.share_lay) && shown(tell, R.id.slideImg) && !shown(tell, R.id.backup));
        assertEquals(tell.getString(R.string.m_tellfrd), text(tell, R.id.headerTxt));

        tell.findViewById(R.id.msgImg).performClick();
        // performClick works on a hidden view, so the slide button is clicked while the SMS form
        // is open. It leaves the form the same way back does.
        tell.findViewById(R.id.slideImg).performClick();
        assertTrue(shown(tell, R.id.share_lay) && !shown(tell, R.id.invite_sms));
        // Leaving the form leaves the session's TellFriend value empty.
        assertEquals("", SessionSave.getSession("TellFriend", tell));
        // With the share choices already showing, slide opens the menu.
        tell.findViewById(R.id.slideImg).performClick();
        assertTrue(tell.findViewById(R.id.menu_home).isShown());
    }

    @Test
    public void helpLoadsTheServersHelpPage() throws Exception {
        Activity help = click(signIn("anna@example.test", "anna123"), R.id.menu_helppage);
        assertEquals(HelpAct.class, help.getClass());
        assertEquals("Help", text(help, R.id.headerTxt));
        // Robolectric's WebView loads nothing, so the test reads the last URL passed to it and
        // fetches that URL itself.
        String url = shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadedUrl();
        // The URL is the server's base path and a query for the English dynamic page named help,
        // device type 1.
        assertEquals(server.basePath() + "lang=en&type=dynamic_page&pagename=help&device_type=1", url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertTrue(c.getContentType().startsWith("text/html"));
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>Driver help</h2>"));
        }
    }

    @Test
    public void aboutRowsAnswerAndSocialLinksOpenInABrowserOrTheApp() throws Exception {
        Activity about = click(signIn("anna@example.test", "anna123"), R.id.menu_aboutus);
        assertEquals(AboutUsAct.class, about.getClass());
        assertEquals("About", text(about, R.id.signup_title));
        int[] rows = { R.id.rateapp, R.id.likfb, R.id.fllwtw, R.id.terms, R.id.privacypolicy };
        int[] answers = { R.string.you_click_app_rate, R.string.you_click_to_share, R.string.you_click_to_follow,
                R.string.you_click_terms, R.string.you_click_privacy_policy };
        // Each row's toast is checked against the entry at the same index in answers, so the two
        // arrays must stay in the same order.
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            assertEquals(about.getString(answers[i]), ShadowToast.getTextOfLatestToast());
        }
        about.findViewById(R.id.fblink).performClick();
        // getNextStartedActivity takes the intent off the queue, so the later call gets the
        // Twitter link's intent.
        Intent fb = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fb.getAction());
        // The double slash is compared literally, exactly as the screen builds the link.
        assertEquals("https://www.facebook.com//examplecompany", fb.getDataString());
        about.findViewById(R.id.twlink).performClick();
        assertEquals("https://twitter.com//examplecompany", shadowOf(about).getNextStartedActivity().getDataString());

        // Cancel opens the slide menu over the About screen.
        about.findViewById(R.id.cancelBtn).performClick();
        assertTrue(about.findViewById(R.id.menu_home).isShown());
        // Back closes the menu first and does not finish the activity.
        about.onBackPressed();
        assertFalse(about.findViewById(R.id.menu_home).isShown());
        assertFalse(about.isFinishing());
    }

    @Test
    public void profileShowsTheSignedInDriver() throws Exception {
        Activity me = click(signIn("anna@example.test", "anna123"), R.id.menu_me);
        assertEquals(MeAct.class, me.getClass());
        // The expected text is the title followed by the driver's name in lower case.
        assertEquals("Ms anna berger", text(me, R.id.nameTxt));
        assertEquals("anna@example.test", text(me, R.id.emailTxt));
        ImageView picture = (ImageView) me.findViewById(R.id.pro_img);
        // The picture is set after the screen opens, so the test waits for a drawable.
        waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void myStatusShowsShiftTripStateAndTrip() throws Exception {
        Activity status = click(signIn("anna@example.test", "anna123"), R.id.menu_mystatus);
        assertEquals(MyStatus.class, status.getClass());
        // Right after sign-in the session says off shift and free with no trip, so the joined text
        // ends in a space.
        assertEquals("Off shift Free ", text(status, R.id.shiftTxt) + " " + text(status, R.id.statusTxt) + " " + text(status, R.id.tripTxt));

        String[][] states = { { "B", "Booked, going to the passenger" }, { "A", "Passenger on board" } };
        // The values are saved before a new MyStatus is built because the screen reads them when
        // it starts; codes B and A give the two texts paired with them.
        for (String[] s : states) {
            SessionSave.saveSession("driver_shift", "IN", status);
            SessionSave.saveSession("status", s[0], status);
            SessionSave.saveSession("trip_id", "77", status);
            Activity again = Robolectric.buildActivity(MyStatus.class).setup().get();
            assertEquals("On shift " + s[1] + " 77", text(again, R.id.shiftTxt) + " " + text(again, R.id.statusTxt) + " " + text(again, R.id.tripTxt));
        }
    }

    @Test
    public void statisticsShowTheFiguresTheServerKeeps() throws Exception {
        // Today's date puts the ride and the target on the day the statistics screen reports.
        String today = LocalDate.now().toString();
        server.db().getJSONArray("street_rides").put(new JSONObject().put("ride_id", "900").put("driver_id", "1")
                .put("amt", "12.50").put("rating", "").put("travel_date", today + " 10:00:00"));
        server.db().getJSONArray("targets").put(new JSONObject().put("target_id", "901").put("driver_id", "1")
                .put("target_amount", "100.00").put("target_date", today).put("recurrent", "0"));
        Activity stats = click(signIn("anna@example.test", "anna123"), R.id.menu_statistics);
        assertEquals(StatisticsAct.class, stats.getClass());
        waitFor(() -> text(stats, R.id.goalTxt).length() > 0);
        int[] views = { R.id.goalTxt, R.id.earningsTxt, R.id.amount_leftTxt, R.id.total_earningsTxt, R.id.completed_tripTxt,
                R.id.rejected_tripTxt, R.id.total_tripTxt, R.id.time_drivenTxt, R.id.ratingsTxt };
        StringBuilder shown = new StringBuilder();
        for (int v : views) shown.append(text(stats, v)).append('|');
        // Traced: goal 100.00, earnings 12.50, left 100.00 - 12.50 = 87.50, total earnings 12.50,
        // one completed, none rejected, one in total, 0:00 driven, and rating 0.0 because the
        // ride's rating is empty.
        assertEquals("EUR 100.00|EUR 12.50|EUR 87.50|EUR 12.50|1|0|1|0:00|0.0|", shown.toString());
    }
}
