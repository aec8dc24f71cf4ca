/*
 * Fetches the driver's statistics in onResume and writes each reply field into its view, with the
 * site currency before the amounts; the slide menu works through MeAct.menuClick.
 */
package com.galvator.driver;

import android.view.View;
import android.widget.TextView;

import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import org.json.JSONObject;

/**
 * The driver's figures from the server (goal, earnings, trips, time driven, ratings), fetched each
 * time the screen resumes.
 */
public class StatisticsAct extends MainActivity implements APIResult {

	/**
	 * Set to this screen by Initialize.
	 */
	public static StatisticsAct statistic;
	private SlidingMenu menu;
	private MenuSlider menu1;
	/** Reply fields and the views showing them; the first four are amounts. */
	private final String[] keys = { "today_goal", "today_earnings", "amount_left", "total_earnings",
			"completed_trip", "rejected_trips", "total_trips", "time_driven", "total_ratings" };
	/**
	 * Matched to keys by index; both hold nine entries, and a change to one needs the same change
	 * to the other.
	 */
	private final int[] views = { R.id.goalTxt, R.id.earningsTxt, R.id.amount_leftTxt, R.id.total_earningsTxt,
			R.id.completed_tripTxt, R.id.rejected_tripTxt, R.id.total_tripTxt, R.id.time_drivenTxt, R.id.ratingsTxt };

	@Override
	public int setLayout() {
		return R.layout.statistics_lay;
	}

	@Override
	public void Initialize() {
		statistic = this;
		menu1 = new MenuSlider(StatisticsAct.this, menu);
		menu = menu1.slidemenu(StatisticsAct.this);
		TextView heading = (TextView) findViewById(R.id.headerTxt);
		heading.setText(getResources().getString(R.string.lbl_statistics));
		heading.setTypeface(fonthead());
		findViewById(R.id.slideImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on each resume, so coming back to this screen refreshes the figures.
		new APIService(this, this, null, true).execute("type=driver_statistics&driver_id="
				+ SessionSave.getSession("Id", getApplicationContext()));
		super.onResume();
	}

	@Override
	public void getResult(boolean isSuccess, String result) {
		if (isSuccess) {
			try {
				JSONObject job = new JSONObject(result);
				if (job.getInt("status") == 1) {
					JSONObject dob = job.getJSONObject("detail");
					String currency = SessionSave.getSession("site_currency", this);
					for (int i = 0; i < keys.length; i++) {
						// A missing reply field throws inside the loop, leaving that view and the
						// ones after it unchanged, and the exception is caught and ignored.
						TextView value = (TextView) findViewById(views[i]);
						// Example: index 0 shows the currency, a space and today_goal; index 4
						// shows completed_trip alone.
						value.setText((i < 4 ? currency + " " : "") + dob.getString(keys[i]));
						value.setTypeface(fontnormal());
					}
				} else {
					ShowToast(getApplicationContext(), "" + job.getString("message"));
				}
			} catch (Exception e) {
			}
		} else {
			ShowToast(getApplicationContext(), "" + getResources().getString(R.string.check_internet));
		}
	}

	@Override
	public void ClickMethod(View v) {
		// The statistics row only closes the menu here, because from.getClass() is this class.
		MeAct.menuClick(this, menu, v);
	}
}
