/*
 * Each task runs in three steps. onPreExecute shows a non-cancelable progress dialog.
 * doInBackground then builds the URL from CommonData.BasePath, the session language and the
 * caller's path, and fetches it by plain GET or by form POST through postData. onPostExecute
 * dismisses the dialog and converts the text before handing it on. The isSuccess field starts true
 * and is set false on every failure path, and each failure path returns a short message in place
 * of a body, so callers must check the flag before parsing. The response stream is kept in the in
 * field between fetching and reading.
 */
package com.galvator.driver.service;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.galvator.driver.R;
import com.galvator.driver.data.CommonData;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.utils.NetworkStatus;
import com.galvator.driver.utils.SessionSave;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Service Class which get data from webservice: runs one HTTP request off the UI thread and hands
 * the response text to an APIResult callback on the UI thread.
 */
@SuppressWarnings("deprecation")
public class APIService extends AsyncTask<String, String, String> {

    private final Context mContext;
    private boolean isSuccess = true;
    private final APIResult response;
    private List<NameValuePair> data;
    /**
     * Set by the GET connection or by postData. Null after the try block means postData failed.
     */
    private InputStream in;
    /**
     * True selects a URLConnection GET; false selects an Apache HttpClient form POST of data.
     */
    private boolean isGetMethod = true;
    /**
     * Returned as the result, with isSuccess false, when NetworkStatus reports no connection;
     * please_try_again covers a null stream or a failed read.
     */
    final String check_internet = "Check your Internet Connection";
    final String please_try_again = "Please try again later!";
    /**
     * Each task's own progress dialog, so each task dismisses the dialog it showed.
     */
    public Dialog mProgressdialog;
    NonActivity nonactiityobj = new NonActivity();

    /**
     * Constructor to initialize the values
     * 
     * @param mContext
     * @param response
     * @param data
     * @param isGetMethod
     */
    public APIService(Context mContext, APIResult response,
                      List<NameValuePair> data, boolean isGetMethod) {
        this.mContext = mContext;
        this.response = response;
        this.data = data;
        this.isGetMethod = isGetMethod;
    }

    /**
     * Constructor to initialize the values
     * 
     * @param mContext
     * @param response
     */
    public APIService(Context mContext, APIResult response, boolean isGetMethod) {
        // Leaves data null, so a task built this way has no form fields to POST.
        this.mContext = mContext;
        this.response = response;
        this.isGetMethod = isGetMethod;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Progress Dialog Box
            View view = View.inflate(mContext, R.layout.progress_bar, null);
            // A failure while building the dialog is swallowed. The request still runs without
            // the dialog showing.
            mProgressdialog = new Dialog(mContext, R.style.NewDialog);
            mProgressdialog.setContentView(view);
            mProgressdialog.setCancelable(false);
            mProgressdialog.show();

        } catch (Exception ex) {

        }
    }

    @Override
    protected String doInBackground(String... path) {

        // Check the internet connection
        if (!NetworkStatus.isOnline(mContext)) {

            isSuccess = false;
            return check_internet;
        } else {
            // Get Api Url
            path[0] = path[0].replace(" ", "%20");
            // Example: path "a=1&b=x y" with a stored language of fr gives BasePath +
            // "lang=fr&a=1&b=x%20y".
            String url = CommonData.BasePath+"lang="+SessionSave.getSession("Lang",mContext)+"&" + path[0];
            System.out.println("API service " + url);

            try {

                if (isGetMethod) {
                    // Connect url and get Response
                    URL u = new URL(url);
                    URLConnection c;
                    c = u.openConnection();
                    // Ten-second limits on connecting and on each read; exceeding either throws
                    // SocketTimeoutException, handled below.
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000); // add timeout
                    c.connect();
                    in = c.getInputStream();
                } else {
                    // Connect url and post data and get Response
                    in = postData(url, data);
                }

            } catch (SocketTimeoutException timeout) {
                // This catch and the ClientProtocolException catch must stay ahead of the
                // IOException catch. Both types extend IOException, and Java rejects a subclass
                // catch placed after its superclass.
                if (mProgressdialog.isShowing()) {
                    mProgressdialog.dismiss();
                }

                // These error strings are returned with isSuccess false, so the callback does not
                // take them for a response body.
                isSuccess = false;
                return "server connection timout";

            } catch (ClientProtocolException e) {
                if (mProgressdialog.isShowing()) {
                    mProgressdialog.dismiss();
                }
                Log.i("ClientProtocolException @ Webservice", "" + e.toString());

                isSuccess = false;
                return "Client Protocol Exception";

            } catch (IOException e) {

                if (mProgressdialog.isShowing()) {
                    mProgressdialog.dismiss();
                }
                Log.i("IOException @ Webservice", "" + e.toString());

                isSuccess = false;
                return "IOException";

            } catch (Exception e) {

                // Takes runtime exceptions from the connection setup or postData, which the
                // IOException handlers above do not cover.
                if (mProgressdialog.isShowing()) {
                    mProgressdialog.dismiss();
                }

                Log.e("Exception @ Webservice", "" + e.getMessage());
                isSuccess = false;
                return "Exception";

            }

            // postData catches its own ClientProtocolException and IOException and returns null,
            // so a failed POST ends here rather than in the catches above.
            if (in == null) {
                isSuccess = false;
                return please_try_again;
            } else {
			/* Read data from inputstream and send the value */
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                // readLine strips line terminators, so lines are joined with nothing between them;
                // a body of "{\"a\":" and "1}" on two lines becomes {"a":1}. An empty body returns
                // "" with isSuccess still true.
                StringBuilder builder = new StringBuilder();
                String result = "";
                try {
                    String temp;
                    while ((temp = reader.readLine()) != null) {

                        builder.append(temp);
                        result = builder.toString();
                    }
                    reader.close();

                } catch (IOException e) {

                    isSuccess = false;
                    // A read failure discards any partial text already collected.
                    result = please_try_again;

                    if (mProgressdialog.isShowing()) {
                        mProgressdialog.dismiss();
                    }
                }
                Log.d("Api Service ", "" + result.toString());
                return result;
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        try {

            if (mProgressdialog.isShowing()) {
                mProgressdialog.dismiss();
            }
            // Html.fromHtml turns the text into plain text first, so entities such as &amp; become
            // & and tags are dropped. Error messages go through the same step.
            response.getResult(isSuccess, Html.fromHtml(result).toString());

        } catch (Exception ex) {

            // An exception thrown by the callback itself is caught here and only logged; the
            // dialog is still dismissed.
            if (mProgressdialog.isShowing()) {
                mProgressdialog.dismiss();
            }

            Log.i("Exception @ onPostExecute", "" + ex.toString());

        }
    }

    private InputStream postData(String Url, List<NameValuePair> data) {

        // Create a new HttpClient and Post Header
        HttpParams httpParams = new BasicHttpParams();
        // Connect and socket timeouts are 50 seconds on the POST path, against 10 seconds for GET.
        // ConnManagerParams' 10 seconds limits the wait for a connection from the manager.
        int timeoutSocket = 50000;
        ConnManagerParams.setTimeout(httpParams, 10000);
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutSocket);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

        HttpClient httpclient = new DefaultHttpClient(httpParams);
        HttpPost httppost = new HttpPost(Url);

        try {
            // Add your data
            httppost.setEntity(new UrlEncodedFormEntity(data));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            // Returns the entity stream unread, and doInBackground reads it. The status code is
            // not examined, so any response body comes back this way.
            return entity.getContent();

        } catch (ClientProtocolException e) {
            if (mProgressdialog.isShowing()) {
                mProgressdialog.dismiss();
            }
        } catch (IOException e) {
            if (mProgressdialog.isShowing()) {
                mProgressdialog.dismiss();
            }
        }

        // Reached only after one of the catches above; doInBackground treats null as failure.
        return null;

    }
}
