/*
 * Reads the shift, trip state and trip id from the session once, in Initialize, and shows them;
 * the slide menu works as on the profile screen through MeAct.menuClick.
 */
package com.galvator.driver;

import android.view.View;
import android.widget.TextView;

import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

/**
 * The driver's shift (on or off) and trip state (free, booked, passenger on board) with the
 * current trip, as the session holds them.
 */
public class MyStatus extends MainActivity {

	/**
	 * Set to this screen by Initialize.
	 */
	public static MyStatus mystatus;
	private SlidingMenu menu;
	private MenuSlider menu1;

	@Override
	public int setLayout() {
		return R.layout.mystatus_lay;
	}

	@Override
	public void Initialize() {
		mystatus = this;
		menu1 = new MenuSlider(MyStatus.this, menu);
		menu = menu1.slidemenu(MyStatus.this);
		TextView heading = (TextView) findViewById(R.id.headerTxt);
		heading.setText(getResources().getString(R.string.lbl_my_status));
		heading.setTypeface(fonthead());
		// Only "B" and "A" get their own labels; any other status, empty included, shows free, and
		// any shift but "IN" shows out.
		String status = SessionSave.getSession("status", this);
		((TextView) findViewById(R.id.shiftTxt)).setText(SessionSave.getSession("driver_shift", this)
				.equals("IN") ? R.string.shift_in : R.string.shift_out);
		((TextView) findViewById(R.id.statusTxt)).setText(status.equals("B") ? R.string.status_booked
				: status.equals("A") ? R.string.status_active : R.string.status_free);
		((TextView) findViewById(R.id.tripTxt)).setText(SessionSave.getSession("trip_id", this));
		findViewById(R.id.slideImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
	}

	@Override
	public void ClickMethod(View v) {
		// Here the my-status row only closes the menu, since its class is this screen's.
		MeAct.menuClick(this, menu, v);
	}
}
