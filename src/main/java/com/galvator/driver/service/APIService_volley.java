/*
 * Sends one web-service request through Volley. onPreExecute shows a progress dialog.
 * doInBackground builds the URL and, for POST, a parameter map, then adds a StringRequest to
 * AppController's shared queue and returns without waiting for the answer. The request's outcome
 * reaches the APIResult callback from the Volley listeners, which also dismiss the dialog.
 * onPostExecute reports only the offline case, which is found before any request is made. The
 * result, isSuccess and map fields carry state from doInBackground to the listeners and to
 * onPostExecute.
 */
package com.galvator.driver.service;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galvator.driver.R;
import com.galvator.driver.data.CommonData;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.utils.AppController;
import com.galvator.driver.utils.NetworkStatus;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class APIService_volley extends AsyncTask<String, String, String> {

   public Context mContext;
    StringRequest ObjReq;
    private InputStream in;
    /**
     * Form fields for a POST, built from data in doInBackground and copied by getParams. It stays
     * null for GET or when data is null.
     */
    HashMap<String,String>map;
    private APIResult response;
    private final List<NameValuePair> data;
    private boolean isSuccess=true;
    private boolean getMethod =true;
    /**
     * Set to Request.Method.GET or POST from getMethod inside doInBackground.
     */
    int requestingMethod=0;
    /**
     * Each task's own progress dialog, as in APIService.
     */
    public Dialog mProgressdialog;

    /**
     * Stays "" unless the offline branch or onResponse assigns it; doInBackground returns whatever
     * it holds at that moment.
     */
    String result = "";
    NonActivity nonactiityobj = new NonActivity();
    final String check_internet = "Check your Internet Connection";
    final String please_try_again = "Please try again later!";
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Progress Dialog Box
            View view = View.inflate(mContext, R.layout.progress_bar, null);
            mProgressdialog = new Dialog(mContext, R.style.NewDialog);
            mProgressdialog.setContentView(view);
            mProgressdialog.setCancelable(false);
            mProgressdialog.show();

        } catch (Exception e) {
            System.err.println("Exception @ dialog show in service"+e.getMessage());
        }
    }

    public APIService_volley(Context mContext, APIResult response,
                             List<NameValuePair> data, boolean getMethod) {
        this.mContext = mContext;
        this.response = response;
        this.data = data;
        this.getMethod = getMethod;
    }


    @Override
    protected String doInBackground(String... params) {

        // Logs the airplane-mode state only. It plays no part in whether the request is sent.
        System.err.println("Ez volley pro api request" + isAirplaneModeOn(mContext));


        if (!NetworkStatus.isOnline(mContext)) {

            isSuccess = false;
            // Unlike APIService, the offline message comes from string resources. onPostExecute
            // passes it to the callback.
            this.result = mContext.getResources().getString(R.string.no_connection);
            return this.result;
        }
    else {
        // Get Api Url
        String url="";

        // Only spaces are escaped, in the caller's array. For example "x=a b" becomes "x=a%20b"
        // and is appended directly to BasePath.
        params[0] = params[0].replace(" ", "%20");
        // No language parameter is added here, unlike APIService. params[0] must carry its full
        // query itself.
        url = CommonData.BasePath+params[0];
        System.err.println("Ez volley pro api request" +url );

        if(getMethod ==true)
        {
            requestingMethod =Request.Method.GET; // For GET
        }
        else {
            requestingMethod =Request.Method.POST; // For POST
            // With a null list the map stays null, and getParams then sends an empty parameter
            // set.
            if (data != null) {
                map = new HashMap<String, String>();
                for (int i = 0; i < data.size(); i++)
                {

                    String values ="";
                    Log.d( "Api Request", "" + data.get(i));
                    // Each pair is split at its first "=". A pair with no value maps its key to "".
                    // A repeated key keeps its last value.
                    String[] datasetary = data.get(i).toString().split("=", 2);
                    // This relies on the pair's toString giving name=value. Example: phone=12=34
                    // gives key phone and value 12=34.
                    String key = datasetary[0];
                    if(datasetary.length>1)
                    {
                        values = datasetary[1];
                    }
                    map.put(key, values);
                }
            }
        }




        // Build the request
        ObjReq = new StringRequest(requestingMethod, url,
                new Response.Listener<String>() {
                    // isSuccess is always true here, because only the offline branch sets it
                    // false, and that branch returns before a request is queued.
                    @Override
                    public void onResponse(String res) {
                        try {
                            if (mProgressdialog != null && mProgressdialog.isShowing()) {
                                mProgressdialog.dismiss();
                            }
                                // The callback gets the raw body, without the Html.fromHtml step
                                // that APIService applies.
                                response.getResult(isSuccess, res);
                            result =res;
                            Log.d("Ez volley pro api response", "" + res);

                        }
                        catch (Exception e) {
                            Log.e("Exception @ volley onResponse", "" + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            // Volley calls this for any failure, including the 10-second timeout set on the
            // request below.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handle error


                try {
                    if (mProgressdialog != null && mProgressdialog.isShowing()) {
                        mProgressdialog.dismiss();
                    }
                } catch (Exception e) {
                }

                // Each branch appends a label to this prefix; an error of any other type leaves
                // only the prefix. Example: a TimeoutError gives "Please Try Again, Request
                // Timeout".
                String errorMessage = "Please Try Again, ";

                // Volley's ClientError is a subclass of ServerError, so ClientError is tested
                // before ServerError; swapping them would label 4xx responses as server errors.
                if (error instanceof NetworkError) {
                    errorMessage += "Network Connection Error ";
                } else if (error instanceof ClientError) {
                    errorMessage += "Client Error ";
                } else if (error instanceof ServerError) {
                    errorMessage += "Server connection Error ";
                } else if (error instanceof AuthFailureError) {
                    errorMessage += "AuthFailureError ";
                }
                else if (error instanceof ParseError) {
                    errorMessage += "ParseError ";
                } else if (error instanceof NoConnectionError) {
                    errorMessage += "Network Connection Error ";
                } else if (error instanceof TimeoutError) {
                    errorMessage +="Request Timeout";
                }

                System.err.println("errorMessage"+errorMessage);

                // Always reports failure with false, whatever isSuccess holds.
                response.getResult(false, errorMessage);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                // Volley reads this map to build a POST body. For GET, or when no map was built,
                // an empty map is returned.
                Map<String, String> param = new HashMap<String, String>();
                if(!getMethod && map != null)
                {
                    param.putAll(map);
                }

                return param;
            }

        };

        // No retries
        ObjReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The call returns immediately; the listeners above run once Volley finishes the request.
        AppController.getInstance().addToRequestQueue(ObjReq);

    }



        // Returned without waiting for the response. onPostExecute ignores this value while
        // isSuccess is true.
        return this.result;

    }

    @Override
    protected void onPostExecute(String result)
    {

        super.onPostExecute(result);
        // Only the offline branch sets isSuccess false, so this passes the no_connection text to
        // the callback. Online outcomes are reported only by the listeners, so the callback is
        // called once.
        if (!isSuccess) {
            if (mProgressdialog != null && mProgressdialog.isShowing()) {
                mProgressdialog.dismiss();
            }
            response.getResult(false, result);
        }
    }

    // Checking the phone is in Airplane mode
    public static boolean isAirplaneModeOn(Context context) {


        // Reads AIRPLANE_MODE_ON, defaulting to 0 when the setting is absent; any nonzero value
        // counts as on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;

    }

}
