/*
 * Tracks the driver's position with a Play services LocationClient and, on a ten-second Timer,
 * posts the buffered points, driver id, trip id and session status to the driver_location_history
 * endpoint. onCreate builds the request and client and schedules the timer, onStart connects, and
 * onConnected registers for updates and seeds sLocation from the last known fix. onLocationChanged
 * appends to or replaces sLocation depending on the session status. Each timer tick runs
 * Gcmupdate, which calls DriverStatusUpdate; that method acts on the server's status code by
 * clearing the shared MainActivity.mMyStatus and session trip state, notifying and opening an
 * activity, or trimming the point buffer. sLocation is shared between the location callbacks and
 * the timer's background work.
 */
package com.galvator.driver.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.galvator.driver.CanceltripAct;
import com.galvator.driver.FlaggerAct;
import com.galvator.driver.MainActivity;
import com.galvator.driver.NotificationAct;
import com.galvator.driver.R;
import com.galvator.driver.data.CommonData;
import com.galvator.driver.utils.SessionSave;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LocationUpdateCopy extends Service  implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
	/**
	 * One Timer thread drives the periodic upload; each tick only starts a Gcmupdate task, and
	 * onDestroy cancels it.
	 */
	private final Timer mTimer = new Timer();
	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;
	private Handler mhandler;
	private static NotificationManager notificationManager;
	Notification notification;
	private static int Notification_ID = 1;
	/**
	 * Latest raw fix; 0 means no fix yet, and onLocationChanged skips recording while either value
	 * is 0.
	 */
	private double latitude1 = 0,longitude1 = 0;
	/**
	 * Latest speed in km/h rounded to two decimals, written by onLocationChanged and readable from
	 * other classes.
	 */
	public static double speed;
	/**
	 * Buffer of "lat,lng|" entries sent as the locations parameter on each tick and cleared or
	 * collapsed according to the server reply.
	 */
	String sLocation = "";
	private String updateLocation = "";
	/**
	 * Upload period in milliseconds: 10 * 1000 = 10000, i.e. one request every ten seconds.
	 */
	int locationUpdate = (10*1000);
	String historyValues = "";
	int historyCount = 0;
	public ArrayList<String> wayPoint = new ArrayList<String>();
	private int connectionCheck = 0,avoidLatLng = 0;
	private String Reg_ID;
	int tempKMVariable = 0;
	/**
	 * Last point accepted as accurate (and fast enough while status is "A"); repeated into the
	 * buffer when a new fix is rejected.
	 */
	private double lastlatitude = 0,lastlongitude = 0;
	/**
	 * onCreate has already built mLocationClient; connecting here leads asynchronously to
	 * onConnected.
	 */
	@Override
	public void onStart(Intent intent, int startId) {

		mLocationClient.connect();
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		Log.e("", "Location update service started");
		mhandler = new Handler();

		// Zero initial delay means the first upload runs at once, before any fix has arrived, so
		// it can send an empty locations value.
		mTimer.scheduleAtFixedRate(new LocationUpdateTask(), 0, locationUpdate);

		mLocationRequest = LocationRequest.create();
		// Updates every 5 s normally, but no faster than every 1 s, with high-accuracy priority.
		mLocationRequest.setInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setFastestInterval(1 * 1000);
		// The service itself is the connection, failure and location listener.
		mLocationClient = new LocationClient(this, this, this);


	}

	/**
	 * Runs on the Timer's thread; the network call happens inside the AsyncTask it starts.
	 */
	private class LocationUpdateTask extends TimerTask 
	{
		public void run() 
		{

			new Gcmupdate().execute();
		}
	}




	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Each execution performs exactly one upload and response handling through DriverStatusUpdate.
	 */
	public class Gcmupdate extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			// The arguments are ignored: DriverStatusUpdate reads the driver and status from the
			// session and sends an empty device_token on its own.
			DriverStatusUpdate(SessionSave.getSession("Id", LocationUpdateCopy.this),
					SessionSave.getSession("status", LocationUpdateCopy.this), "");
			return null;
		}

	}





	/**
	 * Posts the current buffer and returns the raw response body, or "" if the request fails
	 * before the body is read. The server's integer status picks the branch: 5, 25, 7/20 and 15
	 * change screens and state, -4/-3 and 1 only adjust the buffer, and any other value changes
	 * nothing.
	 */
	public String DriverStatusUpdate(String driver_id,String status,String Registration_id)
	{
		String r_message = "";
		try
		{
			try
			{
				// The buffer is snapshotted into the session, and the locations parameter is read
				// back from that session value.
				updateLocation = sLocation;
				// Save the Multi_location sessionvalue 
				SessionSave.saveSession("Driver_locations", updateLocation, LocationUpdateCopy.this);
				HttpClient httpclient = new DefaultHttpClient();
				// The endpoint is the common base path plus the language stored in the session and
				// a type query.
				String history_Url =  CommonData.BasePath+"lang="+SessionSave.getSession("Lang", LocationUpdateCopy.this)+"&type=driver_location_history";
				HttpPost httppost = new HttpPost(history_Url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("driver_id",SessionSave.getSession("Id", LocationUpdateCopy.this)));
				nameValuePairs.add(new BasicNameValuePair("trip_id",SessionSave.getSession("trip_id", LocationUpdateCopy.this)));
				nameValuePairs.add(new BasicNameValuePair("locations",SessionSave.getSession("Driver_locations", LocationUpdateCopy.this)));
				nameValuePairs.add(new BasicNameValuePair("status",SessionSave.getSession("status", LocationUpdateCopy.this)));
				nameValuePairs.add(new BasicNameValuePair("device_token",""));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				System.out.println("serviceresult	"+history_Url+"\n"+nameValuePairs);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				// The whole body is read before the connection manager is shut down, then parsed
				// as JSON.
				r_message = (inputStreamToString(is)).toString();
				httpclient.getConnectionManager().shutdown();
				JSONObject json = new JSONObject(r_message);

				System.out.println("serviceresult	"+r_message);


				// Opens NotificationAct in a fresh task, passing the entire raw response as the
				// "message" extra.
				if(json.getInt("status") == 5)
				{
					Intent mIntent1 = new Intent();
					mIntent1.putExtra("message", r_message);
					mIntent1.setAction(Intent.ACTION_MAIN);
					mIntent1.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName comp = new ComponentName(this, NotificationAct.class);
					mIntent1.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mIntent1.setComponent(comp);
					startActivity(mIntent1);
				}
				else if(json.getInt("status") == 25)
				{

					MainActivity.mMyStatus.setStatus("F");
					SessionSave.saveSession("status", "F", getApplicationContext());
					MainActivity.mMyStatus.settripId("");
					SessionSave.saveSession("trip_id", "", getApplicationContext());
					TimerRun.sTimer = "00:00:00";
					MainActivity.mMyStatus.setsaveTime(0L);

					MainActivity.mMyStatus.setOnstatus("on");
					MainActivity.mMyStatus.setOnPassengerImage("");
					MainActivity.mMyStatus.setOnpassengerName("");
					MainActivity.mMyStatus.setOndropLocation("");
					MainActivity.mMyStatus.setPassengerOndropLocation("");
					MainActivity.mMyStatus.setOnpickupLatitude("");
					MainActivity.mMyStatus.setOnpickupLongitude("");
					MainActivity.mMyStatus.setOndropLatitude("");
					MainActivity.mMyStatus.setOndropLongitude("");
					MainActivity.mMyStatus.setOndriverLatitude("");
					MainActivity.mMyStatus.setOndriverLongitude("");

					generateNotification(LocationUpdateCopy.this,json.getString("message"));

					Intent mIntent = new Intent();

					mIntent.setAction(Intent.ACTION_MAIN);
					mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName comp = new ComponentName(LocationUpdateCopy.this,
							FlaggerAct.class);
					mIntent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mIntent.setComponent(comp);
					startActivity(mIntent);

				}
				else if(json.getInt("status") == 7 || json.getInt("status") == 20)
				{

					Log.d("checking", ""+json.getInt("status"));
					generateNotification(LocationUpdateCopy.this,json.getString("message"));

					String cancelmsg = json.getString("message");
					MainActivity.mMyStatus.setStatus("F");
					SessionSave.saveSession("status", "F", LocationUpdateCopy.this);
					MainActivity.mMyStatus.settripId("");
					SessionSave.saveSession("trip_id", "", LocationUpdateCopy.this);
					MainActivity.mMyStatus.setOnstatus("");
					MainActivity.mMyStatus.setOnPassengerImage("");
					MainActivity.mMyStatus.setOnpassengerName("");
					MainActivity.mMyStatus.setOndropLocation("");
					MainActivity.mMyStatus.setOnpickupLatitude("");
					MainActivity.mMyStatus.setOnpickupLongitude("");
					MainActivity.mMyStatus.setOndropLatitude("");
					MainActivity.mMyStatus.setOndropLongitude("");
					MainActivity.mMyStatus.setOndriverLatitude("");
					MainActivity.mMyStatus.setOndriverLongitude("");
					LocationUpdateCopy.this.stopService(new Intent(LocationUpdateCopy.this,TimerRun.class));
					TimerRun.sTimer = "00:00:00";
					Intent mIntent = new Intent();
					Bundle bun =new Bundle();
					bun.putString("message", cancelmsg);
					bun.putString("check","cancel");
					mIntent.putExtras(bun);
					mIntent.setAction(Intent.ACTION_MAIN);
					mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName comp = new ComponentName(LocationUpdateCopy.this,
							CanceltripAct.class);
					mIntent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mIntent.setComponent(comp);
					startActivity(mIntent);
				}
				else if (json.getInt("status") == 15)
				{

					Log.d("checking", ""+json.getInt("status"));
					generateNotification(LocationUpdateCopy.this,json.getString("message"));


					String logoutmsg = json.getString("message");
					MainActivity.mMyStatus.setStatus("F");
					SessionSave.saveSession("status", "F", LocationUpdateCopy.this);
					MainActivity.mMyStatus.settripId("");
					SessionSave.saveSession("trip_id", "", LocationUpdateCopy.this);
					MainActivity.mMyStatus.setOnstatus("");
					MainActivity.mMyStatus.setOnPassengerImage("");
					MainActivity.mMyStatus.setOnpassengerName("");
					MainActivity.mMyStatus.setOndropLocation("");
					MainActivity.mMyStatus.setOnpickupLatitude("");
					MainActivity.mMyStatus.setOnpickupLongitude("");
					MainActivity.mMyStatus.setOndropLatitude("");
					MainActivity.mMyStatus.setOndropLongitude("");

					Intent mIntent = new Intent();
					Bundle bun =new Bundle();
					bun.putString("message", logoutmsg);
					bun.putString("check","adminlogout");
					mIntent.putExtras(bun);
					mIntent.setAction(Intent.ACTION_MAIN);
					mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName comp = new ComponentName(LocationUpdateCopy.this,
							CanceltripAct.class);
					mIntent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mIntent.setComponent(comp);
					startActivity(mIntent);
				}
				else if(json.getInt("status") == -4 || json.getInt("status") == -3)
				{
					if(SessionSave.getSession("status", LocationUpdateCopy.this).equalsIgnoreCase("F"))
					{
						sLocation = latitude1 + "," + longitude1 + "|";
					}
				}
				else if(json.getInt("status") == 1)
				{
					if(!SessionSave.getSession("status", LocationUpdateCopy.this).equalsIgnoreCase("F"))
					{
						sLocation = "";
						SessionSave.saveSession("Driver_locations", "", LocationUpdateCopy.this);	
					}
				}

				SessionSave.saveSession("status", SessionSave.getSession("status", LocationUpdateCopy.this), LocationUpdateCopy.this);

			} 
			catch (MalformedURLException ex) 
			{
				Log.i("MalformedURLException", ""+ex.toString());
			}
			catch (SocketTimeoutException e)
			{
				Log.i("SocketTimeoutException", ""+e.toString());
			}
			catch (ClientProtocolException e) 
			{
				Log.i("ClientProtocolException", ""+e.toString());
			} 
			catch (IOException e) 
			{
			} 
			catch (Exception e) 
			{
				Log.i("Exception", ""+e.toString());
			}

		} 
		catch(Exception e)
		{
		}
		return r_message;
	}

	/**
	 * Joins all lines with no separators between them. On a read error it returns whatever was
	 * read so far.
	 */
	private StringBuilder inputStreamToString(InputStream is)
	{
		StringBuilder answer = new StringBuilder();
		String rLine = "";
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try
		{
			while ((rLine = rd.readLine()) != null)
			{
				answer.append(rLine);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return answer;
	}

	/**
	 * Stops location updates first, then cancels the timer so no further uploads are scheduled.
	 */
	@Override
	public void onDestroy() 
	{
		mLocationClient.disconnect();
		mTimer.cancel();
		Log.e("", "Location update service Stopped");

		super.onDestroy();
	}


	public void onConnectionFailed(ConnectionResult result) {

	}


	public void onDisconnected() {

	}


	/**
	 * Registers for periodic updates, then seeds the buffer with the last known position. If
	 * getLastLocation yields null, the resulting exception is caught and logged.
	 */
	public void onConnected(Bundle connectionHint)
	{
		try 
		{
			mLocationClient.requestLocationUpdates(mLocationRequest, this);

			// Get the last known latitude and longitude
			if(servicesConnected())
			{
				latitude1 = mLocationClient.getLastLocation().getLatitude();
				longitude1 = mLocationClient.getLastLocation().getLongitude();
				sLocation = latitude1 + "," + longitude1 + "|";
				Log.e("", "Location update service "+sLocation);
			}
			else
			{
				// The Handler was created in onCreate on the main thread, so the Toast is shown
				// there.
				mhandler.post(new Runnable() 
				{
					public void run() 
					{
						Toast.makeText(LocationUpdateCopy.this,"GETTING GPS FAILED",Toast.LENGTH_SHORT).show();
					}
				});
				Log.e("", "mlocation failed"+mLocationClient);
			}
		} 
		catch (Exception e) 
		{
			Log.e("", "mlocation exception"+e.getMessage());
		}

	}


	/**
	 * Example: getSpeed 2 m/s converts to 7.2 km/h. With status "A" that is over 5, so the fix is
	 * appended only if its accuracy radius is 100 m or less. Otherwise the last accepted point is
	 * repeated.
	 */
	public void onLocationChanged(Location location) 
	{
		if (mLocationClient.isConnected()) 
		{
			double  _speed = location.getSpeed();



			latitude1 = location.getLatitude();
			longitude1 = location.getLongitude();
			speed=roundDecimal(convertSpeed(_speed), 2);



			System.out.println("Location update onlocange latlng out  :"+lastlatitude+" , "+lastlongitude);
			if(latitude1 != 0 && longitude1 !=0)
			{
				if(SessionSave.getSession("status", LocationUpdateCopy.this).equalsIgnoreCase("A"))
				{
					if(speed > 5.0 && location.getAccuracy() <= 100.0 )
					{
						sLocation += ""+latitude1+","+longitude1+"|";
						lastlatitude = latitude1;
						lastlongitude = longitude1;
					}
					else if(lastlatitude != 0.0 && lastlongitude!=0.)
					{
						sLocation += lastlatitude+","+lastlongitude+"|";
					}
					else
					{
						if (location.getAccuracy() <= 100.0)
						{
							lastlatitude = latitude1;
							lastlongitude = longitude1;
						}
					}
				}
				else
				{
					sLocation = latitude1 + "," + longitude1 + "|";
					lastlatitude = latitude1;
					lastlongitude = longitude1;
				}

			}	

		}
	}


	/**
	 * Returns true only when the Play services availability check reports SUCCESS.
	 */
	private boolean servicesConnected() 
	{

		// Check that Google Play services is available
		int resultCode =GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// If Google Play services is available
		if (resultCode == ConnectionResult.SUCCESS) 
		{
			// Log the status
			Log.d("LocationSample",getString(R.string.play_services_available));
			return true;
		} 
		else
		{
			return false;
		}
	}
	/**
	 * Always uses ID 1, so each new notification replaces the previous one; it is auto-cancelled
	 * on tap. The default notification sound is then played, and the catch covers getRingtone
	 * returning null.
	 */
	public void generateNotification(Context context, String message) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.app_icon, message, System.currentTimeMillis());

		String title = context.getString(R.string.app_name);
		notification.setLatestEventInfo(context, title, message, null);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(Notification_ID, notification);
		Uri notification1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		try
		{
			Ringtone r = RingtoneManager.getRingtone(this, notification1);
			r.play();
		}
		catch (NullPointerException e) 
		{
		}
	}
	
	/**
	 * Converts metres per second to km/h: 10 m/s * 3600 / 1000 = 36 km/h.
	 */
	private double convertSpeed(double speed)
	{
		return ((speed * 3600) / 1000);
	}
	/**
	 * Rounds half-up on the exact binary value of the double. For example, 1.005 is stored
	 * slightly below 1.005, so two places gives 1.0, not 1.01.
	 */
	private double roundDecimal(double value, final int decimalPlace)
	{
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
		value = bd.doubleValue();
		return value;
	}

}
