/*
 * An About screen inside the app's slide-menu shell. Initialize builds the sliding menu, binds the
 * header and row text views, hides the done button and routes taps on the header and rows to
 * onClick. There, the cancel button toggles the menu, five rows show a localized toast and two
 * link rows open fixed web pages. ClickMethod handles slide-menu item ids, and the back key only
 * toggles the menu. Two lookup methods look for an installed app that handles plain-text intents,
 * using a list of package-name prefixes.
 */
package com.galvator.driver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.slidemenu.SlidingMenu;

import java.util.Iterator;
import java.util.List;

public class AboutUsAct extends MainActivity implements View.OnClickListener {
	private TextView CancelBtn, DoneBtn, HeadTitle, TitleTxt, RateApp,
			LikefbTxt, FollowTxt, TermsCondTxt, PolicyTxt, fblinkTxt, twlinkTxt;
	private TextView SubTitleTxt;

	private SlidingMenu menu;
	private MenuSlider menu1;

	@Override
	public int setLayout() {
		return R.layout.aboutus_lay;
	}

	public void Initialize() {

		// menu is still null when it is handed to the MenuSlider constructor; the field is then
		// replaced by what slidemenu returns. Every later toggle uses that returned menu, so
		// Initialize must run before any click or back press.
		menu1 = new MenuSlider(this, menu);
		menu = menu1.slidemenu(AboutUsAct.this);

		CancelBtn = (TextView) findViewById(R.id.cancelBtn);
		DoneBtn = (TextView) findViewById(R.id.doneBtn);
		HeadTitle = (TextView) findViewById(R.id.signup_title);
		HeadTitle.setText("About");

		TitleTxt = (TextView) findViewById(R.id.bold_title);
		RateApp = (TextView) findViewById(R.id.rateapp);
		LikefbTxt = (TextView) findViewById(R.id.likfb);
		FollowTxt = (TextView)findViewById(R.id.fllwtw);
		TermsCondTxt = (TextView) findViewById(R.id.terms);
		PolicyTxt = (TextView)findViewById(R.id.privacypolicy);
		fblinkTxt = (TextView) findViewById(R.id.fblink);
		twlinkTxt = (TextView) findViewById(R.id.twlink);
		// The done button is hidden and gets no listener, so in the header only the cancel button
		// responds.
		DoneBtn.setVisibility(View.GONE);

		// This must follow the findViewById calls above, because setonclickListener dereferences
		// each bound field.
		setonclickListener();

	}

	/**
	 * Sends taps on the cancel button and on the seven About rows to onClick. TitleTxt is bound
	 * but gets no listener.
	 */
	public void setonclickListener() {
		CancelBtn.setOnClickListener(this);
		RateApp.setOnClickListener(this);
		LikefbTxt.setOnClickListener(this);
		FollowTxt.setOnClickListener(this);
		TermsCondTxt.setOnClickListener(this);
		PolicyTxt.setOnClickListener(this);
		fblinkTxt.setOnClickListener(this);
		twlinkTxt.setOnClickListener(this);
	}

	/**
	 * Queries the package manager for activities that match an intent with MIME type text/plain
	 * and no action. It then walks the prefix list in order, so an earlier prefix wins even if a
	 * later prefix matches an earlier result. On the first match it pins the intent to that
	 * package and returns it; if nothing matches, it returns null.
	 */
	public Intent findTwitterClient() {
		final String[] twitterApps = { "com.twitter.android",
				"com.twidroid", "com.handmark.tweetcaster",
				"com.thedeck.android" };
		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		int len = twitterApps.length;
		for (int i = 0; i < len; i++) {
			Iterator<ResolveInfo> it = list.iterator();
			while(it.hasNext()){
				ResolveInfo rinfo = it.next();
				String pkgName = rinfo.activityInfo.packageName;
				// Matching is by prefix, so any package whose name begins with the entry counts. A
				// null package name is skipped.
				if(pkgName != null && pkgName.startsWith(twitterApps[i])){
					tweetIntent.setPackage(pkgName);
					return tweetIntent;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the same search as findFacebookClient with a one-entry prefix list, so the outer loop
	 * runs once.
	 */
	public Intent findFacebookClient() {
		final String[] facebookApps = { "com.facebook.katana" };
		Intent facebookIntent = new Intent();
		facebookIntent.setType("text/plain");
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);

		int len = facebookApps.length;
		for (int i = 0; i < len; i++) {
			Iterator<ResolveInfo> it = list.iterator();
			while(it.hasNext()){
				ResolveInfo rinfo = it.next();
				String pkgName = rinfo.activityInfo.packageName;
				if(pkgName != null && pkgName.startsWith(facebookApps[i])){
					facebookIntent.setPackage(pkgName);
					return facebookIntent;
				}
			}
		}
		return null;
	}

	@Override
	public void ClickMethod(View v) {
		Intent in1;
		switch (v.getId()) {

		case R.id.manage_sales:
			in1 = new Intent(AboutUsAct.this, CalendarView.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_home:
			in1 = new Intent(AboutUsAct.this, FlaggerAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_me:
			in1 = new Intent(AboutUsAct.this, MeAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_target:
			in1 = new Intent(AboutUsAct.this, SalesTarget.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_tellFrd:
			in1 = new Intent(AboutUsAct.this,
					TellFriendsAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_ongoing:
			in1 = new Intent(AboutUsAct.this,
					OngoingtripAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_upgoing:
			in1 = new Intent(AboutUsAct.this,
					UpcomingtripAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_help:
			in1 = new Intent(AboutUsAct.this,
					CancalTrip_Activity.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_logout:
			logout();
			menu.toggle();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		RateApp.setOnClickListener(this);
		LikefbTxt.setOnClickListener(this);
		FollowTxt.setOnClickListener(this);
		TermsCondTxt.setOnClickListener(this);
		PolicyTxt.setOnClickListener(this);
		fblinkTxt.setOnClickListener(this);
		twlinkTxt.setOnClickListener(this);
		if (v == CancelBtn) {
			menu.toggle();
		} else if (v == RateApp) {
			ShowToast(AboutUsAct.this, getResources().getString(R.string.you_click_app_rate)+"");
		} else if (v == LikefbTxt) {
			ShowToast(AboutUsAct.this, getResources().getString(R.string.you_click_to_share)+"");
		} else if (v == FollowTxt) {
			ShowToast(AboutUsAct.this, getResources().getString(R.string.you_click_to_follow)+"");
		} else if (v == TermsCondTxt) {
			ShowToast(AboutUsAct.this, getResources().getString(R.string.you_click_terms)+"");
		} else if (v == PolicyTxt) {
			ShowToast(AboutUsAct.this, getResources().getString(R.string.you_click_privacy_policy)+"");
		} else if (v == fblinkTxt) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com//examplecompany"));
            startActivity(intent); 
		} else if (v == twlinkTxt) {
			Intent intent_tw = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com//examplecompany"));
			startActivity(intent_tw);
		}

	}

	@Override
	public void onBackPressed() {
		menu.toggle();
	}

}
