/*
 * Builds the slide-out navigation drawer for a driver screen and highlights the entry for the
 * screen that created it. The constructor stores the context and then calls slidemenu. That method
 * creates a SlidingMenu, attaches it to the context as an Activity and sets slide_lay1 as its
 * menu. It then looks up each row's layout, label and icon and gives the labels the normal
 * DroidSans face. Next it compares the context by reference with static fields of the screen
 * classes, restyles the matching row, and gives two screens a different touch mode. The built menu
 * is kept in the menu field and returned.
 */
package com.galvator.driver.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvator.driver.AssignedTaxiAct;
import com.galvator.driver.CalendarView;
import com.galvator.driver.CancalTrip_Activity;
import com.galvator.driver.FlaggerAct;
import com.galvator.driver.MeAct;
import com.galvator.driver.MyStatus;
import com.galvator.driver.OngoingAct;
import com.galvator.driver.OngoingtripAct;
import com.galvator.driver.OtherDriverList;
import com.galvator.driver.R;
import com.galvator.driver.SalesTarget;
import com.galvator.driver.StatisticsAct;
import com.galvator.driver.TellFriendsAct;
import com.galvator.driver.TripHistoryAct;
import com.galvator.driver.UpcomingtripAct;
import com.galvator.driver.slidemenu.SlidingMenu;

public class MenuSlider {
	/**
	 * Holds the drawer built by slidemenu; the value passed to the constructor is replaced when
	 * the constructor calls slidemenu.
	 */
	private SlidingMenu menu;
	/**
	 * The context must be an Activity, since slidemenu casts it for attachToActivity, and its
	 * object identity decides which row gets highlighted.
	 */
	public Context mContext;
	/**
	 * Last typeface made by fontbold or fontnormal; each call overwrites it.
	 */
	public Typeface tf;
	/**
	 * Asset file names, resolved against the context's assets by Typeface.createFromAsset.
	 */
	private final String fontbold = "DroidSans-Bold.ttf";
	private final String fontnormal = "DroidSans.ttf";

	private LinearLayout homelayout;
	private LinearLayout profilelayout;
	private LinearLayout cal_layout;
	private LinearLayout managesaleslayout;
	private LinearLayout targetlayout;
	private LinearLayout helplayout;
	private LinearLayout statisticslayout;
	private LinearLayout assignedlayout;
	private LinearLayout telllayout;

	private LinearLayout upcominglayout,ongoinglayout,mystatuslayout,otherdriverlayout;
	
	private LinearLayout logoutlayout;

	private TextView homeTextView;
	private TextView profileTextView;
	private TextView managesalesTextView;
	private TextView targetTextView;
	private TextView statisticsTextView;
	private TextView assignedTextView;
	private TextView tellTextView;
	private TextView upcomingTextView;
	private TextView logoutTextView, helpTextView, ongoingTextView,
			mystatusTextview,menu_txtacc,cal_textview,taxihead,otherdriverTextview;

	private ImageView homeImageView;
	private ImageView profileImageView;
	private ImageView managesalesImageView;
	private ImageView targetImageView;
	private ImageView statisticsImageView;
	private ImageView assignedImageView;
	private ImageView tellImageView;
	private ImageView upcomingImageView;
	private ImageView logoutImageView;
	private ImageView helpImageView, ongoingImageView,mystatusImageView,cal_imageview,otherdriverImageView;

	/**
	 * Loads a new Typeface from the bold asset on every call, stores it in tf and returns it;
	 * mContext must already be set, or getAssets has no context to run on.
	 */
	public Typeface fontbold() {
		tf = Typeface.createFromAsset(mContext.getAssets(), fontbold);
		return tf;
	}

	/**
	 * Called once per label in slidemenu, so each menu build creates fifteen separate Typeface
	 * objects from the same asset.
	 */
	public Typeface fontnormal() {
		tf = Typeface.createFromAsset(mContext.getAssets(), fontnormal);
		return tf;
	}

	/**
	 * Order matters: mContext must be assigned before slidemenu runs, because slidemenu builds the
	 * menu and loads fonts from the field rather than from its parameter. The return value of
	 * slidemenu is not used here; callers read the drawer through the menu field.
	 */
	public MenuSlider(Context _context, SlidingMenu _menu) {
		mContext = _context;
		menu = _menu;
		slidemenu(mContext);
	}
	
	/**
	 * Builds and styles the drawer, stores it in menu and returns it. SlidingMenu is constructed
	 * with mContext, while attachToActivity uses the _context argument; the cast throws
	 * ClassCastException when that context is not an Activity. Calling this again builds and
	 * attaches another SlidingMenu and points every view field at the new one.
	 */
	public SlidingMenu slidemenu(Context _context) {

		menu = new SlidingMenu(mContext);
		menu.setMode(0);
		menu.setTouchModeAbove(1);
		// The dimension resource set two lines below replaces this offset of 50, since the later
		// setter wins.
		menu.setBehindOffset(50);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity((Activity) _context, 1);
		// The view lookups below come after this call, so they search the rows of slide_lay1 set
		// as the menu.
		menu.setMenu(R.layout.slide_lay1);

		// Each row, label and icon is cast to its widget type, so a view of another type in
		// slide_lay1 fails here. The labels are dereferenced at once by setTypeface with no null
		// check, so every label id must exist in the layout.
		homelayout = (LinearLayout) menu.findViewById(R.id.menu_home);
		cal_layout = (LinearLayout) menu.findViewById(R.id.menu_calendar);

		profilelayout = (LinearLayout) menu.findViewById(R.id.menu_me);
		managesaleslayout = (LinearLayout) menu.findViewById(R.id.manage_sales);
		targetlayout = (LinearLayout) menu.findViewById(R.id.menu_target);
		helplayout = (LinearLayout) menu.findViewById(R.id.menu_help);
		statisticslayout = (LinearLayout) menu
				.findViewById(R.id.menu_statistics);
		assignedlayout = (LinearLayout) menu
				.findViewById(R.id.menu_assignedtaxi);
		telllayout = (LinearLayout) menu.findViewById(R.id.menu_tellFrd);

		upcominglayout = (LinearLayout) menu.findViewById(R.id.menu_upgoing);
		ongoinglayout = (LinearLayout) menu.findViewById(R.id.menu_ongoing);

		logoutlayout = (LinearLayout) menu.findViewById(R.id.menu_logout);

		mystatuslayout = (LinearLayout) menu.findViewById(R.id.menu_mystatus);
		otherdriverlayout = (LinearLayout) menu.findViewById(R.id.menu_otherdiver);

		homeTextView = (TextView) menu.findViewById(R.id.menu_txthome);
		profileTextView = (TextView) menu.findViewById(R.id.menu_txtme);
		managesalesTextView = (TextView) menu
				.findViewById(R.id.menu_txtmanage_sales);
		targetTextView = (TextView) menu.findViewById(R.id.menu_txttarget);
		statisticsTextView = (TextView) menu
				.findViewById(R.id.menu_txtstatistics);
		assignedTextView = (TextView) menu.findViewById(R.id.menu_txtassign);
		tellTextView = (TextView) menu.findViewById(R.id.menu_txttellfrd);
		upcomingTextView = (TextView) menu.findViewById(R.id.menu_txtupcoming);

		logoutTextView = (TextView) menu.findViewById(R.id.menu_txtlogout);
		helpTextView = (TextView) menu.findViewById(R.id.menu_txthelp);
		ongoingTextView = (TextView) menu.findViewById(R.id.menu_txtongoing);
		mystatusTextview = (TextView) menu.findViewById(R.id.menu_txtstatus);
		otherdriverTextview = (TextView) menu.findViewById(R.id.menu_txtotherdriver);
		
		menu_txtacc = (TextView) menu.findViewById(R.id.menu_txtacc);
		
		cal_textview = (TextView) menu.findViewById(R.id.menu_cal_text);
		taxihead = (TextView) menu.findViewById(R.id.taxihead);

		homeImageView = (ImageView) menu.findViewById(R.id.menu_imghome);
		profileImageView = (ImageView) menu.findViewById(R.id.menu_imgme);
		targetImageView = (ImageView) menu.findViewById(R.id.menu_imgtarget);
		statisticsImageView = (ImageView) menu
				.findViewById(R.id.menu_imgstatistics);
		assignedImageView = (ImageView) menu.findViewById(R.id.menu_imgassign);
		tellImageView = (ImageView) menu.findViewById(R.id.menu_imgtellfrnd);
		upcomingImageView = (ImageView) menu.findViewById(R.id.menu_imgupcomin);
		logoutImageView = (ImageView) menu.findViewById(R.id.menu_imglogout);
		helpImageView = (ImageView) menu.findViewById(R.id.menu_imghelp);
		ongoingImageView = (ImageView) menu.findViewById(R.id.menu_imgongoing);

		managesalesImageView = (ImageView) menu
				.findViewById(R.id.menu_imgmanagesales);
		mystatusImageView = (ImageView) menu.findViewById(R.id.menu_imgstatus);
		cal_imageview = (ImageView) menu.findViewById(R.id.menu_cal_image);
		otherdriverImageView = (ImageView) menu.findViewById(R.id.menu_imgotherdriver);

		// Fifteen labels get the normal face; cal_textview is looked up but is not given a
		// typeface here, so it keeps whatever the layout sets.
		homeTextView.setTypeface(fontnormal());
		profileTextView.setTypeface(fontnormal());
		managesalesTextView.setTypeface(fontnormal());
		targetTextView.setTypeface(fontnormal());
		statisticsTextView.setTypeface(fontnormal());
		assignedTextView.setTypeface(fontnormal());
		tellTextView.setTypeface(fontnormal());
		upcomingTextView.setTypeface(fontnormal());
		ongoingTextView.setTypeface(fontnormal());
		logoutTextView.setTypeface(fontnormal());
		helpTextView.setTypeface(fontnormal());
		mystatusTextview.setTypeface(fontnormal());
		otherdriverTextview.setTypeface(fontnormal());

		menu_txtacc.setTypeface(fontnormal());
		taxihead.setTypeface(fontnormal());

		// Highlight the menu entry that belongs to the current screen
		if (mContext == MyStatus.mystatus) {
			mystatuslayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			mystatusTextview.setTextColor(mContext.getResources().getColor(
					R.color.white));
			mystatusImageView.setImageResource(R.drawable.o_sl_my_status_focus);

			// Replaces the touch mode 1 set at the top with mode 2 for the my-status screen; it
			// takes effect because it runs after the earlier setTouchModeAbove call.
			menu.setTouchModeAbove(2);
		}
		if (mContext == FlaggerAct.flagger) {
			homelayout.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			homeTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
			homeImageView.setImageResource(R.drawable.home_focus);
		}
		if (mContext == MeAct.profileAct) {
			profilelayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			profileImageView.setImageResource(R.drawable.o_sl_profile_focus);
			profileTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
		// Rows are chosen by this code, not by the screen names. The trip history screen
		// highlights the calendar row, the calendar view highlights manage_sales, and the
		// cancel-trip screen below highlights the help row.
		if (mContext == TripHistoryAct.mTriphistory) {
			cal_layout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			cal_imageview.setImageResource(R.drawable.cal_menu_focus);
			cal_textview.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
		
		if (mContext == CalendarView.cal) {
			Log.d("cal","cal");
			managesalesImageView.setImageResource(R.drawable.o_sl_manages_sales_focus);
			managesaleslayout
			.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			managesalesTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
		
		if (mContext == SalesTarget.sales) {
			targetlayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			targetTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
			targetImageView.setImageResource(R.drawable.o_sl_target_focus);
		}
		if (mContext == AssignedTaxiAct.assignTaxi) {
			assignedImageView
					.setImageResource(R.drawable.o_sl_assigned_taxi_focus);
			assignedlayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			assignedTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
		if (mContext == StatisticsAct.statistic) {
			statisticslayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			statisticsTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
			statisticsImageView
					.setImageResource(R.drawable.o_sl_statistics_focus);
		}
		if (mContext == UpcomingtripAct.upcoming) {
			upcomingImageView
					.setImageResource(R.drawable.o_sl_upcoming_trip_focus);
			upcominglayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			upcomingTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
		if (mContext == OngoingtripAct.ongoing) {
			ongoingImageView
					.setImageResource(R.drawable.o_sl_ongoing_trip_focus);
			ongoinglayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			ongoingTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
		if (mContext == TellFriendsAct.tellfriend) {
			telllayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			tellTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
			tellImageView.setImageResource(R.drawable.o_sl_tell_focus);
		}
		if (mContext == CancalTrip_Activity.CancalTrip) {
			helplayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			helpTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
			helpImageView.setImageResource(R.drawable.o_sl_cancel_focus);
		}

		if (mContext == OtherDriverList.other) {
			otherdriverlayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			otherdriverTextview.setTextColor(mContext.getResources().getColor(
					R.color.white));
			// The other-driver row takes o_sl_help_focus as its focused icon.
			otherdriverImageView.setImageResource(R.drawable.o_sl_help_focus);

		}

		// OngoingAct gets touch mode 2 but no highlighted row, since none of the branches above
		// compares against it.
		if (mContext == OngoingAct.activity) {
			menu.setTouchModeAbove(2);
		}

		// The same object is already stored in menu, so callers may use either.
		return menu;
	}

}
