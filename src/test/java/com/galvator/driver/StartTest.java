package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galvator.driver.data.CommonData;
import com.galvator.driver.utils.SessionSave;

import companyserver.CompanyServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start: SplashAct opens sign-in/register for a new phone, the home screen once a driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final CompanyServer server = CompanyServer.start(0);

    @After
    public void stop() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static Intent next(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    @Test
    public void splashOpensSignInThenHomeOnceSignedIn() throws Exception {
        CommonData.BasePath = server.basePath();
        Activity splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        Activity account = open(next(splash));
        assertTrue(splash.isFinishing());
        assertEquals(UserAccountAct.class, account.getClass());

        account.findViewById(R.id.signinTxt).performClick();
        Activity login = open(next(account));
        login.findViewById(R.id.doneBtn).performClick();
        assertEquals(login.getString(R.string.ent_email_password), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.emailEdt)).setText("anna@galvator.test");
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("wrong");
        login.findViewById(R.id.doneBtn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("anna123");
        login.findViewById(R.id.doneBtn).performClick();
        assertEquals(FlaggerAct.class.getName(), next(login).getComponent().getClassName());
        assertEquals("1", SessionSave.getSession("Id", login));
        assertEquals("50.00", SessionSave.getSession("account_balance", login));

        Activity again = Robolectric.buildActivity(SplashAct.class).setup().get();
        assertEquals(FlaggerAct.class.getName(), next(again).getComponent().getClassName());
    }
}
