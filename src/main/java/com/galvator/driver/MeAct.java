/*
 * Shows the signed-in driver's name, e-mail and picture from the session and wires up the slide
 * menu. menuClick is shared with the my-status and statistics screens: it turns a menu row's id
 * into the next screen and decides whether the current one closes. The menu must exist before
 * ClickMethod runs, since both the slide button and menuClick toggle it.
 */
package com.galvator.driver;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The signed-in driver's profile as the session holds it: name, e-mail and picture.
 */
public class MeAct extends MainActivity {

	/**
	 * Initialize points this at the newest profile screen, and nothing in this class clears it
	 * when the screen closes.
	 */
	public static MeAct profileAct;
	private SlidingMenu menu;
	private MenuSlider menu1;

	@Override
	public int setLayout() {
		return R.layout.me_lay;
	}

	@Override
	public void Initialize() {
		profileAct = this;
		// menu is still null here; the menu that the button and ClickMethod toggle is the one
		// slidemenu returns on the next line.
		menu1 = new MenuSlider(MeAct.this, menu);
		menu = menu1.slidemenu(MeAct.this);
		TextView heading = (TextView) findViewById(R.id.headerTxt);
		heading.setText(getResources().getString(R.string.lbl_profile));
		heading.setTypeface(fonthead());
		TextView name = (TextView) findViewById(R.id.nameTxt), email = (TextView) findViewById(R.id.emailTxt);
		// An empty salutation still leaves a leading space before the name.
		name.setText(SessionSave.getSession("Salutation", this) + " " + SessionSave.getSession("Name", this)
				+ " " + SessionSave.getSession("Lastname", this));
		email.setText(SessionSave.getSession("Email", this));
		name.setTypeface(fontnormal());
		email.setTypeface(fontnormal());
		// The loader is set up only when a picture address is stored; with none, pro_img is left
		// untouched.
		if (!SessionSave.getSession("Picture", this).equals("")) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
			ImageLoader.getInstance().displayImage(SessionSave.getSession("Picture", this),
					(ImageView) findViewById(R.id.pro_img));
		}
		findViewById(R.id.slideImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
	}

	@Override
	public void ClickMethod(View v) {
		menuClick(this, menu, v);
	}

	/**
	 * The menu of the profile, my-status and statistics screens: as on the other screens, each
	 * item opens its screen and closes this one; the current screen's own item only closes the menu.
	 */
	static void menuClick(MainActivity from, SlidingMenu menu, View v) {
		// Ids not listed fall to default and return with the menu left as it is.
		Class<?> next = null;
		switch (v.getId()) {
		case R.id.menu_home: next = FlaggerAct.class; break;
		case R.id.menu_me: next = MeAct.class; break;
		case R.id.manage_sales: next = CalendarView.class; break;
		case R.id.menu_target: next = SalesTarget.class; break;
		case R.id.menu_calendar: next = TripHistoryAct.class; break;
		case R.id.menu_mystatus: next = MyStatus.class; break;
		case R.id.menu_statistics: next = StatisticsAct.class; break;
		case R.id.menu_assignedtaxi: next = AssignedTaxiAct.class; break;
		case R.id.menu_tellFrd: next = TellFriendsAct.class; break;
		case R.id.menu_otherdiver: next = OtherDriverList.class; break;
		case R.id.menu_ongoing: next = OngoingtripAct.class; break;
		case R.id.menu_upgoing: next = UpcomingtripAct.class; break;
		case R.id.menu_help: next = CancalTrip_Activity.class; break;
		// Logout finishes this screen, so the menu is not toggled.
		case R.id.menu_logout:
			from.logout();
			return;
		default:
			return;
		}
		// Example: on the my-status screen its own row gives MyStatus.class, which equals
		// from.getClass(), so nothing starts and only the toggle below runs.
		if (next != from.getClass()) {
			from.startActivity(new Intent(from, next));
			// As on the other screens, statistics opens on top, so back returns here.
			if (next != StatisticsAct.class) {
				from.finish();
			}
		}
		menu.toggle();
	}
}
