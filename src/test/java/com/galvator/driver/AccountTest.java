/*
 * Drives the account screens end to end on Robolectric against the CompanyServer that AppTest
 * starts for each test. Each step moves on by taking the intent the current screen started (next)
 * and building that screen from it (open). Because server answers arrive on other threads, every
 * wait runs through waitFor, which keeps pumping the main looper. Assertions check three things:
 * what the screen shows (toasts, texts, visibility), what the server recorded (requests by type,
 * the stored driver) and what SessionSave holds. stepOne and set fill the first registration step,
 * which both signup tests share.
 */
package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvator.driver.service.LocationUpdateCopy;
import com.galvator.driver.utils.SessionSave;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: register in three steps, sign in, sign out. */
public class AccountTest extends AppTest {

    /**
     * The same address is checked in the toasts, in the resend request, in the OTP lookup and in
     * the stored driver, so changing it here changes all of those checks at once.
     */
    private static final String EMAIL = "carl@example.test";

    @Test
    public void registerInThreeStepsOpensHomeWithTheNewDriver() throws Exception {
        // With no session Id saved, the splash's next screen is the account screen that holds
        // registerTxt. The logout test relies on the same route.
        Activity account = open(next(Robolectric.buildActivity(SplashAct.class).setup().get()));
        account.findViewById(R.id.registerTxt).performClick();
        Activity signup = open(next(account));
        stepOne(signup, EMAIL, "0171234567", "carl123", "carl123");
        // The second-step layout only appears once the server has answered step one, so the toast
        // is read after that point.
        waitFor(() -> signup.findViewById(R.id.secondsteplay).isShown());
        assertEquals("A one-time password was sent to " + EMAIL, ShadowToast.getTextOfLatestToast());

        signup.findViewById(R.id.resendOtpTxt).performClick();
        // Both toasts name the address, so the wait keys on the prefix "A new". Without it, the
        // first toast would already end the wait.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("A new"));
        assertEquals("A new one-time password was sent to " + EMAIL, ShadowToast.getTextOfLatestToast());
        // Index 0 shows the resend reached the server as the first request of that type and
        // carried the address from step one.
        assertEquals(EMAIL, server.requests("resend_otp").get(0).getString("email"));
        set(signup, R.id.firstEdt, "carl");
        set(signup, R.id.lastEdt, "Meyer");
        set(signup, R.id.ont_passwordEdt, server.otp(EMAIL));
        // The first name is typed in lower case. The greeting checked below shows it capitalised,
        // which proves the app normalises it.
        signup.findViewById(R.id.doneBtn).performClick();
        waitFor(() -> signup.findViewById(R.id.thirdsteplay).isShown());
        JSONObject sent = server.requests("driver_personal_details").get(0);
        assertEquals("Mr", sent.getString("salutation"));
        // No salutation or picture is chosen in this test, so these values are the defaults the
        // form sends by itself.
        assertTrue(sent.getString("profile_picture").length() > 0);

        Spinner models = signup.findViewById(R.id.taxitype_spinner);
        // The taxi models come from the server. Picking before all three have arrived would select
        // from a list that is not yet complete.
        waitFor(() -> models.getCount() == 3);
        models.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        models.setSelection(1); // as a picked item: the screen hears of it at its next layout
        // System properties are JVM-wide, so the flag is cleared right away to keep it from
        // changing spinners later in this run.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        waitFor(() -> "Estate".equals(((TextView) models.getSelectedView()).getText().toString()));
        set(signup, R.id.dvdlnoEdt, "L-4711");
        set(signup, R.id.platenoEdt, "B-CM 42");
        set(signup, R.id.taxicompanyEdt, "Taxi Berlin");
        set(signup, R.id.bankEdt, "Sparkasse");
        set(signup, R.id.bankaccnoEdt, "12345678");
        signup.findViewById(R.id.doneBtn).performClick();
        // The closing dialog appears only after the server answers, so the wait polls until its
        // message view exists.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your registration is complete", ((TextView) done.findViewById(R.id.message)).getText().toString());
        done.findViewById(R.id.okbtn).performClick();
        // Pressing OK leads to the home screen, which is checked as the one a newly signed-in
        // driver lands on.
        Activity home = open(next(signup));
        assertEquals(FlaggerAct.class, home.getClass());
        assertEquals("Hello, Carl", ((TextView) home.findViewById(R.id.driver_nameTxt)).getText().toString());
        assertEquals("Your credit : EUR0.00", ((TextView) home.findViewById(R.id.credit_points)).getText().toString());
        // A new driver starts at EUR0.00 credit, which is enough to show the low-credit alert.
        assertEquals(View.VISIBLE, home.findViewById(R.id.alert_Layout).getVisibility()); // below the new driver's minimum

        // The driver is looked up by the Id the app saved during registration. That ties the
        // email, taxi and bank details from all three steps to one server record.
        JSONObject driver = server.driver(SessionSave.getSession("Id", home));
        assertEquals(EMAIL, driver.getString("email"));
        assertEquals("Estate", driver.getJSONObject("taxi").getString("model_name"));
        assertEquals("B-CM 42", driver.getJSONObject("taxi").getString("taxi_no"));
        assertEquals("12345678", driver.getString("bank_account_no"));
    }

    @Test
    public void signupRefusesBadInput() throws Exception {
        Activity signup = Robolectric.buildActivity(UserSignupAct.class).setup().get();
        // Each row is email, mobile, password, confirmation, then the toast expected. Each row
        // breaks one rule: empty email, malformed email, short mobile, 4-character password,
        // mismatched confirmation.
        String[][] cases = {{"", "0171234567", "carl123", "carl123", "Enter the E-mail"},
                {"carl@", "0171234567", "carl123", "carl123", "Enter the valid E-mail"},
                {EMAIL, "01712", "carl123", "carl123", "Enter the valid Mobile Number"},
                {EMAIL, "0171234567", "carl", "carl", "Password should be 6 characters"},
                {EMAIL, "0171234567", "carl123", "carl124", "Confirmation password does not match with Password"}};
        for (String[] c : cases) {
            // One activity is reused for every row, so each stepOne overwrites all four fields
            // before pressing done.
            stepOne(signup, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // No row may reach the server. Any refused row that leaked through would raise this count
        // above 0.
        assertEquals(0, server.requests("driver_account_details").size());

        stepOne(signup, EMAIL, "0171234567", "carl123", "carl123");
        waitFor(() -> signup.findViewById(R.id.secondsteplay).isShown());
        set(signup, R.id.firstEdt, "Carl");
        set(signup, R.id.lastEdt, "Meyer");
        set(signup, R.id.ont_passwordEdt, server.otp(EMAIL).equals("0000") ? "1111" : "0000");
        signup.findViewById(R.id.doneBtn).performClick();
        waitFor(() -> "The one-time password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The one-time password is wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(signup.findViewById(R.id.secondsteplay).isShown());

        // With Register saved as "2", a newly built UserSignupAct opens on the third step. That
        // lets the test check that step's validation without going through the first two.
        SessionSave.saveSession("Register", "2", signup);
        Activity third = Robolectric.buildActivity(UserSignupAct.class).setup().get();
        set(third, R.id.dvdlnoEdt, "L-4711");
        set(third, R.id.platenoEdt, "B-CM 42");
        set(third, R.id.taxicompanyEdt, "Taxi Berlin");
        set(third, R.id.bankEdt, "Sparkasse");
        third.findViewById(R.id.doneBtn).performClick();
        // The bank account number is left empty, so the refusal comes before any taxi-details
        // request is sent.
        assertEquals("Enter the bankaccno", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("driver_taxi_details").size());
    }

    @Test
    public void signInOpensHomeWithNameAndCredit() throws Exception {
        // This seeded driver has EUR50.00 credit, which is enough to keep the low-credit alert
        // hidden.
        FlaggerAct home = signIn("anna@example.test", "anna123");
        assertEquals("Hello, Anna", ((TextView) home.findViewById(R.id.driver_nameTxt)).getText().toString());
        assertEquals("Your credit : EUR50.00", ((TextView) home.findViewById(R.id.credit_points)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.alert_Layout).getVisibility());
    }

    @Test
    public void logoutOnHomeAndInMenuClearsSessionAndStopsLocation() throws Exception {
        // Pass 0 signs out with the home screen's button and pass 1 through the slide menu. Each
        // pass signs in again because the previous pass cleared the session.
        for (int way = 0; way < 2; way++) {
            FlaggerAct home = signIn("anna@example.test", "anna123");
            if (way == 0) {
                home.findViewById(R.id.logout).performClick();
            } else {
                home.findViewById(R.id.slideImg).performClick();
                assertTrue(home.findViewById(R.id.menu_logout).isShown());
                home.findViewById(R.id.menu_logout).performClick();
            }
            Intent to = next(home);
            assertEquals(UserAccountAct.class.getName(), to.getComponent().getClassName());
            // CLEAR_TASK must be set on the intent, so the screens of the signed-out driver do not
            // stay behind the account screen.
            assertNotEquals(0, to.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            assertEquals(LocationUpdateCopy.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
            // Signing out empties the saved Id. The fresh splash below therefore routes to the
            // account screen again.
            assertEquals("", SessionSave.getSession("Id", home));
            Activity splash = Robolectric.buildActivity(SplashAct.class).setup().get();
            assertEquals(UserAccountAct.class.getName(), next(splash).getComponent().getClassName());
        }
    }

    /**
     * The validation runs on the click, so callers read the resulting toast or wait for the next
     * layout right after this returns.
     */
    private static void stepOne(Activity signup, String email, String mobile, String password, String confirm) {
        set(signup, R.id.emailEdt, email);
        set(signup, R.id.mobileEdt, mobile);
        set(signup, R.id.passwordEdt, password);
        set(signup, R.id.confirmpswdEdt, confirm);
        signup.findViewById(R.id.doneBtn).performClick();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
