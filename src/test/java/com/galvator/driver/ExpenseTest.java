package com.galvator.driver;

import static com.galvator.driver.SalesTest.calendar;
import static com.galvator.driver.SalesTest.done;
import static com.galvator.driver.SalesTest.fmt;
import static com.galvator.driver.SalesTest.pick;
import static com.galvator.driver.SalesTest.rows;
import static com.galvator.driver.SalesTest.tapDay;
import static com.galvator.driver.SalesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Expenses (RecordAct): add, edit, delete; the validation toasts; recurring against single. */
public class ExpenseTest extends AppTest {

    Activity cal;

    /** The food total the day's summary shows, reached from the calendar. */
    String todaysFood() throws Exception {
        Activity sales = open(tapDay(cal, Calendar.getInstance()));
        done();
        return text(sales, R.id.txt_food);
    }

    /** Saves the form; the screen it leads to once the stand-in answered, after the toast it shows. */
    Activity save(Activity record, String toast) throws Exception {
        record.findViewById(R.id.doneBtn).performClick();
        Intent next = next(record);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return open(next);
    }

    /** Picks the first row of an expense day list and opens it for editing. */
    Activity edit(Activity list) throws Exception {
        ListView l = list.findViewById(R.id.exp_list);
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        list.findViewById(R.id.doneBtn).performClick();
        return open(next(list));
    }

    JSONObject kept() {
        return server.db().optJSONArray("expenses").optJSONObject(0);
    }

    @Test
    public void addEditAndDeleteAnExpenseTheListAndSummaryFollow() throws Exception {
        (cal = calendar()).findViewById(R.id.cancelTxt).performClick();
        Activity record = open(next(cal));
        record.findViewById(R.id.foodChk).performClick();
        ((EditText) record.findViewById(R.id.exp_amt)).setText("12.50");
        ((EditText) record.findViewById(R.id.notesEdt)).setText("lunch");
        Activity list = save(record, "The expense is saved");
        assertTrue(record.isFinishing());
        done();
        assertEquals("Food", text(list, R.id.signup_title));
        assertTrue(rows(list), rows(list).contains("|EUR 12.50|"));
        JSONObject e = kept();
        assertEquals("2 12.50 lunch 0 " + fmt("yyyy-MM-dd", Calendar.getInstance()), e.optString("expense_type_id") + " "
                + e.optString("expense_amount") + " " + e.optString("notes") + " " + e.optString("recurrent") + " " + e.optString("expense_date").substring(0, 10));
        assertEquals("EUR 12.50", todaysFood());

        list.findViewById(R.id.doneBtn).performClick();
        assertEquals(list.getString(R.string.select_record), ShadowToast.getTextOfLatestToast());
        Activity change = edit(list);
        assertEquals("12.50", text(change, R.id.exp_amt));
        assertEquals("lunch", text(change, R.id.notesEdt));
        ((EditText) change.findViewById(R.id.exp_amt)).setText("15");
        list = save(change, "The expense is updated");
        done();
        assertTrue(rows(list).contains("|EUR 15.00|"));
        assertEquals("EUR 15.00", todaysFood());

        Activity delete = edit(list);
        delete.findViewById(R.id.but_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.delete_exp), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.cancelbtn).performClick();
        assertEquals(1, server.db().optJSONArray("expenses").length());
        delete.findViewById(R.id.but_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        waitFor(delete::isFinishing);
        assertEquals("The expense is deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.db().optJSONArray("expenses").length());
        assertEquals("EUR 0.00", todaysFood());
    }

    @Test
    public void validationAndRecurringAgainstSingle() throws Exception {
        (cal = calendar()).findViewById(R.id.cancelTxt).performClick();
        Activity record = open(next(cal));
        record.findViewById(R.id.doneBtn).performClick();
        assertEquals(record.getString(R.string.ent_exp_record), ShadowToast.getTextOfLatestToast());
        ((EditText) record.findViewById(R.id.exp_amt)).setText("0");
        record.findViewById(R.id.doneBtn).performClick();
        assertEquals(record.getString(R.string.ent_exp_record), ShadowToast.getTextOfLatestToast());
        record.findViewById(R.id.dateEdt).performClick();
        assertEquals(record.getString(R.string.exp_date_change), ShadowToast.getTextOfLatestToast());

        ((EditText) record.findViewById(R.id.exp_amt)).setText("40");
        record.findViewById(R.id.on_off).performClick();
        record.findViewById(R.id.doneBtn).performClick();
        assertEquals(record.getString(R.string.ent_from_to), ShadowToast.getTextOfLatestToast());
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.DATE, -3);
        to.add(Calendar.DATE, 4);
        pick(record, R.id.fromdate, from);
        pick(record, R.id.todate, to);
        assertEquals(fmt("dd MMM yy", from) + " - " + fmt("dd MMM yy", to),
                text(record, R.id.fromdate) + " " + text(record, R.id.datehighpn) + " " + text(record, R.id.todate));
        Activity list = save(record, "The expense is saved");
        assertEquals("1 " + fmt("yyyy-MM-dd", from) + " " + fmt("yyyy-MM-dd", to), kept().optString("recurrent") + " "
                + kept().optString("fromdate") + " " + kept().optString("todate"));

        done();
        Activity change = edit(list);
        assertTrue(((CheckBox) change.findViewById(R.id.on_off)).isChecked());
        assertEquals(fmt("dd MMM yy", from), text(change, R.id.fromdate));
        change.findViewById(R.id.on_off).performClick();
        save(change, "The expense is updated");
        assertEquals("0  ", kept().optString("recurrent") + " " + kept().optString("fromdate") + " " + kept().optString("todate"));
    }
}
