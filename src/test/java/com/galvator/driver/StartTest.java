/*
 * Follows the app's start: on a phone with no session the splash opens the account choice, and
 * sign-in is then tried with empty fields, a wrong password, an unreachable server and finally
 * valid details. A successful sign-in stores the driver's id and balance in the session, so a
 * second splash goes straight to the home screen. The steps share the toast count and the server,
 * so their order matters.
 */
package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.galvator.driver.data.CommonData;
import com.galvator.driver.utils.SessionSave;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start: SplashAct opens sign-in/register for a new phone, the home screen once a driver signed in. */
public class StartTest extends AppTest {

    @Test
    public void splashOpensSignInThenHomeOnceSignedIn() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        Activity account = open(next(splash));
        // The splash finishes itself, so it is not left under the next screen.
        assertTrue(splash.isFinishing());
        assertEquals(UserAccountAct.class, account.getClass());

        account.findViewById(R.id.signinTxt).performClick();
        Activity login = open(next(account));
        login.findViewById(R.id.doneBtn).performClick();
        assertEquals(login.getString(R.string.ent_email_password), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.emailEdt)).setText("anna@example.test");
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("wrong");
        login.findViewById(R.id.doneBtn).performClick();
        // The empty-fields toast was the first, so a count of 2 means the server's reply to the
        // wrong password has arrived.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("anna123");
        server.stop(); // the server out of reach: the driver is told to check the connection
        login.findViewById(R.id.doneBtn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(login.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        // Port 0 lets the system pick a free port, so the new server has a new base path and
        // CommonData.BasePath must point at it before the next sign-in.
        server = companyserver.CompanyServer.start(0);
        CommonData.BasePath = server.basePath();
        login.findViewById(R.id.doneBtn).performClick();
        // Only the started intent is checked, so the home screen is not actually opened.
        assertEquals(FlaggerAct.class.getName(), next(login).getComponent().getClassName());
        assertEquals("1", SessionSave.getSession("Id", login));
        assertEquals("50.00", SessionSave.getSession("account_balance", login));

        // The session now holds the driver's Id, so a new splash chooses the home screen.
        Activity again = Robolectric.buildActivity(SplashAct.class).setup().get();
        assertEquals(FlaggerAct.class.getName(), next(again).getComponent().getClassName());
    }
}
