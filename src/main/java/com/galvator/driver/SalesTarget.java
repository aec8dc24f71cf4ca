/*
 * Shows and edits the driver's sales target for one day at a time, starting from today. Initialize
 * wires the views and formats, and the arrows shift dayCount so that getDate resets target_date
 * before CallUrl fetches that day's target through GetTarget. Save checks the amount and, when
 * recurring is ticked, both period dates, then posts through SaveTarget, which fetches the target
 * again on success. The two date pickers share recordDate ("from", "getdate" or "to") to decide
 * which field a picked date fills. A picked from date sets pYear/pMonth/pDay, the lowest day the
 * to picker accepts.
 */
package com.galvator.driver;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesTarget extends MainActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Calendar calendar;
	private TextView dateTxt, todate, fromdate;
	private RelativeLayout fwdNavigation, bckNavigation;
	private SlidingMenu menu;
	private MenuSlider menu1;
	private SimpleDateFormat month_date, day_date, displayformat;
	private DateFormat df, apiformat;
	private int date;
	private String day_name, target_date, month_name;
	private Button btn_target;
	private TextView CancelBtn, DoneBtn;
	private TextView HeadTitle;
	private RelativeLayout recurr_lay;
	private LinearLayout period_lay;
	private EditText amtEdt;
	private TextView highphn;
	/**
	 * recordDate picks the dialog setup and the branch of updateDate that a picked date goes
	 * through; CurrentDate holds the shown day as yyyy-MM-dd, set by getDate.
	 */
	private String recordDate, CurrentDate = "";
	private CheckBox recurringChk;
	private LinearLayout timerLayout;
	private ImageView slide;
	private String target_amount;
	private View margin;
	/**
	 * sYear/sMonth/sDay hold today and are the lowest date the from picker accepts;
	 * pYear/pMonth/pDay hold the day after the picked from date and are the lowest date the to
	 * picker accepts.
	 */
	private int sYear, sMonth, sDay, pYear, pMonth, pDay;
	DatePickerDialog datePicker;
	private Calendar cal;
	private String fromDate = "";
	private String toDate = "";
	/**
	 * Offset in days from today of the shown date: 0 is today, -1 yesterday, 2 the day after
	 * tomorrow.
	 */
	private int dayCount = 0;
	private int mYear, mMonth, mDay;
	/**
	 * Ids passed to showDialog: DATE_DIALOG opens the to picker and DATE_DIALOG_ID the from
	 * picker.
	 */
	static final int DATE_DIALOG = 1;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Sent as the recurring parameter; onCheckedChanged keeps it at "1" or "0" to match the
	 * checkbox.
	 */
	private String recurring = "0";
	/**
	 * Values from the last get_target reply; get_targetid is sent back as target_id on save and is
	 * empty when the reply had no target.
	 */
	private String get_targetamt, get_isrecurrent, get_fromdate, get_todate,
			get_targetid;
	public static SalesTarget sales;
	/**
	 * Set once a fetched target is recurring, so later from-date clicks use "getdate" mode instead
	 * of "from".
	 */
	private boolean isgettarget;

	@Override
	public int setLayout() {
		return R.layout.salestarget_lay;
	}

	@Override
	public void Initialize() {
		recordDate = "";
		get_targetid = "";

		isgettarget = false;
		sales = this;

		// This menutype for slider
		menu1 = new MenuSlider(SalesTarget.this, menu);
		// MenuSlider is built while menu is still null; the slide menu used by the rest of the
		// class is the one slidemenu returns.
		menu = menu1.slidemenu(SalesTarget.this);
		calendar = Calendar.getInstance();

		timerLayout = (LinearLayout) findViewById(R.id.timerlayout);
		margin = findViewById(R.id.viewmargin);
		slide = (ImageView) findViewById(R.id.slideImg);
		btn_target = (Button) findViewById(R.id.btnTarget);
		CancelBtn = (TextView) findViewById(R.id.cancelBtn);
		DoneBtn = (TextView) findViewById(R.id.cancelTxt);
		HeadTitle = (TextView) findViewById(R.id.headerTxt);
		dateTxt = (TextView) findViewById(R.id.date);
		amtEdt = (EditText) findViewById(R.id.amtEdt);
		fwdNavigation = (RelativeLayout) findViewById(R.id.txt_fwd);
		bckNavigation = (RelativeLayout) findViewById(R.id.txt_bck);
		recurr_lay = (RelativeLayout) findViewById(R.id.recurr_lay);
		period_lay = (LinearLayout) findViewById(R.id.period_lay);
		recurringChk = (CheckBox) findViewById(R.id.recurringChk);
		fromdate = (TextView) findViewById(R.id.fromdate);
		todate = (TextView) findViewById(R.id.todate);
		highphn = (TextView) findViewById(R.id.datehighpn);

		todate.setVisibility(View.GONE);
		fromdate.setVisibility(View.GONE);
		highphn.setVisibility(View.GONE);
		period_lay.setVisibility(View.GONE);
		HeadTitle.setText("" + getResources().getString(R.string.sales_target));
		DoneBtn.setText("" + getResources().getString(R.string.save));

		// Month name format
		month_date = new SimpleDateFormat("MMM");
		month_name = month_date.format(calendar.getTime());

		// Day name format
		day_date = new SimpleDateFormat("EEEE");
		day_name = day_date.format(calendar.getTime());

		// Date format
		df = new SimpleDateFormat("EEEE,d MMMM yyyy");
		apiformat = new SimpleDateFormat("yyyy-MM-dd");
		displayformat = new SimpleDateFormat("dd MMM yy");
		target_date = apiformat.format(calendar.getTime());

		// getDate with dayCount 0 returns today in the "EEEE,d MMMM yyyy" pattern and also sets
		// target_date and CurrentDate as side effects.
		dateTxt.setText(getDate() + "");

		cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);

		// Today's date, used as the lower bound in the from date picker
		sYear = cal.get(Calendar.YEAR);
		sMonth = cal.get(Calendar.MONTH);
		sDay = cal.get(Calendar.DAY_OF_MONTH);

		DoneBtn.setVisibility(View.VISIBLE);
		// Starts in "from" mode, so a first from-date pick is treated as a new period.
		recordDate = "from";

		setCurrentDateOnView();
		setonclickListener();
		setoncheckedchangeListener();

	}

	private void setoncheckedchangeListener() {
		recurringChk.setOnCheckedChangeListener(this);
	}

	// Onclicklistener for all button
	private void setonclickListener() {
		slide.setOnClickListener(this);
		DoneBtn.setOnClickListener(this);
		fwdNavigation.setOnClickListener(this);
		bckNavigation.setOnClickListener(this);
		fromdate.setOnClickListener(this);
		todate.setOnClickListener(this);
		btn_target.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The Save label is DoneBtn, whose view id is cancelTxt.
		if (v == DoneBtn) {
			target_amount = amtEdt.getText().toString();

			// The amount must be non-blank and greater than zero; text that is no number, such as
			// ".", counts as no amount.
			float amount = 0;
			try {
				amount = Float.valueOf(target_amount);
			} catch (NumberFormatException e) {
			}
			if ((target_amount.trim().length() == 0)
					|| (amount <= 0)) {
				ShowToast(this, "" + getResources().getString(R.string.s_amount));
			} else {
				// A recurring target needs both period dates; a non-recurring one sends fromDate
				// and toDate as they stand, which onCheckedChanged cleared when the box was
				// unticked.
				if (recurringChk.isChecked()) {
					if (fromDate.equals("")) {
						ShowToast(
								this,
								""
										+ getResources().getString(
												R.string.s_frm_date));
					} else if (toDate.equals("")) {
						ShowToast(
								this,
								""
										+ getResources().getString(
												R.string.s_to_date));
					} else {
						String url = "type=save_target&target_driver_id="
								+ SessionSave.getSession("Id",
										getApplicationContext())
								+ "&target_id="
								+ get_targetid
								+ "&target_amount="
								+ target_amount
								+ "&recurring="
								+ recurring
								+ "&fromdate="
								+ fromDate
								+ "&todate="
								+ toDate
								+ "&target_date="
								+ target_date;
						// The SaveTarget constructor starts the request itself; the reply is
						// handled in its getResult.
						new SaveTarget(url);
					}
				} else {
					String url = "type=save_target&target_driver_id="
							+ SessionSave.getSession("Id",
									getApplicationContext()) + "&target_id="
							+ get_targetid + "&target_amount=" + target_amount
							+ "&recurring=" + recurring + "&fromdate="
							+ fromDate + "&todate=" + toDate + "&target_date="
							+ target_date;
					new SaveTarget(url);
				}
			}
		} else if (v == fwdNavigation) {
			// getDate recomputes target_date from dayCount before CallUrl, so the fetch matches
			// the date now shown; two forward clicks from today give dayCount 2.
			dayCount += 1; // For Incrementing Date
			dateTxt.setText(getDate() + "");
			CallUrl();
		} else if (v == bckNavigation) {
			dayCount -= 1; // For Decrementing Date
			dateTxt.setText(getDate() + "");
			CallUrl();
		} else if (v == fromdate) {
			// Both branches open the same from picker with today as its lowest date; the mode only
			// changes the toast in onDateChanged, since updateDate treats "from" and "getdate"
			// alike.
			if (!isgettarget) {
				recordDate = "from";
				if (recordDate.equalsIgnoreCase("getdate")) {
					recordDate = "getdate";
					showDialog(DATE_DIALOG_ID);
				} else if (recordDate.equalsIgnoreCase("from")) {
					recordDate = "from";
					showDialog(DATE_DIALOG_ID);
				}
			} else {
				recordDate = "getdate";
				if (recordDate.equalsIgnoreCase("getdate")) {
					recordDate = "getdate";
					showDialog(DATE_DIALOG_ID);
				} else if (recordDate.equalsIgnoreCase("from")) {
					recordDate = "from";
					showDialog(DATE_DIALOG_ID);
				}
			}
		} else if (v == todate) {
			// Set before showDialog because onCreateDialog and onPrepareDialog only fill the to
			// picker when recordDate is "to".
			recordDate = "to";
			showDialog(DATE_DIALOG);
			Log.d("recordDate", recordDate + "1");
		} else if (v == slide) {
			menu.toggle();
		} else if (v.getId() == R.id.btnTarget) {
			startActivity(new Intent(SalesTarget.this, SalestargetAct.class));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Also fires when GetTarget calls setChecked, so a fetched recurring target shows the
		// period fields; ticking writes placeholder labels that GetTarget overwrites afterwards,
		// and unticking clears both dates.
		if (recurringChk.isChecked() == true) {
			recurring = "1";
			todate.setVisibility(View.VISIBLE);
			fromdate.setVisibility(View.VISIBLE);
			highphn.setVisibility(View.VISIBLE);
			period_lay.setVisibility(View.VISIBLE);
			fromdate.setText("From Date");
			highphn.setText("-");
			todate.setText("To Date");
			margin.setVisibility(View.VISIBLE);
		} else {
			recurring = "0";
			todate.setVisibility(View.GONE);
			fromdate.setVisibility(View.GONE);
			highphn.setVisibility(View.GONE);
			period_lay.setVisibility(View.GONE);
			fromDate = "";
			toDate = "";
			margin.setVisibility(View.GONE);
		}
	}

	// This Method is for Get the Date
	public String getDate() {
		// A fresh Calendar plus dayCount, so the result is always relative to the current day
		// rather than to the previously shown date.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, dayCount);
		CurrentDate = apiformat.format(c.getTime());
		String day = df.format(c.getTime());
		target_date = apiformat.format(c.getTime());
		return day;
	}

	// This Method is for Slide Menu ClickEvent
	@Override
	public void ClickMethod(View v) {
		// Handles the slide menu; some entries also finish this screen after starting the next
		// one, others leave it on the back stack, and the target entry only closes the menu
		// because this screen is already open.
		switch (v.getId()) {
		case R.id.menu_home:
			Intent i = new Intent(SalesTarget.this, FlaggerAct.class);
			startActivity(i);
			menu.toggle();
			break;

		case R.id.menu_me:
			Intent i1 = new Intent(SalesTarget.this, MeAct.class);
			startActivity(i1);
			menu.toggle();
			break;

		case R.id.manage_sales:
			Intent i2 = new Intent(SalesTarget.this, CalendarView.class);
			startActivity(i2);
			menu.toggle();
			break;

		case R.id.menu_target:
			menu.toggle();
			break;

		case R.id.menu_calendar:
			Intent i3 = new Intent(SalesTarget.this, TripHistoryAct.class);
			startActivity(i3);
			menu.toggle();
			finish();

			break;

		case R.id.menu_statistics:
			Intent i5 = new Intent(SalesTarget.this, StatisticsAct.class);
			startActivity(i5);
			menu.toggle();
			break;

		case R.id.menu_tellFrd:
			Intent i6 = new Intent(SalesTarget.this, TellFriendsAct.class);
			startActivity(i6);
			menu.toggle();

			break;

		case R.id.menu_otherdiver:
			Intent i7 = new Intent(SalesTarget.this, OtherDriverList.class);
			startActivity(i7);
			menu.toggle();
			finish();
			break;

		case R.id.menu_ongoing:
			Intent i8 = new Intent(SalesTarget.this, OngoingtripAct.class);
			startActivity(i8);
			menu.toggle();
			finish();
			break;

		case R.id.menu_upgoing:
			Intent i9 = new Intent(SalesTarget.this, UpcomingtripAct.class);
			startActivity(i9);
			menu.toggle();
			finish();
			break;

		case R.id.menu_help:
			Intent i10 = new Intent(SalesTarget.this,
					CancalTrip_Activity.class);
			startActivity(i10);
			menu.toggle();
			finish();
			break;

		case R.id.menu_logout:
			logout();
			menu.toggle();
			break;

		case R.id.menu_settings:
			ShowToast(SalesTarget.this, "You click settings tab");
			break;

		}
	}

	// Call get target url and get sales target details for selected date
	private void CallUrl() {
		// Uses target_date as last set by getDate, which is the date shown in dateTxt.
		String url = "type=get_target&target_date="
				+ target_date + "&driver_id="
				+ SessionSave.getSession("Id", getApplicationContext());
		new GetTarget(url);
	}

	// Sets the picker date fields from the current calendar
	public void setCurrentDateOnView() {
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * showDialog calls this only the first time for each id; later openings reuse the same dialog,
	 * which is why onPrepareDialog moves the to picker.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Log.d("id", "" + id);
		Dialog dialog = null;
		switch (id) {

		// Both modes build the same picker starting at today; its lowest date is today, so it does
		// not need updating when shown again.
		case DATE_DIALOG_ID:
			if (recordDate.equalsIgnoreCase("getdate")) {
				dialog = customDatePicker(sYear, sMonth, sDay);
			} else if (recordDate.equalsIgnoreCase("from")) {
				dialog = customDatePicker(sYear, sMonth, sDay);
			}

			break;

		case DATE_DIALOG:
			Log.d("recordDate", "" + recordDate);
			// The todate click sets recordDate to "to" right before showDialog, so the first build
			// of this dialog always takes this branch.
			if (recordDate.equalsIgnoreCase("to")) {
				datePicker = customPicker(pYear, pMonth, pDay);
				Log.d("date", "" + pYear + pMonth + pDay);
			}

			dialog = datePicker;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {

		case DATE_DIALOG:
			// The dialog is kept once created, so it is moved to the current lower bound here.
			if (recordDate.equalsIgnoreCase("to")) {
				((DatePickerDialog) dialog).updateDate(pYear, pMonth, pDay);
				Log.d("date", "" + pYear + pMonth + pDay);
			}
			break;

		}
	}

	// Call get target when you back to the Activity
	@Override
	protected void onResume() {
		// Also runs after Initialize on first start, so every visit clears the period and fetches
		// the target for target_date; GetTarget then refills the dates if the target is recurring.
		super.onResume();
		fromdate.setText("From Date");
		fromDate = "";
		todate.setText("To Date");
		toDate = "";
		CallUrl();
	}

	// This method is for set date for From and To
	protected void updateDate() {
		// calendar is set to the picked date; months are zero-based, as the DatePicker gives them.
		calendar.set(mYear, mMonth, mDay);

		if (recordDate.equals("from")) {
			// The to picker's lowest date becomes the day after the from date: a from pick of day
			// 10 in month index 2 gives pDay 11 in the same month.
			pYear = mYear;
			pMonth = mMonth;
			pDay = mDay + 1;
			Log.e("from", "" + pYear + pMonth + pDay);
			fromDate = "";
			fromdate.setText("" + displayformat.format(calendar.getTime()));
			fromDate = apiformat.format(calendar.getTime());
			// Picking a new from date clears toDate, so a to date must be picked again before a
			// recurring save passes validation.
			todate.setText("todate");
			toDate = "";
		} else if (recordDate.equals("getdate")) {
			pYear = mYear;
			pMonth = mMonth;
			pDay = mDay + 1;
			Log.e("getdate", "" + pYear + pMonth + pDay);
			fromDate = "";
			fromdate.setText("" + displayformat.format(calendar.getTime()));
			fromDate = apiformat.format(calendar.getTime());
			todate.setText("todate");
			toDate = "";
		} else if (recordDate.equals("to")) {
			toDate = "";
			// Only the to date changes here; fromDate and the pYear/pMonth/pDay bound stay as they
			// were.
			todate.setText("" + displayformat.format(calendar.getTime()));
			toDate = apiformat.format(calendar.getTime());
		}
	}

	// Date picker for set from date
	private DatePickerDialog customDatePicker(int Year, int Month, int Day) {

		// Also sets mYear/mMonth/mDay to the starting date; the listener overwrites them when the
		// user confirms a date.
		mYear = Year;
		mMonth = Month;
		mDay = Day;
		DatePickerDialog dpd = new DatePickerDialog(SalesTarget.this,
				mDateSetListner, mYear, mMonth, mDay) {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				if (recordDate.equals("getdate")) {

					// The checks compare year, then month, then day. With the lowest date at month
					// 5 day 10, scrolling to month 5 day 9 of the same year snaps back and shows a
					// toast.
					if (sYear > year
							|| (sMonth > monthOfYear && sYear == year)
							|| (sDay > dayOfMonth && sYear == year && sMonth == monthOfYear)) {

						view.updateDate(sYear, sMonth, sDay);
						ShowToast(
								getApplicationContext(),
								""
										+ getResources().getString(
												R.string.rec_from));
					}
				}
				if (recordDate.equals("from")) {

					if (sYear > year
							|| (sMonth > monthOfYear && sYear == year)
							|| (sDay > dayOfMonth && sYear == year && sMonth == monthOfYear)) {

						view.updateDate(sYear, sMonth, sDay);
						ShowToast(getApplicationContext(),
								"" + getResources().getString(R.string.rec_to));
					}
				}
			}
		};
		return dpd;
	}

	// This method is for date picker to date
	private DatePickerDialog customPicker(int Year, int Month, int Day) {
		// Builds the to picker starting at the day after the from date, and also copies that date
		// into mYear/mMonth/mDay.
		mYear = Year;
		mMonth = Month;
		mDay = Day;
		Log.e("date", "" + mYear + mMonth + mDay);
		Log.d("date", "" + mYear + mMonth + mDay);
		DatePickerDialog dpds = new DatePickerDialog(SalesTarget.this,
				DateSetListner, mYear, mMonth, mDay) {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				if (recordDate.equals("to")) {
					// Same year-month-day comparison as the from picker, against the day after the
					// from date, but it snaps back without a toast.
					if (pYear > year || (pMonth > monthOfYear && pYear == year)
							|| (pDay > dayOfMonth && pYear == year && pMonth == monthOfYear)) {
						view.updateDate(pYear, pMonth, pDay);
					}
				}

			}
		};
		return dpds;
	}

	// Date picker listener for from
	private final DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Both listeners copy the confirmed date into mYear/mMonth/mDay; updateDate then
			// chooses which field to fill from recordDate.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();

		}
	};

	// Date picker listener for To
	private final DatePickerDialog.OnDateSetListener DateSetListner = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();

		}
	};

	// Fetch sales target api result
	private class GetTarget implements APIResult {
		String msg = "";

		/**
		 * Starts the get_target request at once; APIService delivers the reply to getResult on
		 * this object.
		 */
		public GetTarget(String url) {
			new APIService(SalesTarget.this, this, null, true).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);

					// A status of 1 means "detail" holds a JSON array as text; only its first
					// entry is read.
					if (json.getInt("status") == 1) {
						msg = json.getString("detail");
						JSONArray jsonarray = new JSONArray(msg);
						JSONObject target = jsonarray.getJSONObject(0);
						get_targetid = target.getString("target_id");
						get_targetamt = target.getString("target_amount");
						get_isrecurrent = target.getString("recurrent");

						// Get date display according to recurrent checkbox
						// value
						if (get_isrecurrent.equalsIgnoreCase("1")) {
							get_fromdate = target.getString("fromdate");
							get_todate = target.getString("todate");
							// Ticking here fires onCheckedChanged before the dates are set, so the
							// real dates written below replace its placeholder labels.
							recurringChk.setChecked(true);

							// The reply carries dates as yyyy-MM-dd HH:mm:ss; they are reformatted
							// to yyyy-MM-dd for the next save and to "dd MMM yy" for display.
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date s_fromdate = dateFormat.parse(get_fromdate);
							Date s_todate = dateFormat.parse(get_todate);

							Calendar ci = Calendar.getInstance();
							ci.setTime(s_fromdate);

							fromDate = apiformat.format(s_fromdate.getTime());
							toDate = apiformat.format(s_todate.getTime());

							fromdate.setText(""
									+ displayformat.format(ci.getTime()));
							todate.setText(""
									+ displayformat.format(s_todate));

							// From now on, from-date clicks use "getdate" mode.
							recordDate = "getdate";
							Log.i("mYear", "" + mYear + mMonth + mDay);
							isgettarget = true;
						} else {
							recurringChk.setChecked(false);
						}
						amtEdt.setText(get_targetamt);
					} else {
						// With no target for the date, the id is cleared so the next save sends an
						// empty target_id, and unticking the box clears the period dates through
						// onCheckedChanged.
						msg = json.getString("message");

						get_targetid = "";
						recordDate = "from";
						recurringChk.setChecked(false);
						amtEdt.setText("");

					}
				} catch (Exception e) {
				}
			} else {
				ShowToast(getApplicationContext(),
						""
								+ getResources().getString(
										R.string.check_internet));
			}
		}

	}

	// Call save target api and get the response
	private class SaveTarget implements APIResult {
		String msg = "";

		public SaveTarget(String url) {
			new APIService(SalesTarget.this, this, null, true).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject json = new JSONObject(result);

					if (json.getInt("status") == 1) {
						msg = json.getString("message");
						ShowToast(SalesTarget.this, msg);

						// After a successful save the target is fetched again, so the screen and
						// get_targetid match what the server now holds for target_date.
						CallUrl();

					} else {
						msg = json.getString("message");
						ShowToast(SalesTarget.this, msg);

					}
				} catch (Exception e) {
				}
			} else {
				ShowToast(getApplicationContext(),
						""
								+ getResources().getString(
										R.string.check_internet));
			}
		}
	}
}
