/*
 * Tests the day-target screen and the weekly sales screen opened from it. targets signs Anna in,
 * opens the target screen and waits for the day's target; send clicks a view, waits for the reply
 * and returns the latest toast. The first test saves today's target, moves a day ahead to save a
 * recurring one with a date range, then checks what the server stored and what the screen shows
 * when it moves back. The second test seeds rides and targets through the server's API and reads
 * the week slices of January against them.
 */
package com.galvator.driver;

import static com.galvator.driver.SalesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.time.Year;
import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sales targets: the day's target (SalesTarget) and the weeks' sales against it (SalestargetAct). */
public class TargetTest extends AppTest {

    /** Anna's target screen, from the home screen's menu, with the day's target loaded. */
    static Activity targets() throws Exception {
        FlaggerAct home = signIn("anna@example.test", "anna123");
        home.findViewById(R.id.menu_target).performClick();
        Activity target = open(next(home));
        // Waits for the day's target request, so callers read fields that are already filled.
        done();
        return target;
    }

    /** Clicks a view and waits for the answer to the request it sends; the toast it shows. */
    static String send(Activity a, int id) throws InterruptedException {
        // The click helper's returned toast is ignored here; the toast is read only after done,
        // once the reply has arrived.
        click(a, id);
        done();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void dayTargetIsSavedOptionallyRecurringAndMovesDayByDay() throws Exception {
        Activity target = targets();
        CheckBox recurring = target.findViewById(R.id.recurringChk);
        Calendar day = Calendar.getInstance();
        // With no target saved for today the amount field is empty, which leaves a trailing space
        // in the joined text.
        assertEquals(fmt("EEEE,d MMMM yyyy", day) + " ", text(target, R.id.date) + " " + text(target, R.id.amtEdt));
        assertEquals(target.getString(R.string.s_amount), click(target, R.id.cancelTxt));
        // A lone "." is refused in the same way as an empty amount.
        type(target, R.id.amtEdt, ".");
        assertEquals(target.getString(R.string.s_amount), click(target, R.id.cancelTxt));
        type(target, R.id.amtEdt, "80");
        assertEquals("Your target is saved", send(target, R.id.cancelTxt));
        // The saved amount comes back with two decimals: 80 becomes 80.00.
        assertEquals("80.00", text(target, R.id.amtEdt));

        // txt_fwd moves the screen one day ahead and loads that day's target.
        send(target, R.id.txt_fwd);
        day.add(Calendar.DATE, 1);
        assertEquals(fmt("EEEE,d MMMM yyyy", day) + " ", text(target, R.id.date) + " " + text(target, R.id.amtEdt));
        type(target, R.id.amtEdt, "60");
        recurring.performClick();
        // With recurring ticked, saving needs a from date and then a to date, each refused with
        // its own toast until picked.
        assertEquals(target.getString(R.string.s_frm_date), click(target, R.id.cancelTxt));
        pick(target, R.id.fromdate, day);
        assertEquals(target.getString(R.string.s_to_date), click(target, R.id.cancelTxt));
        Calendar to = (Calendar) day.clone();
        to.add(Calendar.DATE, 6);
        pick(target, R.id.todate, to);
        assertEquals("Your target is saved", send(target, R.id.cancelTxt));
        JSONArray kept = server.db().optJSONArray("targets");
        String[] keys = {"recurrent", "target_date", "fromdate", "todate", "target_amount"};
        // Record 0 is today's non-recurring 80.00 with empty from and to dates, hence the run of
        // spaces. Record 1 is recurring from tomorrow to six days later, both dates at 00:00:00,
        // with amount 60.00.
        assertEquals("0 " + fmt("yyyy-MM-dd", Calendar.getInstance()) + "   80.00|1 " + fmt("yyyy-MM-dd", day) + " " + fmt("yyyy-MM-dd", day)
                + " 00:00:00 " + fmt("yyyy-MM-dd", to) + " 00:00:00 60.00",
                fields(kept.optJSONObject(0), keys) + "|" + fields(kept.optJSONObject(1), keys));

        send(target, R.id.txt_fwd); // the recurring target covers the next day too
        assertTrue(recurring.isChecked());
        // The period row shows the from date, a dash and the to date in dd MMM yy form.
        assertEquals("60.00 " + fmt("dd MMM yy", day) + "|-|" + fmt("dd MMM yy", to) + "|",
                text(target, R.id.amtEdt) + " " + shown(target.findViewById(R.id.period_lay)));
        send(target, R.id.txt_bck);
        send(target, R.id.txt_bck);
        // Two steps back from tomorrow+1 return to today, which shows its own 80.00 target.
        assertEquals(fmt("EEEE,d MMMM yyyy", Calendar.getInstance()) + " 80.00", text(target, R.id.date) + " " + text(target, R.id.amtEdt));
        // Today's target is not recurring, so the box is cleared when that day loads.
        assertFalse(recurring.isChecked());
    }

    @Test
    public void weekSlicesOfTheMonthsShowTheirSalesAgainstTheTarget() throws Exception {
        // The current year is used, so February's slice count depends on whether that year is a
        // leap year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        api("type=add_street_pickup&driver_id=1&pickup_location=A&drop_location=B&fare=12&travel_date=" + year + "-01-10");
        api("type=add_street_pickup&driver_id=1&pickup_location=A&drop_location=B&fare=30&travel_date=" + year + "-01-31");
        // The targets on the 29th (50) and the 31st (20.50) both fall in January's last slice,
        // giving 70.50.
        api("type=save_target&target_driver_id=1&target_amount=50&recurring=0&target_date=" + year + "-01-29");
        api("type=save_target&target_driver_id=1&target_amount=20.50&recurring=0&target_date=" + year + "-01-31");
        Activity target = targets();
        target.findViewById(R.id.btnTarget).performClick();
        Activity weeks = open(next(target));
        ExpandableListView list = weeks.findViewById(R.id.expandableListView1);
        ExpandableListAdapter months = list.getExpandableListAdapter();
        View shows = (View) weeks.findViewById(R.id.weekTxt).getParent();
        // One group per month of the year.
        assertEquals(12, months.getGroupCount());
        assertEquals("January " + year + "|", shown(months.getGroupView(0, false, null, list)));
        // January's 31 days split into 1-7, 8-14, 15-21, 22-28 and 29-31, five slices.
        assertEquals(5, months.getChildrenCount(0));
        assertEquals(Year.isLeap(year) ? 5 : 4, months.getChildrenCount(1)); // February's last slice ends on the 28th unless it has a 29th

        View second = months.getChildView(0, 1, false, null, list);
        months.getChildView(1, 0, false, null, list); // February's first slice is drawn after it
        second.performClick();
        done();
        // Week 2 (8 to 14 January) holds only the 12.00 ride of the 10th and has no target.
        assertEquals("Week 2 (8 Jan - 14 Jan)|Sales: EUR 12.00|Target: EUR 0.00|", shown(shows));
        months.getChildView(0, 4, true, null, list).performClick(); // the slice at the month's end: 29 to 31
        done();
        assertEquals("Week 5 (29 Jan - 31 Jan)|Sales: EUR 30.00|Target: EUR 70.50|", shown(shows)); // the days' targets summed
    }
}
