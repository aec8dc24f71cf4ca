/*
 * Drives the add-credit screen reached from home. It loads the driver's recharge history, redeems
 * voucher codes and charges cards through driver_recharge_api, and answers each outcome with an
 * alert. addCredit signs in and opens the screen, and the tests fill fields through text, fillCard
 * and pickExpiry. alert waits for the answer's dialog and checks its message before a test taps
 * OK. Balances are checked in the session, on the home screen and on the server.
 */
package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvator.driver.utils.SessionSave;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Add credit (VoucherAct): the recharge history, vouchers and cards against the stand-in. */
public class VoucherTest extends AppTest {

    @Test
    public void voucherAddsCreditAndOkReturnsHome() throws Exception {
        Activity voucher = addCredit("anna@example.test", "anna123");
        ListView list = voucher.findViewById(R.id.history_list);
        // The history list gets its adapter once the history has loaded. Each row reads type,
        // masked code or card, amount and date.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Admin deposit XXXXXXXX EUR 50.00 2026-01-02 09:00:00", row(list, 0));

        voucher.findViewById(R.id.voucher_text).performClick();
        // The code is typed with spaces around it, and the request carries it trimmed.
        text(voucher, R.id.voucher_code, " GALV-25 ");
        voucher.findViewById(R.id.voucher_done).performClick();
        // The balance goes from 50.00 to 75.00. The new voucher row goes to the top of the list,
        // and the session's account_balance follows.
        AlertDialog alert = alert("Your credit is now EUR 75.00");
        assertEquals("GALV-25", server.requests("driver_recharge_api").get(0).getString("recharge_code"));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith("Voucher code GALV-25 EUR 25.00"));
        assertEquals("75.00", SessionSave.getSession("account_balance", voucher));

        // OK on the alert opens home, whose credit line has no space between EUR and the amount.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity home = open(next(voucher));
        assertEquals(FlaggerAct.class, home.getClass());
        assertEquals("Your credit : EUR75.00", ((TextView) home.findViewById(R.id.credit_points)).getText().toString());
        assertEquals("75.00", server.driver("1").getString("account_balance"));
    }

    @Test
    public void wrongOrUsedVoucherShowsTheMessageAndClearsTheCode() throws Exception {
        // A driver with no recharges gets the empty-history message instead of rows.
        Activity voucher = addCredit("bernd@example.test", "bernd123");
        TextView msg = voucher.findViewById(R.id.history_msg);
        waitFor(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals("No recharges yet", msg.getText().toString());

        // An empty code is caught on the screen with a toast, before any request is sent.
        voucher.findViewById(R.id.voucher_done).performClick();
        assertEquals("Please enter the voucher code", ShadowToast.getTextOfLatestToast());
        // Marks the first voucher in the server's data as used; the second case expects that
        // voucher to be GALV-10.
        server.db().getJSONArray("vouchers").getJSONObject(0).put("used_by", "1");
        String[][] cases = {{"NOPE", "This voucher code is not valid"}, {"GALV-10", "This voucher has already been used"}};
        for (String[] c : cases) {
            text(voucher, R.id.voucher_code, c[0]);
            voucher.findViewById(R.id.voucher_done).performClick();
            // OK on each failure alert clears the code field. Idling the looper lets that clearing
            // run before the check.
            alert(c[1]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("", ((TextView) voucher.findViewById(R.id.voucher_code)).getText().toString());
        }
        // Neither failure changed the balance.
        assertEquals("4.00", server.driver("2").getString("account_balance"));
    }

    @Test
    public void approvedCardAddsCreditAndOkReturnsHome() throws Exception {
        // Without this call, as in the next test, the card is declined.
        server.approveCards(true);
        Activity voucher = addCredit("anna@example.test", "anna123");
        voucher.findViewById(R.id.creditcard_rightarrow).performClick();
        fillCard(voucher);
        voucher.findViewById(R.id.recharge_done).performClick();
        // 50.00 plus the 20 charged gives 70.00.
        alert("Your credit is now EUR 70.00").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(FlaggerAct.class.getName(), next(voucher).getComponent().getClassName());
        JSONObject sent = server.requests("driver_recharge_api").get(0);
        // The expiry month travels zero-padded, together with the year and recharge_type 2 for a
        // card.
        assertEquals("03 2030 2", sent.getString("expmonth") + " " + sent.getString("expyear") + " " + sent.getString("recharge_type"));
        assertEquals("70.00", server.driver("1").getString("account_balance"));
        ListView list = voucher.findViewById(R.id.history_list);
        // The card shows masked down to its last four digits.
        assertTrue(row(list, 0).startsWith("Credit card XXXX XXXX XXXX 1111 EUR 20.00"));
    }

    @Test
    public void cardFormChecksEachFieldAndADeclinedCardClearsIt() throws Exception {
        Activity voucher = addCredit("anna@example.test", "anna123");
        voucher.findViewById(R.id.credit_card_text).performClick();
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.credit_Card_layout).getVisibility());
        String[] toasts = {"Please enter the name on the card", "Please enter the card number",
                "Please enter the expiry month and year", "Please enter the CVV", "Please enter the amount"};
        // Each tap on done stops at the first empty field, in the order name, number, expiry, CVV,
        // amount. Filling field i after its toast lets the next tap reach the next check.
        for (int i = 0; i < toasts.length; i++) {
            voucher.findViewById(R.id.recharge_done).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i == 0) text(voucher, R.id.card_name, "Anna Berger");
            if (i == 1) text(voucher, R.id.card_number, "4111111111111111");
            if (i == 2) pickExpiry(voucher);
            if (i == 3) text(voucher, R.id.card_cvv, "123");
            if (i == 4) text(voucher, R.id.card_amount, "20");
        }
        // No check has passed until now, so nothing was sent.
        assertEquals(0, server.requests("driver_recharge_api").size());
        voucher.findViewById(R.id.recharge_done).performClick();
        // A declined card clears every card field, month and year included, and leaves the balance
        // at 50.00.
        alert("The card was declined").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        for (int id : new int[] {R.id.card_name, R.id.card_number, R.id.credit_card_month, R.id.credit_card_year, R.id.card_cvv, R.id.card_amount})
            assertEquals("", ((TextView) voucher.findViewById(id)).getText().toString());
        assertEquals("50.00", server.driver("1").getString("account_balance"));
    }

    /**
     * Signs in, taps add credit on home and opens the screen that tap started.
     */
    private Activity addCredit(String email, String password) throws Exception {
        FlaggerAct home = signIn(email, password);
        home.findViewById(R.id.add_credit).performClick();
        Activity voucher = open(next(home));
        assertEquals(VoucherAct.class, voucher.getClass());
        return voucher;
    }

    private static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void fillCard(Activity a) {
        text(a, R.id.card_name, "Anna Berger");
        text(a, R.id.card_number, "4111111111111111");
        pickExpiry(a);
        text(a, R.id.card_cvv, "123");
        text(a, R.id.card_amount, "20");
    }

    /** Picks March 2030 in the expiry picker the month field opens. */
    private static void pickExpiry(Activity a) {
        a.findViewById(R.id.credit_card_month).performClick();
        // updateDate takes a zero-based month, so 2 is March, which the month field shows as 03.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 2, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("03 2030", ((TextView) a.findViewById(R.id.credit_card_month)).getText() + " "
                + ((TextView) a.findViewById(R.id.credit_card_year)).getText());
    }

    /** The alert the answer raises, waited for, with its message checked. */
    private static AlertDialog alert(String message) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage().toString());
        // Resetting the shadow's record makes the next call wait for a new alert instead of
        // returning this one.
        ShadowAlertDialog.reset();
        return alert;
    }

    /** A history row's texts: type, code or card, amount, date. */
    private static String row(ListView list, int i) {
        // Passing null as the view to reuse makes the adapter build a fresh row.
        View v = list.getAdapter().getView(i, null, list);
        return String.join(" ", ((TextView) v.findViewById(R.id.cardtype)).getText(), ((TextView) v.findViewById(R.id.cardnumber)).getText(),
                ((TextView) v.findViewById(R.id.recharge_Amount)).getText(), ((TextView) v.findViewById(R.id.recharge_date)).getText());
    }
}
