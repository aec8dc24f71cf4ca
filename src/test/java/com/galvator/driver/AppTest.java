package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galvator.driver.data.CommonData;
import com.galvator.driver.data.MystatusData;

import companyserver.CompanyServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Base of the job tests: a fresh server stand-in per test, the app pointed at it, and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected CompanyServer server;

    @Before
    public void startServer() {
        // A new server per test keeps one test's requests and stored data out of the next.
        server = CompanyServer.start(0);
        CommonData.BasePath = server.basePath();
        CommonData.StorePath = server.storePage();
        // mMyStatus is static and outlives a test, so each test starts with a fresh one.
        MainActivity.mMyStatus = new MystatusData();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds (answers arrive on other threads), for at most 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep each make about 10 s. On timeout it simply returns, and
        // the caller's assertion reports the failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The next screen the activity starts, waited for. */
    protected static Intent next(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // peek only looks. get then takes the intent off, so the next call sees the next screen.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as the system would. */
    protected static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent is passed on so its extras reach the opened screen.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /** Signs a seeded driver in through UserLoginAct and opens the home screen it leads to. */
    protected static FlaggerAct signIn(String email, String password) throws Exception {
        Activity login = Robolectric.buildActivity(UserLoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEdt)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText(password);
        login.findViewById(R.id.doneBtn).performClick();
        Intent home = next(login);
        assertEquals(FlaggerAct.class.getName(), home.getComponent().getClassName());
        return (FlaggerAct) open(home);
    }
}
