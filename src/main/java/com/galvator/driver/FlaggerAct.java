/*
 * Driver home screen that shows a greeting, today's date and the credit balance, switches the
 * driver's shift online or offline through the API, routes dashboard and slide-menu taps to other
 * screens, and checks the store page for a newer app version. Initialize binds the views, sets the
 * shift button label from the session, runs the credit check and starts the version check in the
 * background. A shift request's reply writes "driver_shift" and "Shiftupdate_Id" to the session
 * and relabels the button, and checkShift reads that same session state on the next start. The
 * credit check runs again on every resume, so a balance changed on another screen shows up when
 * the driver comes back.
 */
package com.galvator.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvator.driver.data.CommonData;
import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.service.GpsLocationTracker;
import com.galvator.driver.service.NonActivity;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * setLayout supplies the layout and Initialize wires it up; both override MainActivity, and
 * logout, fonthead, fontnormal, ShowToast and mMyStatus also come from there.
 */
public class FlaggerAct extends MainActivity implements OnClickListener {

	private TextView HeadTitle, upcomingTrip, ongoing, pending, profile,
			managesales, mystatus, assignedtaxi, logout, statistics, go_on_off;
	/**
	 * Set to the current instance in Initialize, so it refers to the most recently initialized
	 * screen.
	 */
	public static FlaggerAct flagger;
	public static Activity mFlagger;
	private SlidingMenu menu;
	private MenuSlider menu1;
	private LinearLayout slide_me;
	private CheckBox settings;
	private ImageView headicon;
	private TextView goalTxt, earningsTxt, total_tripTxt, rejected_tripTxt,
			time_drivenTxt, alert_Text;
	private TextView txtHelp;
	private TextView driver_nameTxt, dateTxt, amount_leftTxt;
	private final Bundle message = null;
	NonActivity nonactiityobj = new NonActivity();
	private String today_goal, today_earnings, total_earnings, completed_trip,
			rejected_trips, total_ratings, time_driven, status, drivername,
			shift_status, islabongsettings, today_transaction, amount_left, total_trips;
	public Dialog mDialog;
	private RelativeLayout nodata_lay;
	private DateFormat df;
	private ImageView SlideImg;

	private Button add_Credit;
	private TextView your_Credit;
	private LinearLayout alert_Layout;
	/**
	 * Both balances are rounded to 2 places with half-even rounding before they are compared, e.g.
	 * 10.005 becomes 10.00 and 10.015 becomes 10.02.
	 */
	private static int ROUNDING_MODE = BigDecimal.ROUND_HALF_EVEN;
	private static int DECIMALS = 2;
	/**
	 * Recomputed on every voucherCheck, so these hold the values from the last check only.
	 */
	private BigDecimal bd_amount, bd_min_amount;
	private GpsLocationTracker mGpsLocationTracker;

	@Override
	public int setLayout() {
		return R.layout.flagger_act;
	}

	@Override
	public void Initialize() {

		flagger = this;
		// menu is still unset when it is handed to the MenuSlider constructor; the menu that
		// toggle calls use is the one slidemenu returns on the next line.
		menu1 = new MenuSlider(FlaggerAct.this, menu);
		menu = menu1.slidemenu(FlaggerAct.this);
		SlideImg = (ImageView) findViewById(R.id.slideImg);
		HeadTitle = (TextView) findViewById(R.id.headerTxt);
		upcomingTrip = (TextView) findViewById(R.id.upcoming);
		ongoing = (TextView) findViewById(R.id.ongoingtrip);
		pending = (TextView) findViewById(R.id.pendingtrip);
		profile = (TextView) findViewById(R.id.profile);
		managesales = (TextView) findViewById(R.id.driver_history);
		mystatus = (TextView) findViewById(R.id.mystatus);
		assignedtaxi = (TextView) findViewById(R.id.assignedtaxi);
		logout = (TextView) findViewById(R.id.logout);
		statistics = (TextView) findViewById(R.id.statistics);
		go_on_off = (TextView) findViewById(R.id.go_on_off);
		add_Credit = (Button) findViewById(R.id.add_credit);
		your_Credit = (TextView) findViewById(R.id.credit_points);
		alert_Layout = (LinearLayout) findViewById(R.id.alert_Layout);
		alert_Text = (TextView) findViewById(R.id.alert_Text);

		add_Credit.setOnClickListener(this);
		upcomingTrip.setOnClickListener(this);
		ongoing.setOnClickListener(this);
		pending.setOnClickListener(this);
		profile.setOnClickListener(this);
		managesales.setOnClickListener(this);
		mystatus.setOnClickListener(this);
		assignedtaxi.setOnClickListener(this);
		logout.setOnClickListener(this);
		statistics.setOnClickListener(this);
		driver_nameTxt = (TextView) findViewById(R.id.driver_nameTxt);
		dateTxt = (TextView) findViewById(R.id.dateTxt);
		settings = (CheckBox) findViewById(R.id.on_off);

		// Pattern gives the full day name, the day number, the full month name and a four-digit
		// year, with no space after the comma, in the default locale.
		df = new SimpleDateFormat("EEEE,d MMMM yyyy");

		slide_me = (LinearLayout) findViewById(R.id.slide_me);

		mGpsLocationTracker = new GpsLocationTracker(FlaggerAct.this);

		// When location is unavailable, the settings prompt is shown, but the rest of Initialize
		// still runs.
		if (!mGpsLocationTracker.canGetLocation()) {
			mGpsLocationTracker.showSettingsAlert();
		}

		HeadTitle.setText(" " + getResources().getString(R.string.app_name));
		HeadTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.headicon,
				0, 0, 0);

		Calendar c = Calendar.getInstance();

		dateTxt.setText(df.format(c.getTime()));

		go_on_off.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button's current label decides the request: the "go online" text sends IN
				// and the "go offline" text sends OUT, and any other text sends nothing. Creating
				// shiftinout starts the request at once.
				if (go_on_off.getText().toString()
						.equals(getResources().getString(R.string.go_online))) {
					new shiftinout("IN");
				} else if (go_on_off
						.getText()
						.toString()
						.equals(getResources().getString(R.string.go_offline))) {
					new shiftinout("OUT");
				}
			}
		});

		SlideImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});

		// checkShift sets the button label from the saved shift, so the first tap sends the
		// matching request.
		Status_select();
		checkShift();
		drivername = SessionSave.getSession("Name",
				getApplicationContext());

		// An empty saved name leaves the greeting untouched; otherwise the first letter is
		// capitalized, e.g. "abc" shows as the hello text plus "Abc", and a one-letter name works
		// because substring(1) returns "".
		if (!drivername.equals("")) {
			driver_nameTxt.setText("");
			driver_nameTxt
					.append(getResources().getString(R.string.hello_txt)
							+ drivername.substring(0, 1).toUpperCase()
							+ drivername.substring(1));
		}

		HeadTitle.setTypeface(fonthead());
		upcomingTrip.setTypeface(fontnormal());
		ongoing.setTypeface(fontnormal());
		pending.setTypeface(fontnormal());
		profile.setTypeface(fontnormal());
		managesales.setTypeface(fontnormal());
		mystatus.setTypeface(fontnormal());
		assignedtaxi.setTypeface(fontnormal());
		logout.setTypeface(fontnormal());
		statistics.setTypeface(fontnormal());
		go_on_off.setTypeface(fontnormal());
		driver_nameTxt.setTypeface(fontnormal());
		your_Credit.setTypeface(fontnormal());

		/** Voucher Amount Check */
		voucherCheck();

		// Runs the store lookup off the main thread; the update dialog appears only when the
		// versions differ.
		new CheckVersion().execute();
	}

	/**
	 * Reads the currency, the balance and the minimum balance from the session, shows the raw
	 * balance text, then compares rounded values to show or hide the low-credit alert. An empty or
	 * non-numeric stored amount makes new BigDecimal throw NumberFormatException, and this method
	 * does not catch it.
	 */
	private void voucherCheck() {

		String currency = SessionSave.getSession("site_currency",
				getApplicationContext());
		String amount = SessionSave.getSession("account_balance",
				getApplicationContext());
		Log.e("amount balance", "--->"+SessionSave.getSession("account_balance",
				getApplicationContext()));
		String min_amount = SessionSave.getSession("min_driver_acc_balance",
				getApplicationContext());
		your_Credit.setText(getResources().getString(R.string.your_credit)
				+ " : " + currency + amount);

		// The label shows the stored string as is, while the comparison below uses the rounded
		// numbers, so the two can differ in their digits.
		BigDecimal amount_b = new BigDecimal(amount);
		BigDecimal min_amount_b = new BigDecimal(min_amount);

		bd_amount = rounded(amount_b);

		bd_min_amount = rounded(min_amount_b);

		// Show the low-credit alert while the balance is below the minimum
		if (bd_amount.compareTo(bd_min_amount) == -1) {
			// Visibility changes only between GONE and VISIBLE, so a layout set to INVISIBLE
			// elsewhere keeps that state in both branches. A balance of 4.999 against a minimum of
			// 5 rounds to 5.00 versus 5.00, compareTo returns 0, and the alert is hidden.
			if (alert_Layout.getVisibility() == View.GONE) {
				alert_Layout.setVisibility(View.VISIBLE);
			}
		} else {
			if (alert_Layout.getVisibility() == View.VISIBLE) {
				alert_Layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * setScale returns a new BigDecimal and leaves the argument unchanged.
	 */
	private BigDecimal rounded(BigDecimal amount) {
		return amount.setScale(DECIMALS, ROUNDING_MODE);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.e("-----------------", "incoming");
		// Rerun on every resume so the credit text and the alert reflect any balance change made
		// while another screen, such as VoucherAct, was open.
		voucherCheck();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upcoming:

			Intent i = new Intent(FlaggerAct.this, UpcomingtripAct.class);
			startActivity(i);

			break;

		case R.id.statistics:

			Intent statistics = new Intent(FlaggerAct.this, StatisticsAct.class);
			startActivity(statistics);

			break;

		case R.id.mystatus:

			Intent mystatus = new Intent(FlaggerAct.this, MyStatus.class);
			startActivity(mystatus);

			break;

		case R.id.assignedtaxi:

			Intent assignedtaxi = new Intent(FlaggerAct.this,
					AssignedTaxiAct.class);
			startActivity(assignedtaxi);

			break;

		case R.id.ongoingtrip:

			Intent ongoingtrip = new Intent(FlaggerAct.this, OngoingtripAct.class);
			startActivity(ongoingtrip);

			break;

		case R.id.profile:

			Intent profile = new Intent(FlaggerAct.this, MeAct.class);
			startActivity(profile);

			break;

		case R.id.pendingtrip:

			Intent cancel = new Intent(FlaggerAct.this,
					CancalTrip_Activity.class);
			startActivity(cancel);

			break;

		case R.id.driver_history:

			Intent driver_history = new Intent(FlaggerAct.this,
					TripHistoryAct.class);
			startActivity(driver_history);

			break;

		case R.id.logout:
			logout();
			break;

		case R.id.add_credit:

			startActivity(new Intent(FlaggerAct.this, VoucherAct.class));

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SessionSave.getSession("status", getApplicationContext()).equals(
				"B")) {
			if (SessionSave.getSession("trip_id", getApplicationContext())
					.equals("")) {
				if (mMyStatus.getStatus().equals("B")
						&& mMyStatus.gettripId().equals("")) {
					mMyStatus.setStatus("F");
					SessionSave.saveSession("status", "F",
							getApplicationContext());
					mMyStatus.settripId("");
					SessionSave.saveSession("trip_id", "",
							getApplicationContext());
				}
			}
		}
	}

	/**
	 * Set by the first Back press and cleared 2 seconds later, so only a second press inside that
	 * window leaves the screen.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onBackPressed() {

		if (doubleBackToExitPressedOnce) {
			// Sends the user to the home screen first, then lets the default Back handling finish
			// this activity.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			super.onBackPressed();
			return;
		}

		doubleBackToExitPressedOnce = true;

		Toast.makeText(this,
				"" + getResources().getString(R.string.please_click_back_again_exit), Toast.LENGTH_SHORT)
				.show();

		// The Handler posts to the thread that creates it, here the UI thread, so the flag reset
		// runs there after 2000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	@Override
	public void ClickMethod(View v) {
		switch (v.getId()) {

		case R.id.menu_home:
			menu.toggle();
			break;

		case R.id.menu_me:
			Intent i = new Intent(FlaggerAct.this, MeAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;

		case R.id.manage_sales:
			Intent m = new Intent(FlaggerAct.this, CalendarView.class);
			startActivity(m);
			menu.toggle();
			finish();
			break;

		case R.id.menu_target:
			Intent target = new Intent(FlaggerAct.this, SalesTarget.class);
			startActivity(target);
			finish();
			break;

		case R.id.menu_calendar:
			Intent cal = new Intent(FlaggerAct.this, TripHistoryAct.class);
			startActivity(cal);
			menu.toggle();
			finish();
			break;

		case R.id.menu_mystatus:
			Intent mystatus = new Intent(FlaggerAct.this, MyStatus.class);
			startActivity(mystatus);
			menu.toggle();
			finish();
			break;

		case R.id.menu_statistics:
			Intent statistics = new Intent(FlaggerAct.this, StatisticsAct.class);
			startActivity(statistics);
			menu.toggle();
			break;

		case R.id.menu_assignedtaxi:
			Intent assignedtaxi = new Intent(FlaggerAct.this,
					AssignedTaxiAct.class);
			startActivity(assignedtaxi);
			menu.toggle();
			finish();
			break;

		case R.id.menu_tellFrd:
			Intent tellfriends = new Intent(FlaggerAct.this,
					TellFriendsAct.class);
			startActivity(tellfriends);
			menu.toggle();
			finish();
			break;

		case R.id.menu_otherdiver:
			Intent otherdiver = new Intent(FlaggerAct.this,
					OtherDriverList.class);
			startActivity(otherdiver);
			menu.toggle();
			finish();
			break;

		case R.id.menu_ongoing:
			Intent ongoing = new Intent(FlaggerAct.this, OngoingtripAct.class);
			startActivity(ongoing);
			menu.toggle();
			finish();
			break;

		case R.id.menu_upgoing:
			Intent upgoing = new Intent(FlaggerAct.this, UpcomingtripAct.class);
			startActivity(upgoing);
			menu.toggle();
			finish();
			break;

		case R.id.menu_help:
			Intent helpscreen = new Intent(FlaggerAct.this,
					CancalTrip_Activity.class);
			startActivity(helpscreen);
			menu.toggle();
			finish();
			break;

		case R.id.menu_logout:
			logout();
			break;

		default:
			break;
		}

	}

	/** Sends the shift IN/OUT request and updates the shift state from the reply. */
	private class shiftinout implements APIResult {
		/**
		 * Passed to APIService so the reply comes back to getResult on this same instance.
		 */
		private final APIResult apiResponse = this;
		/**
		 * Remembers which request was sent, because getResult picks its branch from this value and
		 * not from the reply.
		 */
		private String shiftstaus = "";

		/**
		 * Builds the query and starts the request at once; any value other than "OUT" is sent as
		 * IN. IN sends an empty update_id, while OUT sends the Shiftupdate_Id saved from the last
		 * successful IN reply.
		 */
		private shiftinout(String inout) {

			String url = null;

			if (inout.equals("OUT")) {

				shiftstaus = inout;

				url = "type=driver_shift_status"
						+ "&driver_id="
						+ SessionSave.getSession(
								"Id", getApplicationContext())
						+ "&shiftstatus=OUT&reason=&"
						+ "update_id="
						+ SessionSave.getSession(
								"Shiftupdate_Id",
								getApplicationContext());

			} else {

				shiftstaus = inout;

				url = "type=driver_shift_status"
						+ "&driver_id="
						+ SessionSave.getSession(
								"Id", getApplicationContext())
						+ "&shiftstatus=IN&reason=&"
						+ "update_id=";
			}

			APIService mAsync = new APIService(FlaggerAct.this, apiResponse,
					null, true);
			mAsync.execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {

			// isSuccess is not checked; the branch parses result directly, and a result that is
			// not JSON goes to the catch.
			if (shiftstaus.equals("OUT")) {

				try {
					JSONObject object = new JSONObject(result);

					// Status 1 confirms offline: the service stops, the update id is cleared,
					// "OUT" is saved and the button offers going online again.
					if (object.getInt("status") == 1) {

						ShowToast(
								getApplicationContext(),
								""
										+ getResources()
												.getString(
														R.string.you_are_in_offline));

						NonActivity nonactiityobj = new NonActivity();
						nonactiityobj.stopServicefromNonActivity(FlaggerAct.this);

						SessionSave
								.saveSession(
										"Shiftupdate_Id",
										"",
										getApplicationContext());
						SessionSave.saveSession(
								"driver_shift", "OUT",
								getApplicationContext());
						go_on_off
								.setText(getResources().getString(R.string.go_online));

					}

					else if (object.getInt("status") == 2) {

						ShowToast(
								getApplicationContext(),
								""
										+ getResources()
												.getString(
														R.string.you_are_in_online));

						NonActivity nonactiityobj = new NonActivity();
						nonactiityobj.startServicefromNonActivity(FlaggerAct.this);

						go_on_off
								.setText(getResources().getString(R.string.go_offline));

					}

					else {
						ShowToast(getApplicationContext(),
								"" + object.getString("message"));
					}

				} catch (Exception e) {
					// A parse or field error only shows the online toast and changes no state.
					ShowToast(getApplicationContext(), ""
							+ getResources().getString(R.string.you_are_in_online));
				}

			} else if (shiftstaus.equals("IN")) {

				try {
					JSONObject object = new JSONObject(result);

					// Status 1 confirms online. The reply's detail.update_id is saved because the
					// later OUT request must send it. If "detail" is missing, getJSONObject throws
					// before any state changes, and the catch shows the offline toast.
					if (object.getInt("status") == 1) {

						JSONObject j = object
								.getJSONObject("detail");

						ShowToast(
								getApplicationContext(),
								""
										+ getResources()
												.getString(
														R.string.you_are_in_online));

						NonActivity nonactiityobj = new NonActivity();
						nonactiityobj.startServicefromNonActivity(FlaggerAct.this);

						SessionSave
								.saveSession(
										"driver_shift",
										"IN",
										getApplicationContext());
						SessionSave.saveSession(
								"Shiftupdate_Id",
								"" + j.getString("update_id"),
								getApplicationContext());
						go_on_off
								.setText(getResources().getString(R.string.go_offline));

					}

					else {

						NonActivity nonactiityobj = new NonActivity();
						nonactiityobj.stopServicefromNonActivity(FlaggerAct.this);

						ShowToast(
								getApplicationContext(),
								""
										+ getResources()
												.getString(
														R.string.you_are_in_offline));
					}

				} catch (Exception e) {
					ShowToast(getApplicationContext(), ""
							+ getResources().getString(R.string.you_are_in_offline));
				}
			}
		}
	}

	/**
	 * Only the exact saved value "IN" shows "go offline"; an empty or any other value shows "go
	 * online".
	 */
	private void checkShift() {
		if (SessionSave.getSession("driver_shift",
				getApplicationContext()).equals("IN")) {
			go_on_off.setText(getResources().getString(R.string.go_offline));
		} else {
			go_on_off.setText(getResources().getString(R.string.go_online));
		}
	}

	public void Popup() {
		View view = View.inflate(FlaggerAct.this, R.layout.forgot_popup, null);
		mDialog = new Dialog(FlaggerAct.this, R.style.NewDialog);
		mDialog.setContentView(view);
		mDialog.setCancelable(true);

		mDialog.show();

		TextView message = (TextView) mDialog.findViewById(R.id.message);
		EditText mail = (EditText) mDialog.findViewById(R.id.forgotmail);
		mail.setVisibility(View.GONE);
		TextView Content = (TextView) mDialog.findViewById(R.id.timetoleave);
		message.setText("" + getResources().getString(R.string.version_title));
		Content.setText("" + getResources().getString(R.string.version_msg));
		Button OK = (Button) mDialog.findViewById(R.id.okbtn);
		Button Cancel = (Button) mDialog.findViewById(R.id.cancelbtn);
		message.setTypeface(fontnormal());
		mail.setTypeface(fontnormal());
		OK.setTypeface(fontnormal());
		Cancel.setTypeface(fontnormal());
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String appPackageName = getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + appPackageName));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				mDialog.dismiss();
			}
		});
		Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Fetches the store page at CommonData.StorePath, takes the text of the elements marked
	 * itemprop=softwareVersion and compares it to this build's versionName as plain strings. If no
	 * such element exists, text() is empty, which differs from versionName, so flag becomes "1".
	 * Any exception leaves flag as "", and no popup is shown.
	 */
	public class CheckVersion extends AsyncTask<Void, Void, Void> {

		String flag = "";

		@Override
		protected Void doInBackground(Void... params) {

			try {

				Document doc = Jsoup
						.connect(CommonData.StorePath)
						.userAgent("Mozilla/4.0")
						.get();

				Elements versionElements = doc.select("[itemprop=softwareVersion]");
				String platstoreVersion = versionElements.text();
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				String applicationVersion = pInfo.versionName;
				if (platstoreVersion.equals(applicationVersion))
					flag = "0";
				else
					flag = "1";

			} catch (Exception ex) {
				System.out
						.println("Exception @ line" + ex.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, where showing the dialog is allowed; errors from Popup are
			// swallowed here.
			super.onPostExecute(result);
			try {

				if (flag.equals("1"))
					Popup();

			} catch (Exception e) {
			}
		}

	}
}
