/*
 * Checks the slide menu on each screen listed in SCREENS, with a signed-in driver. For each screen
 * the test builds it and, where the slide button is wired, opens and closes the menu. It then
 * clicks every entry in order and compares the started intent with the code letter for that entry.
 * CODES maps each letter to the class at the same index in TARGETS, and '-' means the entry starts
 * nothing. The session saved at sign-in is written back after each screen, so an entry that clears
 * it, such as logout, leaves the next screen still signed in.
 */
package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The slide menu on every screen that has one: its button, where each item leads, the current screen's entry. */
public class MenuTest extends AppTest {

    /** Item targets in menu order (home, my status, profile, trip history, manage sales, target, statistics,
     *  assigned taxi, upcoming, ongoing, cancelled, other drivers, tell friends, logout, help, about); '-' opens nothing. */
    private static final String CODES = "HSMTCGXAUOPDFLgha";
    /**
     * TARGETS must stay in the same order as CODES, because CODES.indexOf(code) picks the class.
     * For example, 'g' is at index 14, so it maps to SalestargetAct.
     */
    private static final Class<?>[] TARGETS = {FlaggerAct.class, MyStatus.class, MeAct.class, TripHistoryAct.class,
            CalendarView.class, SalesTarget.class, StatisticsAct.class, AssignedTaxiAct.class, UpcomingtripAct.class,
            OngoingtripAct.class, CancalTrip_Activity.class, OtherDriverList.class, TellFriendsAct.class,
            UserAccountAct.class, SalestargetAct.class, HelpAct.class, AboutUsAct.class};

    /** Screen, its items' targets, the highlighted item (-1: none). */
    private static final Object[][] SCREENS = {
            {FlaggerAct.class, "-SMTCGXAUOPDFLha", 0},
            {MyStatus.class, "H-MTCGXAUOPDFLha", 1},
            {MeAct.class, "HS-TCGXAUOPDFLha", 2},
            {TripHistoryAct.class, "HSM-CGXAUOPDFLha", 3},
            {CalendarView.class, "HSM--GXAUOPDFLha", 4},
            {SalesTarget.class, "H-MTC-X-UOPDFLha", 5},
            {StatisticsAct.class, "HSMTCG-AUOPDFLha", 6},
            {AssignedTaxiAct.class, "HSMTCGX-UOPDFLha", 7},
            {UpcomingtripAct.class, "HSMTCGXA-OPDFLha", 8},
            {OngoingtripAct.class, "HSMTCGXAU-P-FLha", 9},
            {CancalTrip_Activity.class, "-SMTCGXAUOPDFLha", 10},
            {OtherDriverList.class, "H-MTCGXAUOP--Lha", 11},
            {TellFriendsAct.class, "HSMTCGXAUOPD-Lha", 12},
            {VoucherAct.class, "HSMTCGXAUOPDFLha", -1},
            {OngoingAct.class, "HSMTCGXAU-PDFLha", -1},
            {ManageSalesAct.class, "--M--g--UO--FLha", -1},
            {HelpAct.class, "HSM-CGXAUO-DFLha", -1},
            {AboutUsAct.class, "H-M-CG--UOP-FLha", -1},
    };

    @Test
    public void everyMenuOpensAndLeadsWhereItsScreenSays() throws Exception {
        signIn("anna@example.test", "anna123");
        // This is the session as it stands after sign-in. It is written back at the end of each
        // screen.
        Map<String, ?> session = RuntimeEnvironment.getApplication().getSharedPreferences(SessionSave.PREFS, 0).getAll();
        for (Object[] row : SCREENS) {
            String screen = ((Class<?>) row[0]).getSimpleName();
            Activity a = Robolectric.buildActivity(((Class<?>) row[0]).asSubclass(Activity.class)).setup().get();
            // The sliding menu is taken to be the first child of the screen's content view.
            SlidingMenu menu = (SlidingMenu) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            View slide = a.findViewById(R.id.slideImg);
            // Some screens have no slide button, or one without a listener, so the open and close
            // check runs only where a click can work.
            if (slide != null && slide.hasOnClickListeners()) {
                slide.performClick();
                assertTrue(screen, menu.isMenuShowing());
                slide.performClick();
                assertFalse(screen, menu.isMenuShowing());
            }
            while (shadowOf(a).getNextStartedActivity() != null) ;
            ViewGroup items = (ViewGroup) a.findViewById(R.id.menu_home).getParent();
            int white = a.getResources().getColor(R.color.white), item = 0;
            for (int i = 0; i < items.getChildCount(); i++) {
                // Only ViewGroup children are menu entries. Other children are skipped and not
                // counted, so item numbers follow entries, not child positions.
                if (!(items.getChildAt(i) instanceof ViewGroup)) continue;
                ViewGroup entry = (ViewGroup) items.getChildAt(i);
                String what = screen + " item " + item;
                // Only the current screen's entry has a white label (child 1). A -1 in the
                // screen's row means no entry may be white.
                assertEquals(what, item == (int) row[2], ((TextView) entry.getChildAt(1)).getCurrentTextColor() == white);
                entry.performClick();
                char code = ((String) row[1]).charAt(item++);
                Intent started = shadowOf(a).getNextStartedActivity();
                // A '-' expects no intent at all. Any other letter expects the class named by that
                // letter's index in TARGETS.
                assertEquals(what, code == '-' ? null : TARGETS[CODES.indexOf(code)].getName(),
                        started == null ? null : started.getComponent().getClassName());
            }
            // saveSession writes strings, so each saved value is cast back to a string as it is
            // restored.
            for (Map.Entry<String, ?> e : session.entrySet()) SessionSave.saveSession(e.getKey(), (String) e.getValue(), a);
        }
    }
}
