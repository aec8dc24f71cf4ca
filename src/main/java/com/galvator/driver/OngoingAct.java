/*
 * Runs the driver's screen for one trip. It loads the trip from the server, shows the passenger,
 * the pickup and the drop on a Google map, and moves the trip forward one phase each time the main
 * button is tapped. The phase is kept in mMyStatus.getOnstatus() as "On", "Arrivd" or "Complete".
 * Each tap sends one request through an APIResult inner class, and its getResult updates
 * mMyStatus, SessionSave and the views; init() then redraws the screen from the phase on resume or
 * after trip details arrive. A LocationClient, connected in onStart and released in onStop, keeps
 * latitude1 and longitude1 current, while AsyncTasks do the geocoding and place the markers, and
 * mHandler draws the route. The waiting timer runs in the TimerRun service, and a runnable that
 * reposts itself copies its text into CancelTxt and waitingTime, which trip completion converts to
 * hours.
 */
package com.galvator.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvator.driver.data.CommonData;
import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.route.Route;
import com.galvator.driver.service.APIService;
import com.galvator.driver.service.NonActivity;
import com.galvator.driver.service.TimerRun;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The activity implements the Play services location listener, connection callbacks and failure
 * listener itself, so Initialize can pass this one instance for all three roles to LocationClient.
 */
@SuppressLint("DefaultLocale")
public class OngoingAct extends MainActivity implements LocationListener,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	private TextView CurrentlocationTxt, droplocationTxt;
	private TextView passnameTxt, passengerphoneTxt;
	private TextView minMaxBtn;
	/**
	 * Public static views and activity references are assigned in Initialize and point at the most
	 * recently initialised instance, so code holding no reference to this activity can still reach
	 * them.
	 */
	public static Button butt_onboard;
	private ImageView proimg;
	public static TextView HeadTitle, CancelTxt, WaitingTxt;
	private ImageView SlideImg, butt_navigator;
	private LinearLayout watinglayout;
	private TextView TripcancelTxt;
	private TextView line;
	private Dialog mDialog;
	private MenuSlider menu1;
	private SlidingMenu menu;
	public static CharSequence sTimer;
	private ImageLoader imageLoader;
	private TextView nodataTxt;
	private RelativeLayout mapsupport_lay;
	private LinearLayout tripInfo;
	private GoogleMap map;
	/**
	 * Pickup and drop coordinates parsed from mMyStatus strings in init. They are boxed so that
	 * null can mean never parsed, and GetPickdropLoc treats both null and 0 as no coordinate.
	 */
	private Double p_latitude, p_longtitude;
	private Double d_latitude, d_longtitude;
	/**
	 * Driver's latest position, written by onConnected, onLocationChanged and both AsyncTasks. A
	 * value of 0 is read as no fix yet, and in that case the onboard update sends empty
	 * coordinates.
	 */
	private double latitude1 = 0;
	private double longitude1 = 0;
	/**
	 * Last HH:MM:SS text copied from the waiting label by waitingLabelUpdater. If it is empty when
	 * the trip completes, it is replaced by 00:00:00 and the wait counts as zero hours.
	 */
	private String waitingTime = "";
	/**
	 * 0 until Getloc has centred the camera once, then 1. onStart and Initialize reset it to 0, so
	 * the first Getloc after a start centres the camera again.
	 */
	private int mapstatus;
	/**
	 * Latest reverse-geocoded address built by location(), or empty when none was found. It
	 * becomes the driver marker title and, when not empty, overwrites the drop location in
	 * mMyStatus.
	 */
	private String Address = "";
	private Marker p_marker, c_marker, d_marker;
	/**
	 * Posts waitingLabelUpdater on the main thread; removing the callbacks from this handler is
	 * the only thing that ends the label refresh loop.
	 */
	private final Handler myHandler = new Handler();
	private final Handler cancel_myHandler = new Handler();
	/**
	 * Trip distance parsed from mMyStatus.getdistance() just before completion and posted as the
	 * distance pair; an empty string keeps the previous value.
	 */
	private double a_distance = 0;
	private LatLng currentLatLng, dropLatLng, pickupLatLng;
	/**
	 * Built anew in each GetPickdropLoc run before message 1 is posted, so mHandler's drawing
	 * messages depend on that run having happened.
	 */
	Route route = null;
	/**
	 * Only ever 0 here; it is handed to mMyStatus.setsaveTime each time the waiting timer is reset
	 * to 00:00:00.
	 */
	long timeclear = 0;
	/**
	 * Waiting time in hours built from the waiting label when the destination button is tapped,
	 * e.g. 1.5 for 01:30:xx, and posted as waiting_hour.
	 */
	private float waitingHr;
	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;
	private LinearLayout layout_approxifare;
	TextView tv_st_approxifare, tv_va_approxifare;
	TextView d_notes;
	/**
	 * Result of findDistanceBetween, in kilometres.
	 */
	double kilometers = 0;
	public static Activity mFlagger;
	Context context;
	String str;
	NonActivity nonactiityobj = new NonActivity();
	String p_App_fare = "";
	private String curVersion = "";
	private String devcieName = "";
	private String osName = "";

	public static OngoingAct activity;

	@Override
	public int setLayout() {
		return R.layout.accept_lay;
	}

	/**
	 * Puts mapstatus back to 0 so the next Getloc recentres, then connects the client built in
	 * Initialize; onConnected follows once the connection is up, and onStop undoes it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mapstatus = 0;
		mLocationClient.connect();
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void Initialize() {
		try {
			
			mapstatus = 0;
			// Updates are requested every 5 seconds at high accuracy, but are accepted as often as
			// every second when the platform has them sooner.
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setInterval(1000 * 5);
			mLocationRequest
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setFastestInterval(1000);
			mLocationClient = new LocationClient(this, this, this);
			Log.d("", "initialize start");
			// When a trip id is stored, the trip is fetched at once; Tripdetails.getResult fills
			// mMyStatus and calls init, so the phase view depends on that reply.
			if(!SessionSave.getSession("trip_id", OngoingAct.this).equals(""))
			{
				String Url = "type=get_trip_detail&trip_id="
						+ SessionSave.getSession("trip_id", OngoingAct.this);
				System.out.println("Tripdetails" + Url);
				new Tripdetails(Url);
				// The NonActivity service runs while the screen is idle; the action handlers below
				// stop it before each request and restart it in their result handlers.
				nonactiityobj.startServicefromNonActivity(OngoingAct.this);
			}
			activity = OngoingAct.this;
			mFlagger = OngoingAct.this;

			// Closes an open UserAccountAct instance, if one exists, when this screen starts.
			if (UserAccountAct.mAct!=null) {
				UserAccountAct.mAct.finish();
			}
			
			// ImageLoader is given its default configuration before any Getimg task calls
			// displayImage.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(OngoingAct.this));
			// MenuSlider receives the menu field while it is still null, and the menu it builds
			// then replaces the field, which SlideImg and ClickMethod toggle.
			menu1 = new MenuSlider(OngoingAct.this, menu);
			menu = menu1.slidemenu(OngoingAct.this);

			watinglayout = (LinearLayout) findViewById(R.id.timerlayout);

			SlideImg = (ImageView) findViewById(R.id.slideImg);
			HeadTitle = (TextView) findViewById(R.id.headerTxt);
			CancelTxt = (TextView) findViewById(R.id.cancelTxt);
			TripcancelTxt = (TextView) findViewById(R.id.TripcancelTxt);
			line = (TextView) findViewById(R.id.line);
			WaitingTxt = (TextView) findViewById(R.id.waitingTxt);
			nodataTxt = (TextView) findViewById(R.id.nodataTxt);
			butt_onboard = (Button) findViewById(R.id.butt_onboard);
			HeadTitle.setText(" " + getResources().getString(R.string.app_name));
			butt_navigator = (ImageView) findViewById(R.id.butt_navigator);
			HeadTitle.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.headicon, 0, 0, 0);

			CurrentlocationTxt = (TextView) findViewById(R.id.currentlocTxt);
			droplocationTxt = (TextView) findViewById(R.id.droplocTxt);
			passnameTxt = (TextView) findViewById(R.id.passnameTxt);
			proimg = (ImageView) findViewById(R.id.proimg);
			passengerphoneTxt = (TextView) findViewById(R.id.phoneTxt);
			tripInfo = (LinearLayout) findViewById(R.id.tripdetail_layout);
			minMaxBtn = (TextView) findViewById(R.id.close_icon);

			layout_approxifare = (LinearLayout) findViewById(R.id.layout_approxifare);
			tv_va_approxifare = (TextView) findViewById(R.id.tv_va_approxifare);
			tv_st_approxifare = (TextView) findViewById(R.id.tv_st_approxifare);

			butt_onboard.setVisibility(View.VISIBLE);
			mapsupport_lay = (RelativeLayout) findViewById(R.id.mapsupport_lay);
			d_notes = (TextView) findViewById(R.id.notes);

			// infoLayout and tripInfo swap visibility: tapping mapInfoTxt shows the trip details,
			// and minMaxBtn hides them and shows the info bar again.
			final LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info_layout);
			final TextView mapInfoTxt = (TextView) findViewById(R.id.mapinfo_txt);

			mapInfoTxt.setTypeface(fontnormal());

			passnameTxt.setTypeface(fontnormal());
			butt_onboard.setTypeface(fontnormal());
			CurrentlocationTxt.setTypeface(fontnormal());
			droplocationTxt.setTypeface(fontnormal());
			passnameTxt.setTypeface(fontnormal());
			passengerphoneTxt.setTypeface(fontnormal());
			minMaxBtn.setTypeface(fontnormal());
			HeadTitle.setTypeface(fonthead());
			CancelTxt.setTypeface(fonthead());
			TripcancelTxt.setTypeface(fontnormal());
			WaitingTxt.setTypeface(fontnormal());
			nodataTxt.setTypeface(fontnormal());
			tv_st_approxifare.setTypeface(fontnormal());
			tv_va_approxifare.setTypeface(fontnormal());

			mapInfoTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tripInfo.setVisibility(View.VISIBLE);
					infoLayout.setVisibility(View.GONE);
				}
			});

			minMaxBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tripInfo.setVisibility(View.GONE);
					infoLayout.setVisibility(View.VISIBLE);
				}
			});

			// The map is set up only when Play services report SUCCESS; otherwise the map area is
			// replaced by the unsupported-device text. An exception here is only logged, so the
			// listeners below are still attached.
			try {
				int resultCode = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(getApplicationContext());
				if (resultCode == ConnectionResult.SUCCESS)
				{
					new Getimg().execute();
					SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.map);
					map = mapFrag.getMap();
					map.getUiSettings().setZoomControlsEnabled(false);
					map.getUiSettings().setMyLocationButtonEnabled(false);
					// Shows the my-location dot but hides the built-in recentre button and zoom
					// controls; camera moves come from onConnected and Getloc instead.
					map.setMyLocationEnabled(true);
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					mapsupport_lay.setVisibility(View.VISIBLE);
					nodataTxt.setVisibility(View.GONE);
				} else

				{
					mapsupport_lay.setVisibility(View.GONE);
					nodataTxt.setVisibility(View.VISIBLE);
					nodataTxt.setText(""
							+ getResources().getString(
									R.string.device_not_support_map));

				}
			} catch (Exception e) {
				showLog(""
						+ getResources().getString(
								R.string.device_not_support_map));

			}

			// Tapping the passenger name only shows a toast: the in-trip text when the session
			// status is A, or the no-passenger text when no trip id is stored.
			passnameTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SessionSave.getSession("status",
							getApplicationContext())
							.equalsIgnoreCase("A")) {
						ShowToast(OngoingAct.this, ""
								+ getResources().getString(
										R.string.you_are_in_trip));
					} else if (SessionSave.getSession("trip_id",
							getApplicationContext()).length() == 0) {
						ShowToast(OngoingAct.this, ""
								+ getResources().getString(
										R.string.you_dont_have_passenger));
					}

				}
			});
			passengerphoneTxt.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("DefaultLocale")
				@Override
				public void onClick(View v) {
					// An empty phone number only shows a toast; otherwise ACTION_CALL dials the
					// number directly instead of opening the dialer.
					if (mMyStatus.getpassengerphone().length() == 0) {
						ShowToast(getApplicationContext(), ""
								+ getResources().getString(
										R.string.invalid_mobile_number));
					} else {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"
								+ mMyStatus.getpassengerphone()));
						startActivity(callIntent);
					}
				}
			});
			// Cancelling is refused with a toast in session status A, simply finishes the screen
			// when no trip id is stored, and otherwise posts a driver_reply of C for the stored
			// trip.
			TripcancelTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SessionSave.getSession("status",
							getApplicationContext())
							.equalsIgnoreCase("A")) {
						ShowToast(OngoingAct.this, ""
								+ getResources().getString(
										R.string.you_are_in_trip));
					} else if (SessionSave.getSession("trip_id",
							getApplicationContext()).length() == 0) {
						finish();
					} else {
						try {
							// The service is stopped before the request; CancelTrip restarts it
							// only when the server answers with status 3.
							nonactiityobj
									.stopServicefromNonActivity(OngoingAct.this);
							curVersion = getPackageManager().getPackageInfo(
									getPackageName(), 0).versionName;

							devcieName = Build.MODEL;
							osName = Build.VERSION.RELEASE;
							// The driver_version value joins the app versionName, Build.MODEL and
							// Build.VERSION.RELEASE with " - ", and the driver, taxi and company
							// ids come from the session.
							String canceltrip_url = "type=driver_reply&pass_logid="
									+ SessionSave.getSession("trip_id",
											getApplicationContext())
									+ "&driver_id="
									+ SessionSave.getSession("Id",
											getApplicationContext())
									+ "&taxi_id="
									+ SessionSave.getSession("taxi_id",
											getApplicationContext())
									+ "&company_id="
									+ SessionSave.getSession("company_id",
											getApplicationContext())
									+ "&driver_reply="
									+ "C&field=&flag=1&driver_version="
									+ curVersion
									+ " - " + devcieName
									+ " - " + osName;
							new CancelTrip(canceltrip_url);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
			// Opens Google Maps directions from latitude1,longitude1. In phase On the destination
			// is the pickup; in Arrivd and in every other phase it is the drop, built the same
			// way.
			butt_navigator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (mMyStatus.getOnstatus().equalsIgnoreCase("on"))
						{
							String locationurl = "http://maps.google.com/maps?saddr="
									+ latitude1 + "," +longitude1+ "&daddr="
									+ mMyStatus
											.getOnpickupLatitude()
									+ ","
									+ mMyStatus
											.getOnpickupLongitude();
							final Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse(locationurl));
							startActivity(intent);
						} else if (mMyStatus.getOnstatus().equalsIgnoreCase(
								"Arrivd")) {

							String locationurl = "http://maps.google.com/maps?saddr="
									+ latitude1 + ","
									+ longitude1 + "&daddr="
									+ mMyStatus
											.getOndropLatitude()
									+ ","
									+ mMyStatus
											.getOndropLongitude();
							final Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse(locationurl));
							startActivity(intent);

						} else {
							String locationurl = "http://maps.google.com/maps?saddr="
									+ latitude1 + ","
									+ longitude1 + "&daddr="
									+ mMyStatus
											.getOndropLatitude()
									+ ","
									+ mMyStatus
											.getOndropLongitude();
							final Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse(locationurl));
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The WaitingTxt tag, start or stop, chooses the action, and each branch flips the tag
			// and CommonData.BtnTag, so successive taps alternately start and stop the TimerRun
			// service.
			watinglayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					str = WaitingTxt.getTag().toString();
					if (str.equalsIgnoreCase("start")) {
						Intent i = new Intent(OngoingAct.this, TimerRun.class);
						startService(i);
						// A delay of 0 shows the timer at once; the runnable then reposts itself
						// every second until the stop branch removes it.
						myHandler.postDelayed(waitingLabelUpdater, 0);

						// BtnStr and BtnTag in CommonData keep the label and tag outside this
						// activity, so init can restore the waiting control after the screen is
						// rebuilt.
						CommonData.BtnStr = ""
								+ getResources()
										.getString(R.string.stop_waiting);
						CancelTxt.setText(TimerRun.sTimer);
						WaitingTxt.setText(""
								+ getResources().getString(
										R.string.stop_waiting));
						CommonData.BtnTag = "stop";
						WaitingTxt.setTag(CommonData.BtnTag);

					} else {

						stopService(new Intent(OngoingAct.this, TimerRun.class));
						// Removing the callback ends the refresh loop; waitingTime keeps the last
						// value the label showed.
						myHandler.removeCallbacks(waitingLabelUpdater);
						CommonData.BtnStr = "" + getResources()
								.getString(R.string.start_waiting);
						CommonData.BtnTag = "start";
						CancelTxt.setText(TimerRun.sTimer);
						WaitingTxt.setText(""
								+ getResources().getString(
										R.string.start_waiting));
						WaitingTxt.setTag(CommonData.BtnTag);

					}
				}
			});
			SlideImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.toggle();
				}
			});

			// The main button moves the phase in mMyStatus forward: On posts driver_arrived,
			// Arrivd posts a status A update, and Complete posts complete_trip. The phase itself
			// changes only in the result handlers, after the server answers.
			butt_onboard.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("DefaultLocale")
				@Override
				public void onClick(View v) {

					if (mMyStatus.getOnstatus().equalsIgnoreCase("On"))
					{
						// The navigator button is shown only when both drop coordinate strings are
						// non-empty.
						if (!mMyStatus.getOndropLatitude()
								.equals("")
								&& !mMyStatus.getOndropLongitude()
										.equals(""))
						{
							butt_navigator.setVisibility(View.VISIBLE);

						} else {
							butt_navigator.setVisibility(View.GONE);
						}

						nonactiityobj
								.stopServicefromNonActivity(OngoingAct.this);
						String arrived_url = "type=driver_arrived&trip_id="
								+ SessionSave.getSession("trip_id",
										getApplicationContext());
						new DriverArrived(arrived_url);
					} else if (mMyStatus.getOnstatus().equalsIgnoreCase(
							"Arrivd")) {

						nonactiityobj
								.stopServicefromNonActivity(OngoingAct.this);
						// A coordinate of 0 means no fix yet, so the else branch sends empty
						// latitude and longitude values rather than 0,0.
						if (latitude1 != 0 && longitude1 != 0) {
							String driver_status_update = "type=driver_status_update"
									+ "&driver_id="
									+ SessionSave
											.getSession(
													"Id",
													getApplicationContext())
									+ "&latitude="
									+ latitude1
									+ "&longitude="
									+ longitude1
									+ "&status=A&trip_id="
									+ SessionSave
											.getSession(
													"trip_id",
													getApplicationContext());
							// The onboard position is stored in the session under slat and slng
							// before the update is sent.
							SessionSave.saveSession("slat", "" + latitude1,
									getApplicationContext());
							SessionSave.saveSession("slng", "" + longitude1,
									getApplicationContext());

							new Onboard(driver_status_update);
						} else {

							String driver_status_update = "type=driver_status_update"
									+ "&driver_id="
									+ SessionSave
											.getSession(
													"Id",
													getApplicationContext())
									+ "&latitude=&longitude="
									+ "&status=A&trip_id="
									+ SessionSave
											.getSession(
													"trip_id",
													getApplicationContext());

							new Onboard(driver_status_update);
						}

					}

					else if (mMyStatus.getOnstatus().equalsIgnoreCase(
							"Complete")) {
						try {
							nonactiityobj
									.stopServicefromNonActivity(OngoingAct.this);
							mMyStatus.setOnstatus("Complete");
							// The timer service and label loop stop, and the waiting control
							// returns to its start state, before the last waiting value is
							// converted.
							stopService(new Intent(OngoingAct.this,
									TimerRun.class));
							myHandler.removeCallbacks(waitingLabelUpdater);
							CommonData.BtnStr = ""
									+ getResources().getString(
											R.string.start_waiting);
							CommonData.BtnTag = "start";
							WaitingTxt
									.setText(""
											+ getResources()
													.getString(
															R.string.start_waiting));
							WaitingTxt.setTag(CommonData.BtnTag);

							// Example: 01:30:45 splits into hr 1 and min 30; 30/60 = 0.5 is
							// formatted as "0.50", parsed back to 0.5, and waitingHr becomes 1.5.
							// Seconds are dropped, and a string with fewer than two parts throws
							// into the catch below.
							if (waitingTime.equals(""))
								waitingTime = "00:00:00";
							String[] parts = waitingTime.split(":");
							int hr = Integer.parseInt(parts[0]);
							int min = Integer.parseInt(parts[1]);
							float h = (float) min / 60;

							// An English locale keeps a dot as the decimal separator, which
							// Float.valueOf needs to parse the formatted string back.
							Locale local = new Locale("en", "UK");

							// Rounds the minutes to two decimals, e.g. 20 minutes gives 0.333… and
							// becomes "0.33".
							String hourstr = String.format(local, "%.02f", h);

							Float f = Float.valueOf(hourstr);

							waitingHr = f + hr;

							// An empty distance string leaves a_distance at its previous value,
							// which starts at 0.
							if (mMyStatus.getdistance().length() > 0)
								a_distance = Double.parseDouble(mMyStatus
										.getdistance());

							// CompleteTrip reads latitude1, longitude1, a_distance, waitingHr and
							// the drop location from the fields while it is being built, so all of
							// them are set above first.
							new CompleteTrip("type=complete_trip", latitude1,
									longitude1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Used by init when no trip phase matches. In the background it geocodes the last fix and, on
	 * the first run after a start, also centres the camera at zoom 18; onPostExecute then stores
	 * the fix and any address it found.
	 */
	private class Getloc extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params)

		{
			try {
				if (mapstatus == 1) {
					location();
				} else {
					// getLastLocation can return null before any fix; the resulting exception is
					// swallowed and mapstatus stays 0, so a later run tries to centre again.
					Location currentLocation = mLocationClient
							.getLastLocation();
					final LatLng coordinate = new LatLng(currentLocation.getLatitude(),
							currentLocation.getLongitude());
					location();

					// Camera moves must run on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate,
									18));
						}
					});
					// Set only after a fix was read and the recentre was posted, so later runs
					// only refresh the address.
					mapstatus = 1;
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)

		{
			super.onPostExecute(result);
			try {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				latitude1 = mLocationClient.getLastLocation().getLatitude();
				longitude1 = mLocationClient.getLastLocation().getLongitude();
				// Only a non-empty address overwrites the drop location in mMyStatus.
				if (!Address.equals("")) {
					mMyStatus.setOndropLocation(Address);
					Log.e("address", "" + mMyStatus.getOndropLocation());
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Geocodes in the background, then on the main thread replaces the driver, pickup and drop
	 * markers and schedules the pickup-to-drop route.
	 */
	private class GetPickdropLoc extends AsyncTask<Void, Void, Void> {
		private LatLng driverLatLng;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				location();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)

		{
			super.onPostExecute(result);
			try {
				latitude1 = mLocationClient.getLastLocation().getLatitude();
				longitude1 = mLocationClient.getLastLocation().getLongitude();
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				driverLatLng = new LatLng(latitude1, longitude1);
				// The old driver marker is removed first so that only one is on the map;
				// onLocationChanged keeps the same rule.
				if (c_marker != null)
					c_marker.remove();

				c_marker = map
						.addMarker(new MarkerOptions()
								.position(driverLatLng)
								.title(Address)
								.flat(true)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.driver_img))
								.draggable(true));

				route = new Route();

				currentLatLng = new LatLng(latitude1, longitude1);

				// The previous pickup and drop markers are removed too, so a resume does not add
				// them again.
				if (p_marker != null)
					p_marker.remove();
				if (d_marker != null)
					d_marker.remove();
				// A marker is added only when both of its coordinates are non-null and non-zero;
				// otherwise pickupLatLng or dropLatLng keeps its earlier value, which may still be
				// null.
				if (p_latitude != null && p_latitude != 0
						&& p_longtitude != null && p_longtitude != 0) {
					p_marker = map
							.addMarker(new MarkerOptions()
									.position(
											new LatLng(p_latitude,
													p_longtitude))
									.title("" + getResources().getString(R.string.pickuploc))
									.flat(true)
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.o_marker_pick))
									.draggable(true));
					pickupLatLng = new LatLng(p_latitude, p_longtitude);
				}
				if (d_latitude != null && d_latitude != 0 && d_longtitude != null
						&& d_longtitude != 0) {
					d_marker = map.addMarker(new MarkerOptions()
							.position(new LatLng(d_latitude, d_longtitude))
							.flat(true).title(""+getResources().getString(R.string.droploc)).icon(BitmapDescriptorFactory
									.fromResource(R.drawable.o_marker_drop))
							.draggable(true));

					dropLatLng = new LatLng(d_latitude, d_longtitude);

				}

				// Message 1 runs 2000 ms later and draws pickup to drop with the Route created
				// above; a missing point only logs an error in the handler.
				mHandler.sendEmptyMessageDelayed(1, 2000);
				if (!Address.equals("")) {
					mMyStatus.setOndropLocation(Address);

				}
			} catch (Exception e) {
				Log.e("", "GetPickdropLoc Exception 2" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	/**
	 * Rebuilds the screen for the phase in mMyStatus: it sets the titles and the button, fills the
	 * locations and fare, parses the coordinates and starts GetPickdropLoc. Any other phase starts
	 * Getloc and hides the button. It is called from onResume and after trip details load; any
	 * exception, e.g. a non-numeric coordinate, silently skips the rest.
	 */
	private void init() {
		try {
			if (mMyStatus.getOnstatus().equalsIgnoreCase("on"))
			{
				watinglayout.setVisibility(View.GONE);
				HeadTitle.setText("" + getResources().getString(R.string.pickup_passenger));
				HeadTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				butt_onboard.setText("" + getResources().getString(R.string.ive_arrived));
				butt_onboard.setVisibility(View.VISIBLE);
				butt_navigator.setVisibility(View.VISIBLE);
				passnameTxt.setText(mMyStatus.getOnpassengerName());
				String pickup = "<b>" + getResources().getString(R.string.picklocation) + " :\n </b>"
						+ mMyStatus.getOnpickupLocation();
				CurrentlocationTxt.setText(Html.fromHtml(pickup));

				if (!(mMyStatus.getPassengerOndropLocation().equals("")))
				{
					String drop = "<b>" + getResources().getString(R.string.droploc) + " : \n</b>"
							+ mMyStatus.getPassengerOndropLocation();
					droplocationTxt.setText(Html.fromHtml(drop));

					// The fare label reads fixedfare when the session fare_type is 1 and
					// approxifare otherwise; the value is the session currency followed by the
					// stored fare.
					layout_approxifare.setVisibility(View.VISIBLE);
					if (SessionSave.getSession("fare_type", getApplicationContext()).equalsIgnoreCase(
							"1")) {
						tv_st_approxifare.setText(getResources().getString(
								R.string.fixedfare));
					} else {
						tv_st_approxifare.setText(getResources().getString(
								R.string.approxifare));
					}
					tv_va_approxifare.setText(": "
							+ SessionSave.getSession("site_currency", getApplicationContext())
							+ " " + SessionSave.getSession("fare", OngoingAct.this));
				}

				passengerphoneTxt.setText("" + mMyStatus.getpassengerphone());
				// Empty coordinate strings are skipped, so the Double fields keep whatever an
				// earlier init parsed.
				if (mMyStatus.getOnpickupLatitude().length() != 0) {
					p_latitude = Double.parseDouble(mMyStatus
							.getOnpickupLatitude());
				}
				if (mMyStatus.getOnpickupLongitude().length() != 0) {
					p_longtitude = Double.parseDouble(mMyStatus
							.getOnpickupLongitude());
				}
				if (mMyStatus.getOndropLatitude().length() != 0) {
					d_latitude = Double.parseDouble(mMyStatus
							.getOndropLatitude());
				}
				if (mMyStatus.getOndropLongitude().length() != 0) {
					d_longtitude = Double.parseDouble(mMyStatus
							.getOndropLongitude());
				}
				new GetPickdropLoc().execute();
			}
			else if (mMyStatus.getOnstatus().equalsIgnoreCase("Arrivd"))
			{
				// Same fields as phase On, with a different heading and button label; here the
				// navigator button depends on a drop location being known.
				watinglayout.setVisibility(View.GONE);
				HeadTitle.setText("" + getResources().getString(R.string.heading_ongoing));
				HeadTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				butt_onboard.setText(""+ getResources().getString(R.string.pass_onboard));
				passnameTxt.setText(mMyStatus.getOnpassengerName());
				butt_onboard.setVisibility(View.VISIBLE);
				String pickup = "<b>" + getResources().getString(R.string.picklocation) + " :\n </b>"
						+ mMyStatus.getOnpickupLocation();
				CurrentlocationTxt.setText(Html.fromHtml(pickup));
				if (!(mMyStatus.getPassengerOndropLocation().equals("")))
				{
					butt_navigator.setVisibility(View.VISIBLE);
					String drop = "<b>" + getResources().getString(R.string.droploc) + " : \n</b>"
							+ mMyStatus.getPassengerOndropLocation();
					droplocationTxt.setText(Html.fromHtml(drop));
					layout_approxifare.setVisibility(View.VISIBLE);
					if (SessionSave.getSession("fare_type", getApplicationContext()).equalsIgnoreCase(
							"1")) {
						tv_st_approxifare.setText(getResources().getString(
								R.string.fixedfare));
					} else {
						tv_st_approxifare.setText(getResources().getString(
								R.string.approxifare));
					}
					tv_va_approxifare.setText(": "
							+ SessionSave.getSession("site_currency", getApplicationContext())
							+ " " + SessionSave.getSession("fare", OngoingAct.this));

				} else
					butt_navigator.setVisibility(View.GONE);

				passengerphoneTxt.setText("" + mMyStatus.getpassengerphone());

				System.out.println();
				if (mMyStatus.getOnpickupLatitude().length() != 0) {
					p_latitude = Double.parseDouble(mMyStatus
							.getOnpickupLatitude());
				}
				if (mMyStatus.getOnpickupLongitude().length() != 0) {
					p_longtitude = Double.parseDouble(mMyStatus
							.getOnpickupLongitude());
				}
				if (mMyStatus.getOndropLatitude().length() != 0) {
					d_latitude = Double.parseDouble(mMyStatus
							.getOndropLatitude());
				}
				if (mMyStatus.getOndropLongitude().length() != 0) {
					d_longtitude = Double.parseDouble(mMyStatus
							.getOndropLongitude());
				}
				new GetPickdropLoc().execute();
			} else if (mMyStatus.getOnstatus().equalsIgnoreCase("Complete"))
			{
				// A wait in progress (its label tagged "stop") is kept, so the next tap stops it.
				if (!WaitingTxt.getTag().toString().equalsIgnoreCase("stop")) {
					CommonData.BtnStr = "" + getResources().getString(R.string.start_waiting);
					CommonData.BtnTag = "start";
					WaitingTxt.setText("" + getResources().getString(R.string.start_waiting));
					WaitingTxt.setTag(CommonData.BtnTag);
				}
				// Shows the timer text held by TimerRun, whether or not the timer is running.
				CancelTxt.setText("" + TimerRun.sTimer);
				HeadTitle.setText(""+ getResources().getString(R.string.ongoing_journey));
				HeadTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				butt_onboard.setText("" + getResources().getString(R.string.arvd_destination));
				passnameTxt.setText(mMyStatus.getOnpassengerName());
				String pickup = "<b>" + getResources().getString(R.string.picklocation) + " :\n </b>"
						+ mMyStatus.getOnpickupLocation();
				CurrentlocationTxt.setText(Html.fromHtml(pickup));
				if (!(mMyStatus.getPassengerOndropLocation().equals("")))
				{
					butt_navigator.setVisibility(View.VISIBLE);
					String drop = "<b>" + getResources().getString(R.string.droploc) + " : \n</b>"
							+ mMyStatus.getPassengerOndropLocation();
					droplocationTxt.setText(Html.fromHtml(drop));

					layout_approxifare.setVisibility(View.VISIBLE);
					if (SessionSave.getSession("fare_type", getApplicationContext()).equalsIgnoreCase(
							"1")) {
						tv_st_approxifare.setText(getResources().getString(
								R.string.fixedfare));
					} else {
						tv_st_approxifare.setText(getResources().getString(
								R.string.approxifare));
					}
					tv_va_approxifare.setText(": "
							+ SessionSave.getSession("site_currency", getApplicationContext())
							+ " " + SessionSave.getSession("fare", OngoingAct.this));

				} else
					butt_navigator.setVisibility(View.GONE);

				if (mMyStatus.getOnpickupLatitude().length() != 0) {
					p_latitude = Double.parseDouble(mMyStatus
							.getOnpickupLatitude());
				}
				if (mMyStatus.getOnpickupLongitude().length() != 0) {
					p_longtitude = Double.parseDouble(mMyStatus
							.getOnpickupLongitude());
				}
				if (mMyStatus.getOndropLatitude().length() != 0) {
					d_latitude = Double.parseDouble(mMyStatus
							.getOndropLatitude());
				}
				if (mMyStatus.getOndropLongitude().length() != 0) {
					d_longtitude = Double.parseDouble(mMyStatus
							.getOndropLongitude());
				}
				new GetPickdropLoc().execute();
				// CommonData.BtnTag decides what is restored: with start the label updater is
				// posted again; with stop only the stored label, tag and timer text are reapplied.
				str = WaitingTxt.getTag().toString();
				CancelTxt.setText(TimerRun.sTimer);
				if (CommonData.BtnTag.equalsIgnoreCase("start"))
				{
					WaitingTxt.setText(CommonData.BtnStr);
					WaitingTxt.setTag(CommonData.BtnTag);
					myHandler.postDelayed(waitingLabelUpdater, 0);
					CancelTxt.setText(TimerRun.sTimer);
				} else if (CommonData.BtnTag.equalsIgnoreCase("stop"))
				{

					WaitingTxt.setText(CommonData.BtnStr);
					WaitingTxt.setTag(CommonData.BtnTag);
					CancelTxt.setText(TimerRun.sTimer);

				}
				// Only this phase shows the waiting controls; the On and Arrivd branches hide
				// them.
				watinglayout.setVisibility(View.VISIBLE);
				CancelTxt.setVisibility(View.VISIBLE);
				butt_onboard.setVisibility(View.VISIBLE);
			} else {
				// With no recognised phase, only the driver's position and address are fetched,
				// and the name shows the "you" text.
				new Getloc().execute();
				butt_onboard.setVisibility(View.INVISIBLE);
				passnameTxt.setText("" + getResources().getString(R.string.you));
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Picks the passenger image URL from the session value p_image, or noimage_base when that is
	 * empty, and gives it to ImageLoader on the main thread; the background step only reads the
	 * session.
	 */
	@SuppressWarnings("deprecation")
	public class Getimg extends AsyncTask<Void, Void, Void> {
		String imagepath = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if (!SessionSave.getSession("p_image",
						getApplicationContext()).equals("")) {
					imagepath = ""
							+ SessionSave.getSession("p_image",
									getApplicationContext());
					Log.i("Imagepath in session", SessionSave.getSession("p_image",
							getApplicationContext()));

				} else {
					imagepath = SessionSave.getSession("noimage_base",
							getApplicationContext());
				}

			} catch (Exception e) {
				System.out.println("Image Exception " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Log.i("Imagepath", imagepath);

			imageLoader.displayImage(imagepath, proimg);

			super.onPostExecute(result);
		}

	}

	/**
	 * Reverse-geocodes the last fix to one result and formats it with address_output_string (first
	 * address line, locality, country) into the Address field. The field is emptied when there is
	 * no match, the client is not connected, or the geocoder fails. The call blocks, which is why
	 * it runs in AsyncTask backgrounds.
	 */
	private void location() {

		Locale local = new Locale("en", "UK");
		Geocoder geocoder = new Geocoder(this, local);
		List<Address> addresses = null;
		try {
			if (mLocationClient.isConnected()) {
				addresses = geocoder.getFromLocation(mLocationClient
						.getLastLocation().getLatitude(), mLocationClient
						.getLastLocation().getLongitude(), 1);
			}
		} catch (IOException e1) {
			Log.e("", getString(R.string.IO_Exception_getFromLocation));
			e1.printStackTrace();
		} catch (IllegalArgumentException e2) {
			Log.e("", "eror in gep coder" + e2.getMessage());
			e2.printStackTrace();
		}

		if (addresses != null && addresses.size() > 0) {
			Address address = addresses.get(0);
			String addressText = getString(
					R.string.address_output_string,
					address.getMaxAddressLineIndex() >= 0 ? address
							.getAddressLine(0) : "", address.getLocality(),
					address.getCountryName());

			Address = addressText;

			return;

		} else {
			Address = "";
		}
	}

	/**
	 * Most menu items open their screen, close the menu and finish this activity. menu_ongoing
	 * only closes the menu, statistics leaves this activity open beneath the new screen,
	 * menu_target does not toggle the menu, and logout is handled by logout().
	 */
	@Override
	public void ClickMethod(View v) {
		switch (v.getId()) {
		case R.id.menu_home:
			Intent i = new Intent(OngoingAct.this, FlaggerAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_me:
			Intent m = new Intent(OngoingAct.this, MeAct.class);
			startActivity(m);
			menu.toggle();
			finish();
			break;
		case R.id.manage_sales:
			Intent menu_sales = new Intent(OngoingAct.this, CalendarView.class);
			startActivity(menu_sales);
			menu.toggle();
			finish();
			break;
		
		case R.id.menu_target:
			Intent menu_target = new Intent(OngoingAct.this, SalesTarget.class);
			startActivity(menu_target);
			finish();
			break;
		case R.id.menu_calendar:
			Intent h = new Intent(OngoingAct.this, TripHistoryAct.class);
			startActivity(h);
			menu.toggle();
			finish();
			break;
		case R.id.menu_mystatus:
			Intent mystatus = new Intent(OngoingAct.this, MyStatus.class);
			startActivity(mystatus);
			menu.toggle();
			finish();
			break;
		case R.id.menu_statistics:
			Intent statistics = new Intent(OngoingAct.this,
					StatisticsAct.class);
			startActivity(statistics);
			menu.toggle();
			break;
		case R.id.menu_assignedtaxi:
			Intent taxi = new Intent(OngoingAct.this, AssignedTaxiAct.class);
			startActivity(taxi);
			menu.toggle();
			finish();
			break;
		case R.id.menu_tellFrd:
			Intent tell = new Intent(OngoingAct.this, TellFriendsAct.class);
			startActivity(tell);
			menu.toggle();
			finish();
			break;
		case R.id.menu_otherdiver:
			Intent otherdriver = new Intent(OngoingAct.this, OtherDriverList.class);
			startActivity(otherdriver);
			menu.toggle();
			finish();
			break;
		case R.id.menu_ongoing:
			menu.toggle();
			break;
		case R.id.menu_upgoing:
			Intent upcoming = new Intent(OngoingAct.this,
					UpcomingtripAct.class);
			startActivity(upcoming);
			menu.toggle();
			finish();
			break;
		case R.id.menu_help:
			Intent help = new Intent(OngoingAct.this,
					CancalTrip_Activity.class);
			startActivity(help);
			menu.toggle();
			finish();
			break;
		case R.id.menu_logout:
			logout();
			break;

		}
	}

	/**
	 * Updates are removed only while connected, because the client accepts that call only then;
	 * disconnect runs in every case, and onStart reconnects.
	 */
	@Override
	public void onStop() {

		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(OngoingAct.this);
		}
		mLocationClient.disconnect();
		super.onStop();
	}

	/**
	 * Whenever Play services are available, the screen is redrawn from the current phase and the
	 * passenger image is reloaded; otherwise the map area is swapped for the unsupported text.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(OngoingAct.this);
			int resultCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext());
			if (resultCode == ConnectionResult.SUCCESS)
			{
				init();
				new Getimg().execute();
				mapsupport_lay.setVisibility(View.VISIBLE);
				nodataTxt.setVisibility(View.GONE);
			} else {
				mapsupport_lay.setVisibility(View.GONE);
				nodataTxt.setVisibility(View.VISIBLE);
				nodataTxt.setText(""
						+ getResources().getString(
								R.string.device_not_support_map));
			}
		} catch (Exception e) {
			// Any failure in the resume steps is only logged.
			Log.e("", e.getMessage().toString());
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	/**
	 * Starts the periodic updates, stores the last fix and centres the camera at zoom 18; a null
	 * fix or map ends this quietly in the catch.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		try {
			mLocationClient.requestLocationUpdates(mLocationRequest,
					OngoingAct.this);
			latitude1 = mLocationClient.getLastLocation().getLatitude();
			longitude1 = mLocationClient.getLastLocation()
					.getLongitude();
			if (mLocationClient.isConnected()) {
				LatLng coordinate = new LatLng(latitude1, longitude1);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 18));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDisconnected() {

	}

	/**
	 * The position comes from the client's last fix, not from the argument; the driver marker is
	 * replaced by a new one at that spot, titled with the latest address.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (mLocationClient.isConnected())
		{
			latitude1 = mLocationClient.getLastLocation().getLatitude();
			longitude1 = mLocationClient.getLastLocation()
					.getLongitude();
			if (c_marker != null)
				c_marker.remove();

			c_marker = map.addMarker(new MarkerOptions()
					.position(new LatLng(latitude1, longitude1))
					.title(Address)
					.flat(true)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.driver_img)));
			Log.e("", "driver moving");

		}
	}

	@Override
	public void onBackPressed() {
		System.out.println("Back Pressed");
		super.onBackPressed();
	}

	/**
	 * Main-thread message switch: 0 draws pickup to current position, 1 draws pickup to drop, 2
	 * shows a non-cancelable progress dialog and then sends 1, and 3 dismisses that dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		private CountDownTimer countDownTimer;
		private Dialog mProgressdialog;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what)
			{
			case 0:
				try
				{
					route.drawRoute(map, OngoingAct.this, pickupLatLng,
							currentLatLng, "en");
					Log.d("OnGoing Act", "pickup " + pickupLatLng
							+ "Current Latlang :" + currentLatLng);
				} catch (Exception e) {
					Log.e("OnGoing Act", "case 0 " + e.getMessage());
				}
				break;
			case 1:
				try
				{
					route.drawRoute(map, OngoingAct.this, pickupLatLng,
							dropLatLng, "en");
					Log.d("OnGoing Act", "pickup " + pickupLatLng
							+ "Current Latlang :" + currentLatLng);
				} catch (Exception e) {
					Log.e("onGoing Act", "case 1 " + e.getMessage());
				}
				break;
			case 2:
				View view = View.inflate(OngoingAct.this,
						R.layout.progress_bar, null);
				mProgressdialog = new Dialog(OngoingAct.this, R.style.NewDialog);
				mProgressdialog.setContentView(view);
				mProgressdialog.setCancelable(false);
				mProgressdialog.show();

				mHandler.sendEmptyMessage(1);
				break;
			case 3:
				showLog("dismiss handler");
				// The dialog exists only after a message 2 has been handled; message 3 is sent by
				// MyCountDownTimer.onFinish.
				mProgressdialog.dismiss();
				break;

			case 4:
				// countDownTimer is never assigned, and nothing sends message 4.
				countDownTimer.cancel();
				break;

			}
		}

	};

	/**
	 * Straight-line distance: Location.distanceTo gives metres, which are scaled to kilometres,
	 * e.g. 1500 m becomes 1.5. The result is stored in kilometers rather than returned.
	 */
	public void findDistanceBetween(double startLat, double startLng,
			double endLat, double endLng) {
		Location start = new Location("");
		Location end = new Location("");

		start.setLatitude(startLat);
		start.setLongitude(startLng);

		end.setLatitude(endLat);
		end.setLongitude(endLng);

		float distance = start.distanceTo(end);
		kilometers = distance * 0.001;

	}

	/**
	 * Sends the driver's cancel reply. Status 3 clears the trip on this device and returns to
	 * FlaggerAct; any other status only shows the server message.
	 */
	private class CancelTrip implements APIResult {
		private String msg;

		public CancelTrip(String url) {
			new APIService(OngoingAct.this, this, null, true).execute(url);

		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 3)
					{
						msg = json.getString("message");
						ShowToast(getApplicationContext(), msg);
						// Session status F and an empty trip id mark the driver as free, which the
						// cancel and name tap handlers check.
						SessionSave.saveSession("status", "F",
								getApplicationContext());
						mMyStatus.settripId("");
						SessionSave.saveSession("trip_id", "",
								getApplicationContext());
						mMyStatus.setOnstatus("On");
						mMyStatus.setOnPassengerImage("");
						mMyStatus.setOnpassengerName("");
						mMyStatus.setOndropLocation("");
						mMyStatus.setPassengerOndropLocation("");
						mMyStatus.setOnpickupLatitude("");
						mMyStatus.setOnpickupLongitude("");
						mMyStatus.setOndropLatitude("");
						mMyStatus.setOndropLongitude("");
						mMyStatus.setOndriverLatitude("");
						mMyStatus.setOndriverLongitude("");
						// Records farecal under Ongoing in the session, as the completion and
						// free-update paths do.
						SessionSave.saveSession("Ongoing", "farecal",
								OngoingAct.this);

						nonactiityobj
								.startServicefromNonActivity(OngoingAct.this);
						Intent jobintent = new Intent(OngoingAct.this,
								FlaggerAct.class);
						startActivity(jobintent);
						finish();
					}

					else {
						msg = json.getString("message");
						ShowToast(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ShowToast(getApplicationContext(), ""
						+ getResources().getString(R.string.check_net_connection));

			}
		}

	}

	/**
	 * Sends the onboard status update. On status 1 the screen switches to the journey phase: the
	 * timer resets to 00:00:00, the phase becomes Complete, the session status becomes A and the
	 * waiting controls appear.
	 */
	private class Onboard implements APIResult {
		public Onboard(String url) {
			System.out.println("Response...Location Onboard" + url);
			new APIService(OngoingAct.this, this, null, true).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					System.out.println("Response...Location Onboard" + result);
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 1) {
						HeadTitle.setText(""
								+ getResources().getString(
										R.string.ongoing_journey));
						HeadTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								0, 0);
						WaitingTxt.setText(""
								+ getResources().getString(
										R.string.waiting_time_txt));
						TripcancelTxt.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
						butt_onboard
								.setText(""
										+ getResources()
												.getString(
														R.string.arvd_destination));

						watinglayout.setVisibility(View.VISIBLE);
						if (!(mMyStatus.getPassengerOndropLocation().equals("")))
							butt_navigator.setVisibility(View.VISIBLE);

						else
							butt_navigator.setVisibility(View.GONE);
						WaitingTxt.setVisibility(View.VISIBLE);
						CancelTxt.setVisibility(View.VISIBLE);
						CancelTxt.setText("00:00:00");
						// The shared timer text is reset together with the label, so TimerRun and
						// init start from zero.
						TimerRun.sTimer = "00:00:00";
						mMyStatus.setsaveTime(timeclear);
						mMyStatus.setOnstatus("Complete");
						mMyStatus.setdistance("");
						SessionSave.saveSession("status", "A",
								getApplicationContext());
						nonactiityobj
								.startServicefromNonActivity(OngoingAct.this);

					}

					else
						ShowToast(getApplicationContext(), ""
								+ getResources().getString(
										R.string.connection_failed));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ShowToast(getApplicationContext(), ""
						+ getResources().getString(R.string.check_net_connection));
			}

		}

	}

	/**
	 * Sends a status update whose only local effect on success is recording farecal under Ongoing;
	 * failure shows the network toast.
	 */
	private class FreeUpdate implements APIResult {
		public FreeUpdate(String url) {
			System.out.println("Response...Location FreeUpdate" + url);
			new APIService(OngoingAct.this, this, null, true).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					System.out.println("Response...Location FreeUpdate" + result);
					SessionSave
							.saveSession("Ongoing", "farecal", OngoingAct.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ShowToast(getApplicationContext(), ""
						+ getResources().getString(R.string.check_net_connection));
			}

		}

	}

	/**
	 * Posts the trip id, drop position and address, distance and waiting hours as form pairs.
	 * Status 4 opens FarecalcAct with the full response, -1 frees the driver and returns to
	 * FlaggerAct, and anything else shows the server message.
	 */
	private class CompleteTrip implements APIResult {
		public CompleteTrip(String url, Double latitude, Double longitude) {
			// Capacity 7 matches the seven pairs added below; actual_distance is always sent
			// empty.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
			nameValuePairs.add(new BasicNameValuePair("trip_id",
					SessionSave.getSession("trip_id",
							getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("drop_latitude", Double
					.toString(latitude1)));
			nameValuePairs.add(new BasicNameValuePair("drop_longitude", Double
					.toString(longitude1)));
			nameValuePairs.add(new BasicNameValuePair("drop_location",
					mMyStatus.getOndropLocation()));
			nameValuePairs.add(new BasicNameValuePair("distance", Double
					.toString(a_distance)));
			nameValuePairs.add(new BasicNameValuePair("actual_distance", ""));
			nameValuePairs.add(new BasicNameValuePair("waiting_hour", Float
					.toString(waitingHr)));
			System.out.print("Response...Location CompleteTrip" + nameValuePairs);
			new APIService(OngoingAct.this, this, nameValuePairs, false)
					.execute(url);

			System.out.println("Response...Location CompleteTrip" + url);

		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					System.out.println("Response...Location CompleteTrip" + result);
					JSONObject json = new JSONObject(result);

					// Status 4 carries a detail object whose driver_account_balance is stored in
					// the session before the trip fields are cleared.
					if (json.getInt("status") == 4) {
						JSONObject jObj = json.getJSONObject("detail");
						Log.e("Ongoing",
								"session saving-->"
										+ jObj.getString("driver_account_balance"));
						SessionSave.saveSession("account_balance",
								jObj.getString("driver_account_balance"),
								getApplicationContext());
						Log.e("Ongoing",
								"session saved-->"
										+ SessionSave.getSession(
												"account_balance",
												getApplicationContext()));

						mMyStatus.setOnstatus("");
						mMyStatus.setOnPassengerImage("");
						mMyStatus.setOnstatus("Completed");
						mMyStatus.setOnpassengerName("");
						mMyStatus.setOnpickupLatitude("");
						mMyStatus.setOnpickupLongitude("");
						mMyStatus.setOndropLatitude("");
						mMyStatus.setOndropLongitude("");
						SessionSave.saveSession("Ongoing", "farecal",
								OngoingAct.this);
						stopService(new Intent(OngoingAct.this, TimerRun.class));
						TimerRun.sTimer = "00:00:00";
						mMyStatus.setsaveTime(timeclear);
						Intent farecal = new Intent(OngoingAct.this,
								FarecalcAct.class);
						farecal.putExtra("from", "direct");
						// The whole JSON response goes to FarecalcAct as the message extra, with
						// from set to direct.
						farecal.putExtra("message", result);
						startActivity(farecal);
						finish();
					} else if (json.getInt("status") == -1) {
						mMyStatus.setOnstatus("");
						mMyStatus.setOnPassengerImage("");
						mMyStatus.setOnstatus("Completed");
						mMyStatus.setOnpassengerName("");
						mMyStatus.setOndropLocation("");
						mMyStatus.setOnpickupLatitude("");
						mMyStatus.setOnpickupLongitude("");
						mMyStatus.setOndropLatitude("");
						mMyStatus.setOndropLongitude("");
						mMyStatus.setOndriverLatitude("");
						mMyStatus.setOndriverLongitude("");

						SessionSave.saveSession("status", "F", OngoingAct.this);
						SessionSave.saveSession("trip_id", "", OngoingAct.this);
						// Reports the driver as free with status F and an empty trip id, at the
						// current position.
						String status_update = "type=driver_status_update"
								+ "&driver_id="
								+ SessionSave.getSession("Id",
										getApplicationContext())
								+ "&latitude="
								+ latitude1
								+ "&longitude="
								+ longitude1
								+ "&status=F&trip_id=";
						SessionSave.saveSession("Ongoing", "flagger",
								OngoingAct.this);
						new FreeUpdate(status_update);
						stopService(new Intent(OngoingAct.this, TimerRun.class));
						TimerRun.sTimer = "00:00:00";

						startActivity(new Intent(OngoingAct.this,
								FlaggerAct.class));
						finish();

					}

					else {
						String msg = json.getString("message");
						ShowToast(getApplicationContext(), msg);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ShowToast(getApplicationContext(), ""
						+ getResources().getString(R.string.check_net_connection));
			}

		}

	}

	/**
	 * Sends driver_arrived. Status 1 moves the phase to Arrivd; -1 clears the trip and returns to
	 * FlaggerAct; any other status only resets the timer text and restarts the service.
	 */
	private class DriverArrived implements APIResult {
		public DriverArrived(String url) {
			System.out.println("Response...Location DriverArrived" + url);
			new APIService(OngoingAct.this, this, null, true).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					System.out.println("Response...Location DriverArrived"
							+ result);
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 1) {
						SessionSave.saveSession("Ongoing", "ongoing",
								OngoingAct.this);
						mMyStatus.setOnstatus("Arrivd");
						HeadTitle.setText(""
								+ getResources().getString(
										R.string.heading_ongoing));
						if (!(mMyStatus.getPassengerOndropLocation().equals("")))
							butt_navigator.setVisibility(View.VISIBLE);
						else
							butt_navigator.setVisibility(View.GONE);
						HeadTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								0, 0);
						butt_onboard
								.setText(""
										+ getResources().getString(
												R.string.pass_onboard));
						// When the session value bookedby is 2, the session status becomes B.
						if (SessionSave.getSession("bookedby", OngoingAct.this)
								.equals("2")) {
							SessionSave.saveSession("status", "B",
									getApplicationContext());
						}
						nonactiityobj
								.startServicefromNonActivity(OngoingAct.this);
						CancelTxt.setText("00:00:00");
					}

					else if (json.getInt("status") == -1)
					{
						ShowToast(getApplicationContext(), json.getString("message"));
						SessionSave.saveSession("status", "F",
								getApplicationContext());
						mMyStatus.settripId("");
						SessionSave.saveSession("trip_id", "",
								getApplicationContext());
						mMyStatus.setOnstatus("On");
						mMyStatus.setOnPassengerImage("");
						mMyStatus.setOnpassengerName("");
						mMyStatus.setOndropLocation("");
						mMyStatus.setOnpickupLatitude("");
						mMyStatus.setOnpickupLongitude("");
						mMyStatus.setOndropLatitude("");
						mMyStatus.setOndropLongitude("");
						SessionSave.saveSession("Ongoing", "farecal",
								OngoingAct.this);
						Intent jobintent = new Intent(OngoingAct.this,
								FlaggerAct.class);
						startActivity(jobintent);
						finish();

					}
					
					else {
						CancelTxt.setText("00:00:00");
						nonactiityobj
								.startServicefromNonActivity(OngoingAct.this);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ShowToast(getApplicationContext(), ""
						+ getResources().getString(R.string.check_net_connection));
			}
		}
	}

	/**
	 * Parses the trip detail JSON. Only when driver_status is B or F does it map travel_status to
	 * a phase, copy the fields into mMyStatus and the session, call init and reload the image;
	 * otherwise it shows the in-trip toast. The notes are shown in either case.
	 */
	private class Tripdetails implements APIResult {
		String p_logid = "", p_name = "";
		String p_pickloc = "", p_droploc = "";
		String p_picklat = "", p_picklng = "";
		String p_droplat = "", p_driverlat = "", p_driverlng = "", p_droplng = "";
		String p_travelstatus = "";
		private String p_image = "";
		private String p_phone = "";
		private String p_notes = "";
		private String p_driverstatus = "";

		public Tripdetails(String url) {
			new APIService(OngoingAct.this, this, null, true).execute(url);

		}

		@Override
		public void getResult(boolean isSuccess, String result) {

			if (isSuccess) {
				try {

					JSONObject json = new JSONObject(result);

					System.out.print("result>>>>>" + result);
					if (json.getInt("status") == 1) {
						JSONObject detail = json.getJSONObject("detail");
						p_logid = detail.getString("trip_id");
						p_name = detail.getString("passenger_name");
						p_pickloc = detail.getString("current_location");
						p_droploc = detail.getString("drop_location");
						p_picklat = detail.getString("pickup_latitude");
						p_picklng = detail.getString("pickup_longitude");
						p_droplat = detail.getString("drop_latitude");
						p_droplng = detail.getString("drop_longitude");
						p_driverlat = detail.getString("driver_latitute");
						p_driverlng = detail.getString("driver_longtitute");
						p_travelstatus = detail.getString("travel_status");
						p_driverstatus = detail.getString("driver_status");
						p_notes = detail.getString("notes");
						p_phone = detail.getString("passenger_phone");
						p_image = detail.getString("passenger_image");
						System.out.println("note" + p_notes);

						d_notes.setText(Html.fromHtml("<b>" + getResources().getString(R.string.notes) + ": </b>"
								+ p_notes));
						d_notes.setVisibility(View.VISIBLE);
						// The passenger image path is stored before the status check, so a later
						// Getimg picks it up even when init is not called.
						SessionSave.saveSession("p_image", p_image, OngoingAct.this);

						if (!(p_driverstatus.equalsIgnoreCase("B") || p_driverstatus
								.equalsIgnoreCase("F"))) {
							ShowToast(OngoingAct.this, ""
									+ getResources().getString(R.string.you_are_in_trip));
						} else {

							// travel_status 3 becomes Arrivd, 2 becomes Complete and 9 becomes On;
							// any other value keeps the current phase.
							if (p_travelstatus.equalsIgnoreCase("3"))
								mMyStatus.setOnstatus("Arrivd");
							else if (p_travelstatus.equalsIgnoreCase("2"))
								mMyStatus.setOnstatus("Complete");
							else if (p_travelstatus.equalsIgnoreCase("9"))
								mMyStatus.setOnstatus("On");
							// Trims and capitalises the first letter, e.g. "main street" becomes
							// "Main street"; the length checks leave empty strings as they are.
							p_pickloc = p_pickloc.trim();
							if (p_pickloc.length() > 0) {
								p_pickloc = Character.toUpperCase(p_pickloc
										.charAt(0)) + p_pickloc.substring(1);
								p_droploc = p_droploc.trim();
							}

							if (p_droploc.length() > 0) {
								p_droploc = Character.toUpperCase(p_droploc
										.charAt(0)) + p_droploc.substring(1);

								layout_approxifare.setVisibility(View.VISIBLE);
								if (SessionSave.getSession("fare_type",
										getApplicationContext())
										.equalsIgnoreCase("1")) {
									tv_st_approxifare.setText(getResources()
											.getString(R.string.fixedfare));
								} else {
									tv_st_approxifare.setText(getResources()
											.getString(R.string.approxifare));
									tv_va_approxifare.setText(": "
											+ SessionSave.getSession(
													"site_currency",
													getApplicationContext())
											+ " "
											+ SessionSave.getSession("fare",
													OngoingAct.this));
								}

							}

							if (p_name.length() > 0)
								p_name = Character.toUpperCase(p_name.charAt(0))
										+ p_name.substring(1);

							mMyStatus.setOnpickupLocation(p_pickloc);
							mMyStatus.setOndropLocation("" + p_droploc);
							mMyStatus.setPassengerOndropLocation("" + p_droploc);
							mMyStatus.setOnpickupLatitude(p_picklat);
							mMyStatus.setOnpickupLongitude(p_picklng);
							
							mMyStatus.setOnpassengerName(p_name);
							mMyStatus.settripId(p_logid);
							SessionSave.saveSession("trip_id", p_logid,
									getApplicationContext());
							mMyStatus.setpickupLoc(p_pickloc);
							mMyStatus.setOndropLatitude(p_droplat);
							mMyStatus.setOndropLongitude(p_droplng);
							mMyStatus.setdropLoc(p_droploc);
							mMyStatus.setpassengerId(p_logid);
							mMyStatus.setOndriverLatitude(p_driverlat);
							mMyStatus.setOndriverLongitude(p_driverlng);
							mMyStatus.setphoneNo(p_phone);
							mMyStatus.setOnPassengerImage(p_image);
							mMyStatus.setpassengerNotes(p_notes);
							mMyStatus.setpassengerphone(p_phone);
							init();

							new Getimg().execute();
						}
					}

				} catch (Exception e) {
					Log.e("", "" + e.toString());
					e.printStackTrace();
				}
			} else {
				ShowToast(getApplicationContext(), ""
						+ getResources().getString(R.string.check_net_connection));
			}

		}
	}

	/**
	 * onFinish shows a toast and sends message 3, which dismisses the progress dialog opened by
	 * message 2; ticks do nothing.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			ShowToast(OngoingAct.this, "Time's Up!");
			mHandler.sendEmptyMessage(3);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	// Mirrors the running waiting timer into the label and keeps the current value.
	private final Runnable waitingLabelUpdater = new Runnable() {
		@Override
		public void run() {
			CancelTxt.setText(TimerRun.sTimer);
			// Reposts itself every second, so the label keeps refreshing until
			// removeCallbacks(waitingLabelUpdater) is called; posting waitingLabelUpdater a second
			// time without removing it first adds another refresh
			// loop.
			myHandler.postDelayed(waitingLabelUpdater, 1000);
			// waitingTime keeps each refreshed value; the destination tap splits it on ":" and
			// expects at least hours and minutes.
			waitingTime = CancelTxt.getText().toString();
		}

	};
}
