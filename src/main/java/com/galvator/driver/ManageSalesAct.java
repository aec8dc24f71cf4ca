/*
 * Shows a driver's sales and expense totals for one day, one 7-day slice of a month, or one month,
 * and lets the user step through periods and open detail lists. The intent extras give an anchor
 * date, and the radio group picks the view. checkRadioButton sets the display and request formats,
 * recomputes the period through getDate or getWeekSeries, and calls buildUrl, which always ends in
 * a request whose answer getResult writes into the total fields. Back and forward taps change
 * dayCount, or WEEKNO and tempCal, then rebuild the query, so every step sends a new request. Row
 * taps pass the current period's dates on to list screens.
 */
package com.galvator.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import org.json.JSONObject;

public class ManageSalesAct extends MainActivity implements View.OnClickListener,
		APIResult {
	/**
	 * Offset from the anchor date, counted in days in day view and in months in month view; every
	 * radio change resets it to 0, so switching views returns to the anchor.
	 */
	int dayCount = 0;
	/**
	 * df formats the label shown to the user (in Initialize it also parses the incoming date),
	 * while apiformat formats values sent in requests; apiformat is only assigned in
	 * checkRadioButton, which therefore has to run before getDate or getWeekSeries use it.
	 */
	private DateFormat df, apiformat;
	private TextView DoneBtn, CancelBtn, HeadTitle, dateTxt, food, petrol, rent,
			miscell, flaggerRide, streetRide, profit;
	private RelativeLayout fwdNavigation, bckNavigation, lay_flaggerRide,
			lay_streetRide, lay_petrolExp, lay_foodExp, lay_rentExp,
			lay_miscExp;
	private Bundle message = null;
	private String url, endDateapiformat, startDateapiformat;
	/**
	 * CurrentDate holds the day view's date as yyyy-MM-dd; getDate writes it, and it goes into the
	 * day query and to the day list screens.
	 */
	private String CurrentDate = "", yearApi = "";
	private String selectedView;
	/**
	 * Anchor date from the intent, or today; navigation never moves it, and each getDate call
	 * rebuilds its result from here plus dayCount.
	 */
	private Calendar intentCalendar;
	RadioButton rd0, rd1, rd2;
	APIResult apiResponse;
	RadioGroup rdGrp;
	/**
	 * WEEKNO is the 1-based 7-day slice (1 to 5) shown in week view; MONTH only holds a 0-based
	 * month while getDate or a back step works it out.
	 */
	private int WEEKNO = 0, MONTH = 0;
	private Date STARTDATE, ENDDATE;
	/**
	 * tempCal is the week view's working calendar; getWeekSeries leaves it on the slice's last
	 * day, and forward and back steps read its month from there.
	 */
	private Calendar c1, tempCal;
	private int month, last_date, first_date, year, week;
	/**
	 * Month view's "MM,yyyy" text split at the comma, e.g. "03,2024" gives ["03", "2024"]; only
	 * getDate in month view sets it, and the month query and month list screens read it.
	 */
	String[] monthApi;
	/**
	 * Static handle on the live instance, set in Initialize and cleared in onDestroy.
	 */
	public static Activity mFlagger;

	private SlidingMenu menu;
	private MenuSlider menu1;

	@Override
	public int setLayout() {
		return R.layout.managesales_lay;
	}

	@Override
	public void Initialize() {
		// If an account screen instance is registered in UserAccountAct.mAct, it is finished here.
		mFlagger = this;
		if (UserAccountAct.mAct != null) {
			UserAccountAct.mAct.finish();
		}
		// MenuSlider builds the sliding side menu, and the value slidemenu returns replaces menu.
		this.menu1 = new MenuSlider(this, this.menu);
		this.menu = this.menu1.slidemenu(this);
		this.CancelBtn = ((TextView) findViewById(R.id.cancelBtn));
		this.DoneBtn = ((TextView) findViewById(R.id.doneBtn));
		this.HeadTitle = ((TextView) findViewById(R.id.signup_title));
		this.dateTxt = ((TextView) findViewById(R.id.date));
		this.fwdNavigation = ((RelativeLayout) findViewById(R.id.txt_fwd1));
		this.bckNavigation = ((RelativeLayout) findViewById(R.id.txt_bck1));
		this.rdGrp = ((RadioGroup) findViewById(R.id.radioGroup1));
		this.rd0 = ((RadioButton) findViewById(R.id.radio0));
		this.rd1 = ((RadioButton) findViewById(R.id.radio1));
		this.rd2 = ((RadioButton) findViewById(R.id.radio2));
		this.flaggerRide = ((TextView) findViewById(R.id.txt_flaggerRide));
		this.streetRide = ((TextView) findViewById(R.id.txt_streetRide));
		this.petrol = ((TextView) findViewById(R.id.txt_petrol));
		this.rent = ((TextView) findViewById(R.id.txt_rent));
		this.food = ((TextView) findViewById(R.id.txt_food));
		this.miscell = ((TextView) findViewById(R.id.txt_miscellaneous));
		this.profit = ((TextView) findViewById(R.id.txt_profit));
		this.lay_flaggerRide = ((RelativeLayout) findViewById(R.id.layout_flaggerRide));
		this.lay_streetRide = ((RelativeLayout) findViewById(R.id.layout_streetRide));
		this.lay_petrolExp = ((RelativeLayout) findViewById(R.id.layout_petrol));
		this.lay_foodExp = ((RelativeLayout) findViewById(R.id.layout_food));
		this.lay_rentExp = ((RelativeLayout) findViewById(R.id.layout_rent));
		this.lay_miscExp = ((RelativeLayout) findViewById(R.id.layout_misc));

		this.HeadTitle.setText(""
				+ getResources().getString(R.string.head_managesales));
		this.CancelBtn.setText("" + getResources().getString(R.string.back));
		this.DoneBtn.setText("" + getResources().getString(R.string.add_symbol));

		this.DoneBtn.setOnClickListener(this);
		this.CancelBtn.setOnClickListener(this);
		this.fwdNavigation.setOnClickListener(this);
		this.bckNavigation.setOnClickListener(this);
		this.lay_flaggerRide.setOnClickListener(this);
		this.lay_streetRide.setOnClickListener(this);
		this.lay_petrolExp.setOnClickListener(this);
		this.lay_foodExp.setOnClickListener(this);
		this.lay_rentExp.setOnClickListener(this);
		this.lay_miscExp.setOnClickListener(this);
		// apiResponse is this activity, so the APIResult that requestApi hands to APIService is
		// this object, whose getResult fills the totals.
		this.apiResponse = this;
		this.tempCal = Calendar.getInstance();
		this.intentCalendar = Calendar.getInstance();

		// Without extras the screen opens in day view on today's date, written as yyyy-MM-dd so
		// the parse below can read it back with the same pattern.
		String chk = "1";
		String date = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			chk = bundle.getString("chk");
			date = bundle.getString("date");
		} else {
			Calendar cal = Calendar.getInstance();
			this.df = new SimpleDateFormat("yyyy-MM-dd");
			date = this.df.format(cal.getTime());
		}
		// chk "1" means day view with a yyyy-MM-dd date; chk "2" means month view with a date such
		// as "March 2024", which parses to the 1st of that month.
		if (chk.equals("1")) {
			this.rd0.setChecked(true);
			this.selectedView = "day";
			this.df = new SimpleDateFormat("yyyy-MM-dd");
		} else if (chk.equals("2")) {
			this.rd2.setChecked(true);
			this.selectedView = "month";
			this.df = new SimpleDateFormat("MMMM yyyy");
		}
		// If parsing fails, only a log line is written and intentCalendar keeps the current time.
		try {
			Date dt = this.df.parse(date);
			this.intentCalendar.setTime(dt);
			Log.i("", "" + this.intentCalendar.getTime());
		} catch (Exception e) {
			Log.i("date format Ex", "" + e.toString());
		}
		// The listener is attached after the initial setChecked call, so that first selection
		// sends no request; onResume's checkRadioButton loads the data instead.
		this.rdGrp
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup radiogroup, int chk) {
						checkRadioButton();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The add button opens RecordAct with purpose "add" and exp_for "1"; the back button
		// closes this screen; any other view is passed to ClickMethod.
		if (v == this.DoneBtn) {
			Intent intent = new Intent(getApplicationContext(), RecordAct.class);
			Bundle bun = new Bundle();
			bun.putString("exp_for", "1");
			bun.putString("purpose", "add");
			intent.putExtras(bun);
			startActivity(intent);
		} else if (v == this.CancelBtn) {
			finish();
		} else
			ClickMethod(v);
	}

	@Override
	public void ClickMethod(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.txt_fwd1:
			// A month longer than 28 days has a week 5 (29 / 7 = 4.14).
			float weekCc = this.tempCal.getActualMaximum(Calendar.DAY_OF_MONTH) / 7.0F;
			if (this.selectedView.equals("week")) {
				if (weekCc > 4.0D)
					weekCc = 5;
				else
					weekCc = 4;
				// Past week 5 the calendar moves to the next month and restarts at week 1.
				if (this.WEEKNO < weekCc) {
					this.WEEKNO += 1;
					getWeekSeries();
				} else {
					// tempCal sits on the slice's last day, e.g. 31 January; adding a month clamps
					// that to the end of February, and getWeekSeries then moves it to the 1st.
					this.tempCal.add(Calendar.MONTH, 1);
					this.WEEKNO = 1;
					getWeekSeries();
				}
			} else {
				// Day and month views only move the offset; getDate recomputes the date from the
				// anchor and also refreshes CurrentDate or monthApi for the query.
				this.dayCount += 1;
				dateTxt.setText("" + getDate());
			}
			// Both directions rebuild the query and send a request after the period changes.
			buildUrl();
			break;
		case R.id.txt_bck1:
			if (this.selectedView.equals("week")) {
				if (this.WEEKNO > 1) {
					this.WEEKNO -= 1;
					getWeekSeries();
				} else {
					// Going back from week 1 jumps to the previous month's last day so the slice
					// becomes its last week (e.g. 30 April gives week 5, 29-30).
					this.MONTH = this.tempCal.getTime().getMonth();
					this.tempCal.set(Calendar.MONTH, this.MONTH - 1);
					this.tempCal.set(Calendar.DAY_OF_MONTH,
							this.tempCal.getActualMaximum(Calendar.DAY_OF_MONTH));
					// weekNo of the month's last day gives 5 for months of 29 to 31 days and 4 for
					// a 28-day February (slice 22-28).
					this.WEEKNO = weekNo(this.tempCal.get(Calendar.DAY_OF_MONTH));
					getWeekSeries();
				}
			} else {
				this.dayCount -= 1;
				dateTxt.setText("" + getDate());
			}
			buildUrl();
			break;
		// Flagger rides use booktype "0"; the day screen gets the yyyy-MM-dd CurrentDate, the week
		// screen the slice's start and end dates, the month screen month and year from monthApi.
		case R.id.layout_flaggerRide:
			if (this.selectedView.equals("day")) {
				Intent flaggerIntent = new Intent(this, SalesDayListAct.class);
				Bundle flaggerBundle = new Bundle();
				flaggerBundle.putString("booktype", "0");
				flaggerBundle.putString("date", this.CurrentDate);
				flaggerIntent.putExtras(flaggerBundle);
				startActivity(flaggerIntent);
			} else if (this.selectedView.equals("week")) {
				i = new Intent(this, SalesWeekListAct.class);
				Bundle salesweekBundle = new Bundle();
				salesweekBundle.putString("booktype", "0");
				salesweekBundle.putString("startdate", this.startDateapiformat);
				salesweekBundle.putString("enddate", this.endDateapiformat);
				i.putExtras(salesweekBundle);
				startActivity(i);
			} else if (this.selectedView.equals("month")) {
				Intent in = new Intent(this, SalesMonthListAct.class);
				Bundle bun = new Bundle();
				bun.putString("booktype", "0");
				bun.putString("mon", "" + this.monthApi[0]);
				bun.putString("yr", "" + this.monthApi[1]);
				in.putExtras(bun);
				startActivity(in);
			}
			break;
		// Street rides use booktype "2" with the same extras for each view as the flagger row.
		case R.id.layout_streetRide:
			if (this.selectedView.equals("day")) {
				Intent streetIntent = new Intent(this, SalesDayListAct.class);
				Bundle streetBundle = new Bundle();
				streetBundle.putString("booktype", "2");
				streetBundle.putString("date", this.CurrentDate);
				streetIntent.putExtras(streetBundle);
				startActivity(streetIntent);
			} else if (this.selectedView.equals("week")) {
				i = new Intent(this, SalesWeekListAct.class);
				Bundle salesweekBundle = new Bundle();
				salesweekBundle.putString("booktype", "2");
				salesweekBundle.putString("startdate", this.startDateapiformat);
				salesweekBundle.putString("enddate", this.endDateapiformat);
				i.putExtras(salesweekBundle);
				startActivity(i);
			} else if (this.selectedView.equals("month")) {
				Intent in = new Intent(this, SalesMonthListAct.class);
				Bundle bun = new Bundle();
				bun.putString("booktype", "2");
				bun.putString("mon", "" + this.monthApi[0]);
				bun.putString("yr", "" + this.monthApi[1]);
				in.putExtras(bun);
				startActivity(in);
			}
			break;
		// Expense rows open the expense list screens with the same date extras as the ride rows;
		// this row sends exp_type "1", rent "3", food "2" and misc "4".
		case R.id.layout_petrol:
			// Switch cases share one scope, so the bundle declared here is reused by the rent,
			// food and misc cases below.
			Bundle bundle;
			if (this.selectedView.equals("day")) {
				Intent intent = new Intent(this, ExpenseDayListAct.class);
				bundle = new Bundle();
				bundle.putString("exp_type", "1");
				bundle.putString("exp_date", CurrentDate);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (this.selectedView.equals("week")) {
				Intent intent = new Intent(this, ExpenseWeekListAct.class);
				bundle = new Bundle();
				bundle.putString("exp_type", "1");
				bundle.putString("startdate", this.startDateapiformat);
				bundle.putString("enddate", this.endDateapiformat);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (this.selectedView.equals("month")) {
				Intent in = new Intent(this, ExpenseMonthListAct.class);
				Bundle bun = new Bundle();
				bun.putString("exp_type", "1");
				bun.putString("mon", "" + this.monthApi[0]);
				bun.putString("yr", "" + this.monthApi[1]);
				in.putExtras(bun);
				startActivity(in);
			}
			break;
		case R.id.layout_rent:
			if (this.selectedView.equals("day")) {
				Intent intent = new Intent(this, ExpenseDayListAct.class);
				bundle = new Bundle();
				bundle.putString("exp_type", "3");
				bundle.putString("exp_date", CurrentDate);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (this.selectedView.equals("week")) {
				Intent intent = new Intent(this, ExpenseWeekListAct.class);
				bundle = new Bundle();
				bundle.putString("exp_type", "3");
				bundle.putString("startdate", this.startDateapiformat);
				bundle.putString("enddate", this.endDateapiformat);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (this.selectedView.equals("month")) {
				Intent in = new Intent(this, ExpenseMonthListAct.class);
				Bundle bun = new Bundle();
				bun.putString("exp_type", "3");
				bun.putString("mon", "" + this.monthApi[0]);
				bun.putString("yr", "" + this.monthApi[1]);
				in.putExtras(bun);
				startActivity(in);
			}
			break;
		case R.id.layout_food:
			if (this.selectedView.equals("day")) {
				Intent intent = new Intent(this, ExpenseDayListAct.class);
				bundle = new Bundle();
				bundle.putString("exp_type", "2");
				bundle.putString("exp_date", CurrentDate);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (this.selectedView.equals("week")) {
				Intent intent = new Intent(this, ExpenseWeekListAct.class);
				bundle = new Bundle();
				bundle.putString("exp_type", "2");
				bundle.putString("startdate", this.startDateapiformat);
				bundle.putString("enddate", this.endDateapiformat);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (this.selectedView.equals("month")) {
				Intent in = new Intent(this, ExpenseMonthListAct.class);
				Bundle bun = new Bundle();
				bun.putString("exp_type", "2");
				bun.putString("mon", "" + this.monthApi[0]);
				bun.putString("yr", "" + this.monthApi[1]);
				in.putExtras(bun);
				startActivity(in);
			}
			break;
		case R.id.layout_misc:
			if (this.selectedView.equals("day")) {
				Intent intent = new Intent(this, ExpenseDayListAct.class);
				bundle = new Bundle();
				bundle.putString("exp_type", "4");
				bundle.putString("exp_date", CurrentDate);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (this.selectedView.equals("week")) {
				Intent intent = new Intent(this, ExpenseWeekListAct.class);
				bundle = new Bundle();
				bundle.putString("exp_type", "4");
				bundle.putString("startdate", this.startDateapiformat);
				bundle.putString("enddate", this.endDateapiformat);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (this.selectedView.equals("month")) {
				Intent in = new Intent(this, ExpenseMonthListAct.class);
				Bundle bun = new Bundle();
				bun.putString("exp_type", "4");
				bun.putString("mon", "" + this.monthApi[0]);
				bun.putString("yr", "" + this.monthApi[1]);
				in.putExtras(bun);
				startActivity(in);
			}
			break;
		// Side Bar click
		case R.id.menu_me:
			i = new Intent(this, MeAct.class);
			startActivity(i);
			menu.toggle();
			break;
		// The manage sales entry leads to this same screen, so it only closes the menu.
		case R.id.manage_sales:
			menu.toggle();
			break;
		case R.id.menu_target:
			i = new Intent(this, SalestargetAct.class);
			startActivity(i);
			break;
		case R.id.menu_tellFrd:
			i = new Intent(this, TellFriendsAct.class);
			startActivity(i);
			menu.toggle();
			break;
		// The ongoing and upcoming trip entries also finish this screen, so backing out of them
		// does not return here.
		case R.id.menu_ongoing:
			i = new Intent(this, OngoingtripAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_upgoing:
			i = new Intent(this, UpcomingtripAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_help:
			menu.toggle();
			ShowToast(this, "You click help tab");
			break;
		case R.id.menu_logout:
			menu.toggle();
			logout();
			break;
		case R.id.menu_settings:
			menu.toggle();
			ShowToast(this, "You click settings tab");
			break;
		}

	}

	/**
	 * Returns the label for day or month view and, as a side effect, updates the request fields:
	 * CurrentDate in day view, monthApi in month view. Week view returns an empty string; it
	 * instead resets tempCal and WEEKNO to the anchor's slice, and getWeekSeries writes the label
	 * itself.
	 */
	public String getDate() {
		String value = "";
		if (this.selectedView.equals("day")) {
			Calendar c = Calendar.getInstance();
			c.setTime(this.intentCalendar.getTime());
			// Adding moves across month and year ends, e.g. 31 Jan + 1 = 1 Feb.
			c.add(Calendar.DAY_OF_MONTH, this.dayCount);
			// With checkRadioButton's formats a day reads as "2024-03-05" for the request and "5
			// March 2024, Tuesday" on screen.
			this.CurrentDate = this.apiformat.format(c.getTime());
			value = this.df.format(c.getTime());
		} else if (this.selectedView.equals("week")) {
			// Week view starts from the week of the intent date.
			this.tempCal = Calendar.getInstance();
			this.tempCal.setTime(this.intentCalendar.getTime());
			Log.i("calendar date", "" + this.tempCal.getTime());
			// The slice comes from the anchor's day of month, e.g. the 17th gives week 3 (15-21).
			int dayOfMonth = this.tempCal.get(Calendar.DAY_OF_MONTH);
			this.WEEKNO = weekNo(dayOfMonth);
			Log.i("Week", "");
			this.MONTH = this.tempCal.get(Calendar.MONTH);
			getWeekSeries();
		} else if (this.selectedView.equals("month")) {
			Calendar c = Calendar.getInstance();
			c.setTime(this.intentCalendar.getTime());
			// dayCount counts months here.
			c.add(Calendar.MONTH, this.dayCount);
			Log.d("DATER", "" + this.apiformat.format(c.getTime()));
			// Example: anchor March 2024 with dayCount -3 gives December 2023, so monthApi becomes
			// ["12", "2023"] and the label "December 2023".
			this.monthApi = this.apiformat.format(c.getTime()).split(",");
			value = this.df.format(c.getTime());
		}
		return value;
	}

	/**
	 * On status 1, each total from the "detail" object is shown after the session's site_currency
	 * value; any other status shows the server's message as a toast. A parse error or missing key
	 * is only logged, so the earlier totals stay on screen. A failed call shows the check-internet
	 * toast instead.
	 */
	public void getResult(boolean isSucess, String result) {
		JSONObject obj;
		if (isSucess) {
			JSONObject object;
			try {
				obj = new JSONObject(result);
				if (obj.getInt("status") == 1) {
					object = obj.getJSONObject("detail");
					this.flaggerRide.setText(""
							+ SessionSave.getSession("site_currency", this)
							+ " " + object.getString("flagger_ride"));
					this.streetRide.setText(""
							+ SessionSave.getSession("site_currency", this)
							+ " " + object.getString("street_ride"));
					this.petrol.setText(""
							+ SessionSave.getSession("site_currency", this)
							+ " " + object.getString("petrol"));
					this.rent.setText(""
							+ SessionSave.getSession("site_currency", this)
							+ " " + object.getString("rent"));
					this.food.setText(""
							+ SessionSave.getSession("site_currency", this)
							+ " " + object.getString("food"));
					this.miscell.setText(""
							+ SessionSave.getSession("site_currency", this)
							+ " " + object.getString("misc"));
					this.profit.setText(""
							+ SessionSave.getSession("site_currency", this)
							+ " " + object.getString("profit_loss"));
				} else {
					ShowToast(this, "" + obj.getString("message"));
				}
			} catch (Exception e) {
				Log.d("Exception ", "" + e.toString());
			}
		} else {
			ShowToast(
					getApplicationContext(),
					""
							+ getResources().getString(R.string.check_internet));
		}
	}

	/**
	 * A new APIService is created for each request and is given the query string that buildUrl
	 * stored in url.
	 */
	private void requestApi() {
		new APIService(this, this.apiResponse, null, true)
				.execute(this.url);
	}

	/**
	 * For the checked radio it resets dayCount, sets the view name and both formats, recomputes
	 * the period and sends a request. The week branch skips setText because getWeekSeries writes
	 * the label. If no radio is checked, nothing is changed or sent.
	 */
	private void checkRadioButton() {
		if (this.rd0.isChecked()) {
			this.dayCount = 0;
			this.selectedView = "day";
			this.df = new SimpleDateFormat("d MMMM yyyy, EEEE");
			this.apiformat = new SimpleDateFormat("yyyy-MM-dd");
			dateTxt.setText("" + getDate());

			buildUrl();
		} else if (this.rd1.isChecked()) {
			this.dayCount = 0;
			this.selectedView = "week";
			this.df = new SimpleDateFormat("d/M");
			this.apiformat = new SimpleDateFormat("yyyy-MM-dd");
			getDate();

			buildUrl();
		} else if (this.rd2.isChecked()) {
			this.dayCount = 0;
			this.selectedView = "month";
			this.df = new SimpleDateFormat("MMMM yyyy");
			this.apiformat = new SimpleDateFormat("MM,yyyy");
			dateTxt.setText("" + getDate());

			buildUrl();
		}
	}

	/**
	 * Builds a query string holding the request type, the driver id from the session value "Id"
	 * and the period fields of the current view, then always calls requestApi.
	 */
	public void buildUrl() {
		if (this.selectedView.equals("day"))
			this.url = ("type=driver_sales_datewise_summary&driver_id="
					+ SessionSave.getSession("Id", getApplicationContext())
					+ "&date=" + this.CurrentDate);
		else if (this.selectedView.equals("week"))
			this.url = ("type=driver_sales_weekwise_summary&driver_id="
					+ SessionSave.getSession("Id", getApplicationContext())
					+ "&startdate=" + this.startDateapiformat + "&enddate=" + this.endDateapiformat);
		else if (this.selectedView.equals("month")) {
			// Month and year come from monthApi, e.g. month=03&year=2024.
			this.url = ("type=driver_sales_monthwise_summary&driver_id="
					+ SessionSave.getSession("Id", getApplicationContext())
					+ "&month=" + this.monthApi[0] + "&year="
					+ this.monthApi[1]);
		}
		requestApi();
	}

	@Override
	protected void onResume() {
		// Each resume resets the view to the anchor period and fetches the totals again, so they
		// are reloaded after returning from a list or add screen.
		checkRadioButton();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// The static reference is let go, so the closed screen and its views can be freed.
		if (mFlagger == this)
			mFlagger = null;
		super.onDestroy();
	}
	/**
	 * Sets STARTDATE and ENDDATE to a fixed slice of tempCal's month (1-7, 8-14, 15-21, 22-28, or
	 * 29 to the last day), formats both for requests and writes a label such as "Week 2, 8/3 -
	 * 14/3". It leaves tempCal on the end date, which the forward and back steps rely on for the
	 * month.
	 */
	private void getWeekSeries() {

		switch (this.WEEKNO) {
		case 1:
			tempCal.set(Calendar.DAY_OF_MONTH, 1);
			STARTDATE = tempCal.getTime();
			tempCal.set(Calendar.DAY_OF_MONTH, 7);
			ENDDATE = tempCal.getTime();
			break;

		case 2:
			tempCal.set(Calendar.DAY_OF_MONTH, 8);
			STARTDATE = tempCal.getTime();
			tempCal.set(Calendar.DAY_OF_MONTH, 14);
			ENDDATE = tempCal.getTime();
			break;

		case 3:
			tempCal.set(Calendar.DAY_OF_MONTH, 15);
			STARTDATE = tempCal.getTime();
			tempCal.set(Calendar.DAY_OF_MONTH, 21);
			ENDDATE = tempCal.getTime();
			break;
		case 4:
			tempCal.set(Calendar.DAY_OF_MONTH, 22);
			STARTDATE = tempCal.getTime();
			tempCal.set(Calendar.DAY_OF_MONTH, 28);
			ENDDATE = tempCal.getTime();
			break;
		case 5:
			// Week 5 runs from 29 to the month's last day.
			tempCal.set(Calendar.DAY_OF_MONTH, 29);
			STARTDATE = tempCal.getTime();
			tempCal.set(Calendar.DAY_OF_MONTH,
					tempCal.getActualMaximum(Calendar.DAY_OF_MONTH));
			ENDDATE = tempCal.getTime();
			break;
		default:
			break;
		}

		 // Both bounds are formatted as yyyy-MM-dd for the week query and the week list screens.
		 startDateapiformat = apiformat.format(STARTDATE);
		 endDateapiformat = apiformat.format(ENDDATE);
		dateTxt.setText("Week " + this.WEEKNO + ", "
				+ this.df.format(STARTDATE) + " - "
				+ this.df.format(ENDDATE));
	}

	/**
	 * Maps a day of month to its 7-day slice: 1-7 gives 1 up to 29-31 gives 5. Values above 31
	 * give 0.
	 */
	private int weekNo(int date) {
		if (date > 0 && date <= 7) {
			return 1;
		} else if (date <= 14) {
			return 2;
		} else if (date > 14 && date <= 21) {
			return 3;
		} else if (date > 21 && date <= 28) {
			return 4;
		} else if (date > 28 && date <= 31) {
			return 5;
		}
		return 0;
	}

	@Override
	public void onBackPressed() {
		// finish is called before the default back handling.
		finish();
		super.onBackPressed();
	}
}
