/*
 * Checks APIService_volley against the server. Each request runs on AppController's Volley queue
 * and reports a success flag and the body to the caller's callback. Both APIService and
 * APIService_volley must close their dialogs once answered. send builds a fresh caller activity,
 * starts one request and waits for its answer, and the queue is stopped after each test.
 */
package com.galvator.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.galvator.driver.data.CommonData;
import com.galvator.driver.service.APIService;
import com.galvator.driver.service.APIService_volley;
import com.galvator.driver.utils.AppController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** APIService_volley: requests go through AppController's Volley queue and answer the caller's APIResult; both services' dialogs. */
public class VolleyTest extends AppTest {

    /**
     * The latest callback's success flag and result. send resets it to null so the wait ends on
     * this request's answer and not an earlier one.
     */
    private Object[] answer;

    private void send(boolean get, String request, BasicNameValuePair... form) throws Exception {
        answer = null;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The form pairs go with the request, and the last argument picks GET when true and POST
        // when false.
        new APIService_volley(caller, (ok, result) -> answer = new Object[] { ok, result }, Arrays.asList(form), get).execute(request);
        waitFor(() -> answer != null);
    }

    @After
    public void stopQueue() {
        // Stops the application's shared Volley queue so its dispatcher threads end with each
        // test.
        AppController.getInstance().getRequestQueue().stop();
    }

    @Test
    public void getAndPostReachTheServerAndAnswerTheCaller() throws Exception {
        // The queue used is the application's own, which needs the test application to be
        // AppController.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        send(true, "type=assignedtaxi_list&driver_id=1");
        assertEquals(true, answer[0]);
        assertEquals("W-1234-T", new JSONObject((String) answer[1]).getJSONArray("detail").getJSONObject(0).getString("taxi_no"));

        // The note holds = signs, and the server receives all three fields unchanged, so the form
        // encoding keeps them intact.
        send(false, "type=tell_to_friend_by_sms", new BasicNameValuePair("driver_id", "2"), new BasicNameValuePair("phone", "06641112223"),
                new BasicNameValuePair("note", "code=A1=="));
        assertEquals(true, answer[0]);
        assertEquals("Your invitation was sent to 06641112223", new JSONObject((String) answer[1]).getString("message"));
        JSONObject sent = server.requests("tell_to_friend_by_sms").get(0);
        assertEquals("2 06641112223 code=A1==", sent.getString("driver_id") + " " + sent.getString("phone") + " " + sent.getString("note"));
    }

    @Test
    public void offlineAnswersNoConnectionAndClosesTheDialog() throws Exception {
        // With no active network the callback gets false and "No connection", and the progress
        // dialog is closed.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(true, "type=assignedtaxi_list&driver_id=1");
        assertEquals("false No connection", answer[0] + " " + answer[1]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void requestsAtOnceEachCloseTheirDialog() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> answers = new ArrayList<>();
        // Two rounds start both services at once on the same caller. All four answers must be
        // true, and every dialog shown must end up closed, not just the last one.
        for (int i = 0; i < 2; i++) {
            new APIService(caller, (ok, result) -> answers.add(ok), true).execute("type=assignedtaxi_list&driver_id=1");
            new APIService_volley(caller, (ok, result) -> answers.add(ok), null, true).execute("type=assignedtaxi_list&driver_id=1");
        }
        waitFor(() -> answers.size() == 4);
        assertEquals("[true, true, true, true]", answers.toString());
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing());
    }

    @Test
    public void aFailureAnswersPleaseTryAgain() throws Exception {
        // Starting a server and stopping it at once leaves an address where nothing answers.
        // Pointing BasePath there makes the request fail, which reaches the callback as false with
        // the retry message, trailing space included.
        companyserver.CompanyServer gone = companyserver.CompanyServer.start(0);
        gone.stop();
        CommonData.BasePath = gone.basePath();
        send(true, "type=assignedtaxi_list&driver_id=1");
        assertEquals(false, answer[0]);
        assertEquals("Please Try Again, Network Connection Error ", answer[1]);
    }
}
