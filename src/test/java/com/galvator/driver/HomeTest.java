/*
 * Tests the home screen (FlaggerAct) for the two seeded drivers the server holds: driver 1 with
 * EUR50.00 credit and driver 2 with EUR4.00. Each test signs in through AppTest.signIn, then
 * checks three kinds of result: on-screen text, server records or requests, and SessionSave keys.
 * Service starts and stops are read from the shadow application's queues through app(). The credit
 * test keeps its own ActivityController, so it can pause and resume the home screen around a
 * voucher redemption. checked() waits for the AsyncTask version checks before the update popup is
 * inspected.
 */
package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvator.driver.service.LocationUpdateCopy;
import com.galvator.driver.utils.SessionSave;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen: greeting, date and credit, its buttons, going on and off shift, the version check. */
public class HomeTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The shadow application records every started and stopped service in a queue. Each getNext
     * call takes one entry off that queue.
     */
    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeGreetsTheDriverAndEachButtonOpensItsScreen() throws Exception {
        FlaggerAct home = signIn("anna@example.test", "anna123");
        assertEquals("Hello, Anna", text(home, R.id.driver_nameTxt));
        // The date follows the default locale and has no space after the comma, for example
        // "Monday,3 March 2025".
        assertEquals(new SimpleDateFormat("EEEE,d MMMM yyyy").format(new Date()), text(home, R.id.dateTxt));
        assertEquals("Your credit : EUR50.00", text(home, R.id.credit_points));
        assertEquals(View.GONE, home.findViewById(R.id.alert_Layout).getVisibility());
        // The arrays are parallel: button i must lead to screens[i]. The two arrays must stay the
        // same length and in the same order.
        int[] buttons = {R.id.upcoming, R.id.ongoingtrip, R.id.pendingtrip, R.id.profile, R.id.driver_history, R.id.mystatus,
                R.id.assignedtaxi, R.id.statistics, R.id.add_credit};
        Class<?>[] screens = {UpcomingtripAct.class, OngoingtripAct.class, CancalTrip_Activity.class, MeAct.class,
                TripHistoryAct.class, MyStatus.class, AssignedTaxiAct.class, StatisticsAct.class, VoucherAct.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // next takes the intent off the queue, so each pass of the loop sees only the screen
            // its own button started.
            assertEquals(screens[i], open(next(home)).getClass());
        }
    }

    @Test
    public void lowCreditAlertShowsBelowTheMinimumAndIsRefreshedOnReturn() throws Exception {
        // Signing in saves driver 2's session. The home screen built next runs as it would for an
        // already signed-in driver, without going through the login screen.
        signIn("bernd@example.test", "bernd123");
        // the home screen as the app opens it for a signed-in driver, kept to be returned to
        ActivityController<FlaggerAct> c = Robolectric.buildActivity(FlaggerAct.class).setup();
        FlaggerAct home = c.get();
        assertEquals("Your credit : EUR4.00", text(home, R.id.credit_points));
        // At EUR4.00 the driver is below the minimum, so the alert shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.alert_Layout).getVisibility());

        home.findViewById(R.id.add_credit).performClick();
        // The home screen is paused before the voucher screen opens, as the system would do. The
        // resume below can then run its refresh.
        c.pause();
        Activity voucher = open(next(home));
        ((EditText) voucher.findViewById(R.id.voucher_code)).setText("GALV-10");
        voucher.findViewById(R.id.voucher_done).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the voucher dialog leads back to the home screen.
        assertEquals(FlaggerAct.class.getName(), next(voucher).getComponent().getClassName());

        c.resume();
        // The GALV-10 voucher adds 10: 4.00 + 10 = 14.00, which is enough to hide the alert again.
        assertEquals("Your credit : EUR14.00", text(home, R.id.credit_points));
        assertEquals(View.GONE, home.findViewById(R.id.alert_Layout).getVisibility());
    }

    @Test
    public void goingOnAndOffShift() throws Exception {
        FlaggerAct home = signIn("anna@example.test", "anna123");
        TextView button = home.findViewById(R.id.go_on_off);
        assertEquals("Go online", button.getText().toString());

        button.performClick();
        waitFor(() -> button.getText().toString().equals("Go offline"));
        assertEquals("You are online", ShadowToast.getTextOfLatestToast());
        // The shift_id the server assigned to going online is kept. The offline request and the
        // stored shift row must both carry the same id.
        String shift = server.driver("1").getString("shift_id");
        assertEquals("IN", server.driver("1").getString("shift"));
        assertEquals("IN", SessionSave.getSession("driver_shift", home));
        assertEquals(shift, SessionSave.getSession("Shiftupdate_Id", home));
        assertEquals(LocationUpdateCopy.class.getName(), app().getNextStartedService().getComponent().getClassName());

        button.performClick();
        waitFor(() -> button.getText().toString().equals("Go online"));
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
        // Index 1 is used because request 0 was the earlier IN request.
        JSONObject out = server.requests("driver_shift_status").get(1);
        assertEquals("OUT", out.getString("shiftstatus"));
        assertEquals(shift, out.getString("update_id"));
        // The last row of the server's shifts is the one just closed. Its out_time is set only
        // when the driver goes offline.
        JSONObject kept = server.db().getJSONArray("shifts").getJSONObject(server.db().getJSONArray("shifts").length() - 1);
        assertEquals(shift, kept.getString("update_id"));
        assertFalse(kept.getString("out_time").isEmpty());
        assertEquals("OUT", SessionSave.getSession("driver_shift", home));
        // The shift update id is cleared when going offline, so the next shift starts without an
        // id.
        assertEquals("", SessionSave.getSession("Shiftupdate_Id", home));
        assertEquals(LocationUpdateCopy.class.getName(), app().getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void refusedShiftKeepsTheDriverOffline() throws Exception {
        FlaggerAct home = signIn("bernd@example.test", "bernd123");
        home.findViewById(R.id.go_on_off).performClick();
        // Driver 2's shift is refused. No button text change signals the answer here, so the first
        // toast marks it.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
        assertEquals("Go online", text(home, R.id.go_on_off));
        assertEquals("OUT", server.driver("2").getString("shift"));
        assertEquals("OUT", SessionSave.getSession("driver_shift", home));
        // No location service is started, yet a stop is still issued for it.
        assertNull(app().getNextStartedService());
        assertEquals(LocationUpdateCopy.class.getName(), app().getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newerStoreVersionOffersTheUpdateOnlyWhenItDiffers() throws Exception {
        signIn("anna@example.test", "anna123");
        checked();
        // At the starting store version the check raises no popup, so the latest dialog is not
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.setStoreVersion("1.1");
        // Building a new home screen starts another version check, this time against store version
        // 1.1.
        Robolectric.buildActivity(FlaggerAct.class).setup();
        checked();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Update available", ((TextView) popup.findViewById(R.id.message)).getText().toString());
        // Cancel simply closes the popup.
        popup.findViewById(R.id.cancelbtn).performClick();
        assertFalse(popup.isShowing());
    }

    /** Waits until the version checks started so far have answered (AsyncTasks run one after another). */
    private static void checked() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks one after another. This marker therefore sets the flag
        // only after every version check queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        // The checks' results are posted to the main looper, so one more idle delivers them before
        // the popup is read.
        ShadowLooper.idleMainLooper();
    }
}
