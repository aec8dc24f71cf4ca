/*
 * Exercises the expense form (RecordAct) through the calendar, using helpers statically imported
 * from SalesTest. record() keeps the calendar screen in cal, and todaysFood taps today on that
 * same screen to read the food total. Each change is checked three ways: in the day list the save
 * leads to, in the summary total, and in the server's "expenses" array. A second recurring record
 * for tomorrow is added straight through the server API, to show that a selection does not carry
 * over when the day changes and that a record stays on its own day.
 */
package com.galvator.driver;

import static com.galvator.driver.SalesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Expenses (RecordAct): add, edit, delete; the validation toasts; recurring against single. */
public class ExpenseTest extends AppTest {

    /**
     * This field is set only by record(), so todaysFood must not run before record() has been
     * called in the test.
     */
    Activity cal;

    /** The new-expense form, from the calendar's "+". */
    Activity record() throws Exception {
        (cal = calendar()).findViewById(R.id.cancelTxt).performClick();
        // The form opens from the intent the calendar started when "+" was tapped.
        return open(next(cal));
    }

    /** The food total of today's summary, from the calendar. */
    String todaysFood() throws Exception {
        // The summary opens for the current date, so the total covers only expenses dated today.
        Activity sales = open(tapDay(cal, Calendar.getInstance()));
        done();
        return text(sales, R.id.txt_food);
    }

    /** Saves the form; the day list it leads to, loaded, after the toast it shows. */
    Activity save(Activity record, String toast) throws Exception {
        record.findViewById(R.id.doneBtn).performClick();
        // The toast is read once the next screen's intent exists and before that screen is built.
        Intent next = next(record);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        Activity list = open(next);
        done();
        return list;
    }

    /** Picks the first row of an expense day list and opens it for editing. */
    Activity edit(Activity list) throws Exception {
        ListView l = list.findViewById(R.id.exp_list);
        // Selecting row 0 is needed before done. Pressing done without a selected row is refused
        // with select_record, as the tests check.
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        list.findViewById(R.id.doneBtn).performClick();
        return open(next(list));
    }

    String kept(String... keys) {
        // Reads the first stored expense, so in a test with several records it reflects the oldest
        // one.
        return fields(server.db().optJSONArray("expenses").optJSONObject(0), keys);
    }

    @Test
    public void addEditAndDeleteAnExpenseTheListAndSummaryFollow() throws Exception {
        Activity record = record();
        record.findViewById(R.id.foodChk).performClick();
        type(record, R.id.exp_amt, "12.50");
        type(record, R.id.notesEdt, "lunch & tea");
        Activity list = save(record, "The expense is saved");
        assertTrue(record.isFinishing());
        assertEquals("Food", text(list, R.id.signup_title));
        assertTrue(rows(list).contains("|EUR 12.50|"));
        // Food is type 2, and recurrent is 0 for a single expense. "2 12.50 lunch & tea 0 " is 22
        // characters and the date adds 10, so cutting at 32 keeps the date and drops whatever
        // follows it.
        assertEquals("2 12.50 lunch & tea 0 " + fmt("yyyy-MM-dd", Calendar.getInstance()),
                kept("expense_type_id", "expense_amount", "notes", "recurrent", "expense_date").substring(0, 32));
        assertEquals("EUR 12.50", todaysFood());

        assertEquals(list.getString(R.string.select_record), click(list, R.id.doneBtn));
        Activity change = edit(list);
        assertEquals("12.50 lunch & tea", text(change, R.id.exp_amt) + " " + text(change, R.id.notesEdt));
        // Typing "15" then showing "EUR 15.00" below shows that amounts are formatted with two
        // decimals.
        type(change, R.id.exp_amt, "15");
        list = save(change, "The expense is updated");
        assertTrue(rows(list).contains("|EUR 15.00|"));
        assertEquals("EUR 15.00", todaysFood());

        Activity delete = edit(list);
        delete.findViewById(R.id.but_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shown(confirm.getWindow().getDecorView()).contains(list.getString(R.string.delete_exp)));
        confirm.findViewById(R.id.cancelbtn).performClick();
        // Cancelling the confirmation must leave the single stored expense in place.
        assertEquals(1, server.db().optJSONArray("expenses").length());
        delete.findViewById(R.id.but_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        waitFor(delete::isFinishing);
        assertEquals("The expense is deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.db().optJSONArray("expenses").length());
        // With the only expense deleted, today's food total falls back to "EUR 0.00".
        assertEquals("EUR 0.00", todaysFood());
    }

    @Test
    public void validationAndRecurringAgainstSingle() throws Exception {
        Activity record = record();
        // An empty amount, "0" and "." are all refused with the same message, so none of them
        // counts as a positive amount.
        assertEquals(record.getString(R.string.ent_exp_record), click(record, R.id.doneBtn));
        type(record, R.id.exp_amt, "0");
        assertEquals(record.getString(R.string.ent_exp_record), click(record, R.id.doneBtn));
        type(record, R.id.exp_amt, ".");
        assertEquals(record.getString(R.string.ent_exp_record), click(record, R.id.doneBtn));
        assertEquals(record.getString(R.string.exp_date_change), click(record, R.id.dateEdt));
        type(record, R.id.exp_amt, "40");
        record.findViewById(R.id.on_off).performClick();
        // Switching on recurring makes the from and to dates required, so the same save is refused
        // again.
        assertEquals(record.getString(R.string.ent_from_to), click(record, R.id.doneBtn));
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.DATE, -3);
        to.add(Calendar.DATE, 4);
        pick(record, R.id.fromdate, from);
        pick(record, R.id.todate, to);
        // The picked range runs from 3 days before today to 4 days after, and is shown as the from
        // date, a "-" separator and the to date.
        assertEquals(fmt("dd MMM yy", from) + "|-|" + fmt("dd MMM yy", to) + "|", shown(record.findViewById(R.id.linearLayout)));
        Activity list = save(record, "The expense is saved");
        assertEquals("1 " + fmt("yyyy-MM-dd", from) + " " + fmt("yyyy-MM-dd", to), kept("recurrent", "fromdate", "todate"));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String next = fmt("yyyy-MM-dd", tomorrow);
        // A second recurring expense is added directly through the server for driver 1, with type
        // 1, amount 9 and from, to and date all set to tomorrow. It is the only record on that
        // day.
        api("type=add_expense&expense_driver_id=1&expense_type_id=1&expense_amount=9&recurring=1&expense_date=" + next + "&fromdate=" + next + "&todate=" + next);
        ListView l = list.findViewById(R.id.exp_list);
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        // Moving to the next day drops the row picked on today's list, so done is refused just
        // below.
        list.findViewById(R.id.fwdnavigation).performClick(); // the record picked is not the next day's
        done();
        assertEquals(list.getString(R.string.select_record), click(list, R.id.doneBtn));
        Activity single = edit(list); // the next day's recurring record made single stays on its day
        single.findViewById(R.id.on_off).performClick();
        save(single, "The expense is updated");
        // The new record is index 1. "0 " plus a 10-character date makes 12, so a recurring record
        // made single keeps tomorrow's date.
        assertEquals("0 " + next, fields(server.db().optJSONArray("expenses").optJSONObject(1), "recurrent", "expense_date").substring(0, 12));
        list.findViewById(R.id.backnavigation).performClick();
        done();

        Activity change = edit(list);
        assertTrue(((CheckBox) change.findViewById(R.id.on_off)).isChecked());
        assertEquals(fmt("dd MMM yy", from), text(change, R.id.fromdate));
        change.findViewById(R.id.on_off).performClick();
        save(change, "The expense is updated");
        // Turning recurring off empties both dates. The result reads "0" followed by two empty
        // fields, each joined by a space.
        assertEquals("0  ", kept("recurrent", "fromdate", "todate"));
    }
}
