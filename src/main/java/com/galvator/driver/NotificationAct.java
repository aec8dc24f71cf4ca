/*
 * Shows a driver an incoming trip request and sends the driver's answer to the server. Initialize
 * reads the request JSON from the "message" extra, fills the screen, stops the background service
 * and starts a countdown that replays the notification sound on each tick. Accepting sends a
 * driver_reply query through TripAccept; declining, or letting the countdown run out, sends a
 * reject_trip query through TripReject. Both result handlers restart the service on their normal
 * path and leave this screen. The handlers share trip_id and bookedby, which Initialize sets from
 * the request and TripAccept reads or replaces.
 */
package com.galvator.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.service.NonActivity;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setLayout and Initialize override hooks of MainActivity, which also supplies the fonts,
 * ShowToast, showLog and the static mMyStatus used below.
 */
public class NotificationAct extends MainActivity {
    private SlidingMenu menu;
    private MenuSlider menu1;
    Button butt_accept;
    private Button butt_decline;
    TextView remnTimeTxt, secTxt,  passNameTxt, pickupLocTxt, dropLocTxt, distanceawayTxt,minTxt,idsec,idmin,idname,idpick,iddrop;
    RelativeLayout layout;
    /**
     * Stays null when the device has no notification sound, so every play, stop and isPlaying call
     * checks it first.
     */
    Ringtone r;
    private LinearLayout noteslayout;
    private LinearLayout passengernolayout;
    private LinearLayout fixedpricelayout;
    TextView fixedpricetxt;
    TextView passengerno,notestxt;

    private ImageView headicon;
    private TextView HeadTitle;
    private ImageView SlideImg;
    /**
     * Assigned only when the intent carries extras; both buttons and onFinish cancel it before
     * sending their request.
     */
    CountDownTimer countDownTimer;
    /**
     * time_out is the answer window in seconds, read from notification_time; it stays 0 if parsing
     * fails before that key.
     */
    int time_out, myprogress = 0;
    /**
     * Starts as the request's passengers_log_id and goes into both reject queries; TripAccept
     * replaces it with the server's trip_id on status 1.
     */
    private String trip_id = "";
    private String distance = "", distanceaway = "";
    // List of variables used in this activity
    private String pickup, pickup_time, taxi_id, company_id, passenger_phone,
            passenger_id, drop, no_of_passengers, roundtrip, passenger_name,
            profile_image, cityname, bookedby = "";
    /**
     * Raw JSON text of the request, kept in a static so it is reachable without this instance.
     */
    public static String message;
    public static Activity mFlagger;
    public static long timeSwap = 0;
    NonActivity nonactiityobj = new NonActivity();
    TextView txt;
    /**
     * d_loc, p_app_amount and fixedprice are filled from the accept response, while fixedpriced
     * comes from the incoming request.
     */
    String d_loc = "", p_app_amount = "",fixedprice="",notes="",nopassenger="",fixedpriced="";
    private String curVersion = "";

    private String devcieName = "";
    private String osName = "";
    @Override
    public int setLayout() {
        return R.layout.notification_lay;
    }

    @Override
    public void Initialize() {

        // The request data arrives only through these extras; without them no view is looked up
        // and no timer is created.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            // The background service is stopped while the request is on screen.
            // TripReject and TripAccept start it again once the server has answered.
            nonactiityobj.stopServicefromNonActivity(this);

            SlideImg = (ImageView) findViewById(R.id.slideImg);
            HeadTitle = (TextView) findViewById(R.id.headerTxt);
            HeadTitle.setText(" " + getResources().getString(R.string.Trip_Request));
            SlideImg.setVisibility(View.INVISIBLE);
            butt_accept = (Button) findViewById(R.id.butt_accept);
            butt_decline = (Button) findViewById(R.id.butt_decline);
            remnTimeTxt = (TextView) findViewById(R.id.rmnTimeTxt);
            secTxt = (TextView) findViewById(R.id.secTxt);
            passNameTxt = (TextView) findViewById(R.id.pass_name);
            pickupLocTxt = (TextView) findViewById(R.id.pickup_loc);
            dropLocTxt = (TextView) findViewById(R.id.drop_loc);
            distanceawayTxt = (TextView) findViewById(R.id.distanceaway);
            idsec=(TextView)findViewById(R.id.idsec);
            idmin=(TextView)findViewById(R.id.idmin);
            minTxt=(TextView)findViewById(R.id.minTxt);
            idname=(TextView)findViewById(R.id.idname);
            idpick=(TextView)findViewById(R.id.idpick);
            iddrop=(TextView)findViewById(R.id.iddrop);
            noteslayout = (LinearLayout)findViewById(R.id.noteslayout);
            passengernolayout = (LinearLayout)findViewById(R.id.passengernolayout);
            fixedpricelayout = (LinearLayout)findViewById(R.id.fixedpricelayout);
            fixedpricetxt = (TextView)findViewById(R.id.fixedprice);
            passengerno = (TextView)findViewById(R.id.passengerno);
            notestxt = (TextView)findViewById(R.id.notes);

            HeadTitle.setTypeface(fonthead());
            butt_accept.setTypeface(fontnormal());
            butt_decline.setTypeface(fontnormal());
            remnTimeTxt.setTypeface(fontnormal());
            secTxt.setTypeface(fontnormal());
            passNameTxt.setTypeface(fontnormal());
            pickupLocTxt.setTypeface(fontnormal());
            dropLocTxt.setTypeface(fontnormal());
            distanceawayTxt.setTypeface(fontnormal());
            idsec.setTypeface(fontnormal());
            idmin.setTypeface(fontnormal());
            minTxt.setTypeface(fontnormal());
            idname.setTypeface(fontnormal());
            idpick.setTypeface(fontnormal());
            iddrop.setTypeface(fontnormal());

            // Holds the whole request; trip_details and its nested booking_details are read from
            // it below.
            message = bun.getString("message");
            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // null when the phone has no notification sound.
            r = RingtoneManager.getRingtone(getApplicationContext(),
                    notification);
            try {
                // A missing key throws JSONException, which the catch only logs, so every field
                // after that key keeps its earlier value: null for most strings, "" for bookedby.
                JSONObject jobj1 = new JSONObject(message);

                JSONObject tripdetails = jobj1.getJSONObject("trip_details");
                time_out = tripdetails.getInt("notification_time");
                trip_id = tripdetails.getString("passengers_log_id");
                notes = tripdetails.getString("notes");
                nopassenger = tripdetails.getString("no_passenger");
                fixedpriced = tripdetails.getString("fixedprice");

                JSONObject details = tripdetails.getJSONObject("booking_details");
                pickup = details.getString("pickupplace");
                pickup=pickup.trim();
                // Capitalises only the first character after trimming, for example "  main street"
                // becomes "Main street"; an empty place is left empty.
                if (pickup.length() != 0) {
                    pickup = Character.toUpperCase(pickup.charAt(0)) + pickup.substring(1);
                }

                drop = details.getString("drop");
                drop=drop.trim();
                if (drop.length() != 0) {
                    drop = Character.toUpperCase(drop.charAt(0)) + drop.substring(1);
                }
                pickup_time = details.getString("pickup_time");
                passenger_phone = details.getString("passenger_phone");
                passenger_id = details.getString("passenger_id");
                distance = details.getString("distance_away");
                passenger_name = details.getString("passenger_name");
                distanceaway = details.getString("distance_away");

                // A non-blank note is shown behind a bold label built with Html.fromHtml; a blank
                // note hides the whole row.
                if(!notes.trim().equalsIgnoreCase("")) {
                    noteslayout.setVisibility(View.VISIBLE);
                    notestxt.setText(Html.fromHtml("<b>"+getResources().getString(R.string.notes)+": </b>"+notes));
                }else{
                    noteslayout.setVisibility(View.GONE);
                }

                // Exactly "0" hides the passenger row; any other value is shown as is, for example
                // "3" becomes "3 PPL".
                if(!nopassenger.trim().equalsIgnoreCase("0")) {
                    passengernolayout.setVisibility(View.VISIBLE);
                    passengerno.setText(nopassenger+" PPL");
                }else{
                    passengernolayout.setVisibility(View.GONE);
                }

                // "0" means no fixed price; otherwise the amount is prefixed with the
                // site_currency stored in the session.
                if(!fixedpriced.trim().equalsIgnoreCase("0")) {
                    fixedpricelayout.setVisibility(View.VISIBLE);
                    fixedpricetxt.setText(" " + SessionSave.getSession("site_currency", NotificationAct.this) + " " + fixedpriced);
                }else{
                    fixedpricelayout.setVisibility(View.GONE);
                }

                // bookedby keeps its "" default unless the server sends a non-empty value;
                // TripAccept later opens a screen only for "1" or "2".
                if (!(details.getString("bookedby").length() == 0)) {
                    bookedby = details.getString("bookedby");
                }

                // The passenger phone is stored in the shared status before the name and city are
                // parsed, so it is set even if those later keys are missing.
                mMyStatus.setpassengerphone(passenger_phone);

                passenger_name=passenger_name.trim();
                if(passenger_name.length()!=0)
                {
                    passenger_name=Character.toUpperCase(passenger_name.charAt(0))+passenger_name.substring(1);
                }
                cityname = details.getString("cityname");
                cityname=cityname.trim();
                if(cityname.length()!=0)
                {
                    cityname=Character.toUpperCase(cityname.charAt(0))+cityname.substring(1);
                }
                profile_image = details.getString("profile_image");

                Log.d("Booked by", bookedby);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // distance is only parsed and reformatted to two decimals here, while the label itself
            // shows the raw distanceaway text, for example "(3.456 KM Away)".
            if (!(distance.length() == 0)) {
                float f = Float.parseFloat(distance);
                distance = String.format("%.02f", f);
                if (distance.equals("")) {
                    distanceawayTxt.setText("");
                } else {
                    distanceawayTxt.setText("(" + distanceaway + " KM Away)");
                }
                passNameTxt.setText(passenger_name);
                pickupLocTxt.setText(pickup);
                dropLocTxt.setText(drop);
            } else {
                passNameTxt.setText(passenger_name);
                pickupLocTxt.setText(pickup);
                dropLocTxt.setText(drop);
            }
            // Adds one second to the window, so a time_out of 30 gives a 31000 ms countdown that
            // ticks about once per second.
            countDownTimer=new MyCounter((time_out + 1) * 1000, 1000);
            countDownTimer.start();
        }
        butt_accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // Cancelling first keeps onFinish from sending a timeout reject while the
                    // accept request is still pending.
                    countDownTimer.cancel();
                    if (r != null) r.stop();
                    // The trip id is written to both the shared status and the session so later
                    // screens can read it from either place.
                    MainActivity.mMyStatus.settripId(trip_id);

                    SessionSave.saveSession("trip_id", "" + trip_id, getApplicationContext());

                    MainActivity.mMyStatus.setpassengerId(trip_id);

                    // getPackageInfo can throw NameNotFoundException; the catch below then shows a
                    // connection toast and returns to FlaggerAct.
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    curVersion = pinfo.versionName;
                    devcieName = Build.MODEL;
                    osName = Build.VERSION.RELEASE;

                    // driver_reply=A marks acceptance, and driver_version joins the app version
                    // name, device model and OS release with " - ".
                    String Url = "type=driver_reply" + "&pass_logid=" + trip_id + "&driver_id=" + SessionSave.getSession("Id", NotificationAct.this) +
                            "&taxi_id=" + SessionSave.getSession("taxi_id", NotificationAct.this) + "&company_id=" + SessionSave.getSession("company_id", NotificationAct.this) +
                            "&driver_reply=A&field=Sample Comments for rejection&flag=0&driver_version=" + curVersion + " - "+devcieName+" - "+osName;
                    new TripAccept(Url);
                } catch (Exception e) {
                    e.printStackTrace();
                    countDownTimer.cancel();
                    ShowToast(NotificationAct.this, getResources().getString(R.string.check_internet));
                    Intent i = new Intent(NotificationAct.this, FlaggerAct.class);
                    // These flags start FlaggerAct in a cleared task, so the back button cannot
                    // return to this request.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }
        });


        butt_decline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping the timer and sound first keeps onFinish from sending a second, timeout
                // reject.
                countDownTimer.cancel();
                if (r != null) r.stop();
                Log.e("Notification act--->", SessionSave.getSession("status", NotificationAct.this));

                // reject_type=1 marks a reject by the driver, while the timeout path in onFinish
                // sends 0.
                String Url = "type=reject_trip&trip_id=" + trip_id + "&driver_id=" + SessionSave.getSession("Id", NotificationAct.this) + "&reason=&reject_type=1";
                new TripReject(Url);
            }
        });
    }


    /**
     * Sends a reject_trip query and handles its answer; the request starts as soon as the object
     * is constructed.
     */
    private class TripReject implements APIResult {
        String msg;

        public TripReject(String url) {
            // Hands the query to APIService with this object as the callback, so getResult runs
            // once the server has answered.
            new APIService(NotificationAct.this, this, null, true).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            Log.e("Notification act1--->", SessionSave.getSession("status", NotificationAct.this));
            showLog("Reject:" + result);
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Status 6 keeps the server message without showing it, 7 and 8 show the
                    // server message, and every other status shows the fixed "Request is rejected"
                    // text.
                    if (json.getInt("status") == 6) {
                        msg = json.getString("message");

                    } else if (json.getInt("status") == 7) {
                        msg = json.getString("message");
                        ShowToast(getApplicationContext(), msg);
                    } else if (json.getInt("status") == 8) {
                        msg = json.getString("message");
                        ShowToast(getApplicationContext(), msg);
                    } else if (json.getInt("status") != 6||json.getInt("status") != 8||
                            json.getInt("status") != 3||json.getInt("status") != 2||
                            json.getInt("status") != -1) {
                        ShowToast(getApplicationContext(), "Request is rejected");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed call still falls through to the service restart and navigation below,
                // so the driver always leaves this screen.
                ShowToast(getApplicationContext(), "" + getResources().getString(R.string.check_net_connection));
            }

            // Pairs with the stop in Initialize and runs whatever the response, even after a JSON
            // parse error.
            nonactiityobj.startServicefromNonActivity(NotificationAct.this);
            Intent intent = new Intent(NotificationAct.this, FlaggerAct.class);
            // Clears the task so FlaggerAct becomes the only screen left after the reject.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * This sends driver_reply and handles the answer. Status 1 stores the trip and opens its
     * screen; every status then shows the server message, starts the location service again and
     * closes this screen.
     */
    private class TripAccept implements APIResult {
        String msg;

        /**
         * Starts the request at construction, the same way TripReject does.
         */
        public TripAccept(String url) {
            new APIService(NotificationAct.this, this, null, true).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(result);

                    // Only status 1 carries a detail object; every other status just supplies the
                    // message that is shown.
                    if (json.getInt("status") == 1) {

                        msg = json.getString("message");

                        JSONObject detail = json.getJSONObject("detail");

                        // The trip id from the response replaces the request's passengers_log_id
                        // for everything that follows.
                        trip_id = detail.getString("trip_id");

                        JSONObject driverdetails = detail.getJSONObject("driverdetails");
                        d_loc = driverdetails.getString("drop_location");

                        p_app_amount = driverdetails.getString("approx_fare");
                        fixedprice=driverdetails.getString("fixedprice");
                        // fare_type 0 stores the approximate fare and 1 the fixed price, for
                        // example fixedprice "0" with approx_fare "12.50" saves fare "12.50".
                        if(fixedprice.equalsIgnoreCase("0")) {
                            // not fixed price
                            SessionSave.saveSession("fare_type", "0", NotificationAct.this);
                            SessionSave.saveSession("fare", p_app_amount, NotificationAct.this);
                        }else {
                            SessionSave.saveSession("fare_type", "1", NotificationAct.this);
                            SessionSave.saveSession("fare", fixedprice, NotificationAct.this);
                        }
                        System.out.println("p_app_amount" + p_app_amount);
                        // bookedby "1" saves the trip as status "B" and opens OngoingAct, "2"
                        // opens UpcomingtripAct, and any other value opens no screen and just
                        // shows the message.
                        if (bookedby.equals("1")) {
                            MainActivity.mMyStatus.settripId(trip_id);
                            SessionSave.saveSession("trip_id", "" + trip_id, getApplicationContext());
                            SessionSave.saveSession("status", "B", getApplicationContext());
                            SessionSave.saveSession("bookedby", "" + bookedby, getApplicationContext());
                            Intent i = new Intent(getApplicationContext(), OngoingAct.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            startActivity(i);
                            finish();

                        } else if (bookedby.equals("2")) {
                            MainActivity.mMyStatus.settripId(trip_id);
                            SessionSave.saveSession("bookedby", "" + bookedby, getApplicationContext());
                            Intent i = new Intent(getApplicationContext(), UpcomingtripAct.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                    } else if (json.getInt("status") == 5) {
                        msg = json.getString("message");
                    } else if (json.getInt("status") == 7) {
                        msg = json.getString("message");
                    } else {
                        msg = json.getString("message");
                    }
                    // Runs for every parsed status, so after a status 1 navigation the toast still
                    // appears and the service still restarts.
                    ShowToast(NotificationAct.this, msg);
                    nonactiityobj.startServicefromNonActivity(NotificationAct.this);
                    NotificationAct.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On a failed call only the toast is shown before the screen closes.
                ShowToast(getApplicationContext(), "" + getResources().getString(R.string.check_net_connection));
            }
           finish();
        }

    }


    /**
     * Class for Countdown the response time for accept and reject the request
     */
    class MyCounter extends CountDownTimer {
        int time = 1;

        public MyCounter(long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);


        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Calling play on each tick keeps the sound going for as long as the request stays
            // open.
            if (r != null) r.play();
            // Whole seconds remain after truncation, for example 29500 ms shows 29.
            long sec = (millisUntilFinished / 1000);

             secTxt.setText("" + (sec));
            remnTimeTxt.setText((sec) + " "
                    + getResources().getString(R.string.seconds_to_left));
            time++;

        }

        @Override
        public void onFinish() {
            // Logs whether the sound was still playing when the countdown ended.
            Log.i("Finished", "" + (r != null && r.isPlaying()));

            // Stops the shared timer before the sound is stopped and the timeout reject is sent.
            countDownTimer.cancel();
            if (r != null) r.stop();
            // reject_type=0 marks that the window expired without an answer from the driver.
            String Url = "type=reject_trip&trip_id=" + trip_id + "&driver_id=" + SessionSave.getSession("Id", NotificationAct.this) + "&reason=&reject_type=0";

            new TripReject(Url);
        }
    }


}
