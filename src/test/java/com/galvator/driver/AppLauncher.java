package com.galvator.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvator.driver.data.CommonData;

import companyserver.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the server stand-in, launches the app (SplashAct) on the Robolectric phone and
 * prints the screen it reaches. Run with: mvn -B -ntp test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        CompanyServer server = CompanyServer.start(0);
        CommonData.BasePath = server.basePath();
        CommonData.StorePath = server.storePage();
        try {
            Activity splash = Robolectric.buildActivity(SplashAct.class).setup().get();
            // Robolectric records the splash's next intent instead of opening it. That screen is
            // built here from the intent, so its extras arrive.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Runs the posted main-thread work so the texts are filled before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder out = new StringBuilder("\n=== Screen: " + screen.getClass().getName() + "\n");
            texts(screen.getWindow().getDecorView(), out);
            System.out.println(out);
        } finally {
            server.stop();
        }
    }

    /** Appends the text (or an empty field's hint) of every shown text view, one per line. */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets, so an empty field still shows what it
            // asks for. Other empty texts print nothing.
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? "[" + text.getHint() + "]" : text.getText();
            if (shown.length() > 0) {
                out.append("  ").append(shown).append('\n');
            }
        }
        // Only containers are walked into. Text views have no children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
