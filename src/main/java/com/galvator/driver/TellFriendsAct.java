/*
 * Lets the driver invite someone by SMS or email from a three-panel screen: a share panel with two
 * choices, and one form per channel. Tapping a choice swaps in its form, shows the back text,
 * hides the slide icon and stores "TellFriend" = "1" in the session; back, and the slide icon
 * while that flag reads "1", return to the share panel and clear it. Each send button validates
 * its field, builds a form-style query with the stored driver Id, and hands it to an inner
 * APIResult class. That class starts the request in its constructor and handles the reply in
 * getResult. ClickMethod routes side-menu items to other screens.
 */
package com.galvator.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TellFriendsAct extends MainActivity implements View.OnClickListener {
	private MenuSlider menu1;
	private SlidingMenu menu;
	private TextView emailImg, msgImg, HeadTitle, backup;
	private ImageView slide;
	private TextView inviteText, DoneBtn;
	private LinearLayout share_lay, invitesms_lay, inviteemail_lay;
	private Bundle message = null;
	private Button email_send, msg_send;
	private EditText phnoTxt, emailTxt;
	/**
	 * Both statics are set to this instance in Initialize, so other code can reach the running
	 * screen.
	 */
	public static Activity mFlagger;
	public static TellFriendsAct tellfriend;

	private Dialog mDialog;

	@Override
	public int setLayout() {
		return R.layout.tellfrd_lay;
	}

	@Override
	public void Initialize() {
		mFlagger = this;
		// Finishes the account screen, if one has been stored, so it does not stay behind this
		// one.
		if (UserAccountAct.mAct != null) {
			UserAccountAct.mAct.finish();
		}
		tellfriend = this;
		Intent i = getIntent();
		message = i.getExtras();
		// The SlidingMenu used by every later toggle is the one returned by slidemenu(this), not
		// the value passed in here.
		menu1 = new MenuSlider(this, menu);
		menu = menu1.slidemenu(this);
		inviteText = (TextView) findViewById(R.id.inviteTxt);
		slide = (ImageView) findViewById(R.id.slideImg);
		DoneBtn = (TextView) findViewById(R.id.cancelTxt);
		HeadTitle = (TextView) findViewById(R.id.headerTxt);
		backup = (TextView) findViewById(R.id.backup);
		HeadTitle.setText("" + getResources().getString(R.string.m_tellfrd));
		DoneBtn.setVisibility(View.GONE);

		share_lay = (LinearLayout) findViewById(R.id.share_lay);
		invitesms_lay = (LinearLayout) findViewById(R.id.invite_sms);
		inviteemail_lay = (LinearLayout) findViewById(R.id.invite_email);
		emailImg = (TextView) findViewById(R.id.emailImg);
		msgImg = (TextView) findViewById(R.id.msgImg);
		// The screen starts on the share panel with both forms hidden.
		inviteemail_lay.setVisibility(View.GONE);
		invitesms_lay.setVisibility(View.GONE);
		share_lay.setVisibility(View.VISIBLE);
		email_send = (Button) findViewById(R.id.email_send);
		msg_send = (Button) findViewById(R.id.sms_send);
		phnoTxt = (EditText) findViewById(R.id.phnoTxt);
		emailTxt = (EditText) findViewById(R.id.emailTxt);
		phnoTxt.setText("");
		emailTxt.setText("");
		emailImg.setOnClickListener(this);
		msgImg.setOnClickListener(this);
		slide.setOnClickListener(this);
		email_send.setOnClickListener(this);
		msg_send.setOnClickListener(this);
		backup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == emailImg) {
			backup.setVisibility(View.VISIBLE);
			slide.setVisibility(View.GONE);
			inviteemail_lay.setVisibility(View.VISIBLE);
			invitesms_lay.setVisibility(View.GONE);
			share_lay.setVisibility(View.GONE);
			HeadTitle.setText("" + getResources().getString(R.string.invite_via_email));
			// The "1" flag marks that a form is open; the slide handler reads it to decide between
			// going back and opening the menu.
			SessionSave.saveSession("TellFriend", "1", TellFriendsAct.this);
		} else if (v == backup) {
			HeadTitle.setText("" + getResources().getString(R.string.m_tellfrd));
			backup.setVisibility(View.GONE);
			slide.setVisibility(View.VISIBLE);
			inviteemail_lay.setVisibility(View.GONE);
			invitesms_lay.setVisibility(View.GONE);
			share_lay.setVisibility(View.VISIBLE);
			// Clearing the flag gives the slide icon its menu-opening role again.
			SessionSave.saveSession("TellFriend", "", TellFriendsAct.this);
		} else if (v == msgImg) {
			backup.setVisibility(View.VISIBLE);
			slide.setVisibility(View.GONE);
			inviteemail_lay.setVisibility(View.GONE);
			invitesms_lay.setVisibility(View.VISIBLE);
			share_lay.setVisibility(View.GONE);
			// Unlike the email form, the SMS form keeps the main title.
			HeadTitle.setText("" + getResources().getString(R.string.m_tellfrd));
			SessionSave.saveSession("TellFriend", "1", TellFriendsAct.this);
		} else if (v == slide) {
			// The flag lives in the session, so it can still read "1" after this screen is
			// rebuilt; in that case a tap resets to the share panel instead of toggling the menu.
			if (SessionSave.getSession("TellFriend", TellFriendsAct.this).equalsIgnoreCase("1")) {
				inviteemail_lay.setVisibility(View.GONE);
				invitesms_lay.setVisibility(View.GONE);
				share_lay.setVisibility(View.VISIBLE);
				HeadTitle.setText("" + getResources().getString(R.string.m_tellfrd));
				SessionSave.saveSession("TellFriend", "", TellFriendsAct.this);

			} else {
				menu.toggle();
			}

		} else if (v == msg_send) {
			// The SMS form is forced visible again before validating, so an error toast appears
			// over the form.
			inviteemail_lay.setVisibility(View.GONE);
			invitesms_lay.setVisibility(View.VISIBLE);
			share_lay.setVisibility(View.GONE);
			// Only the trimmed length is checked; the untrimmed text is what gets encoded and
			// sent.
			if (phnoTxt.getText().toString().trim().length() == 0) {
				ShowToast(getApplicationContext(), "" + getResources().getString(R.string.ent_pno));
			} else {
				// The value is URL-encoded, so characters such as '&' or '+' in the field reach the
				// server as typed.
				try {
					// For example, "+44 1" is sent as "%2B44+1", because URLEncoder turns '+' into
					// %2B and a space into '+'; the driver Id is appended without encoding.
					String url = "type=tell_to_friend_by_sms&driver_id=" + SessionSave.getSession("Id", getApplicationContext()) + "&phone=" + URLEncoder.encode(phnoTxt.getText().toString(), "UTF-8");
					// The Sendmsg object is not kept; its constructor starts the request, and the
					// reply arrives through its getResult.
					new Sendmsg(url);
				} catch (UnsupportedEncodingException e) {
				}
			}
		} else if (v == email_send) {
			inviteemail_lay.setVisibility(View.VISIBLE);
			invitesms_lay.setVisibility(View.GONE);
			share_lay.setVisibility(View.GONE);

			// The empty check comes first, then the validdmail format check; either failure shows
			// a toast and sends nothing.
			if (emailTxt.getText().toString().trim().length() == 0) {
				ShowToast(getApplicationContext(), "" + getResources().getString(R.string.ent_email));
			} else if (!validdmail(emailTxt.getText().toString())) {
				ShowToast(getApplicationContext(), "" + getResources().getString(R.string.ent_valid_email));
			} else {
				try {
					String url = "type=tell_to_friend_by_email&driver_id=" + SessionSave.getSession("Id", getApplicationContext()) + "&email=" + URLEncoder.encode(emailTxt.getText().toString(), "UTF-8");
					new Sendemail(url);
				} catch (UnsupportedEncodingException e) {
				}
			}
		} else {
			// Reached for any clicked view not matched above; it resets to the share panel and
			// clears the flag.
			inviteemail_lay.setVisibility(View.GONE);
			invitesms_lay.setVisibility(View.GONE);
			share_lay.setVisibility(View.VISIBLE);
			HeadTitle.setText("Tell a Friend");
			SessionSave.saveSession("TellFriend", "", TellFriendsAct.this);
		}
	}

	/**
	 * Sends the email invite and reacts to the server reply; the constructor passes this object as
	 * the callback for APIService.
	 */
	private class Sendemail implements APIResult {
		/**
		 * Holds the text of the latest reply, or the fixed text used for status -3.
		 */
		String Message;

		public Sendemail(String url) {
			new APIService(TellFriendsAct.this, this, null, true).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			// When isSuccess is false, only the check_internet toast is shown and the form stays
			// as it is.
			if (isSuccess) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("status") == 1) {

						Message = obj.getString("message");

						// Both fields are cleared on success, so either form opens empty next
						// time.
						phnoTxt.setText("");
						emailTxt.setText("");
						View view = View.inflate(TellFriendsAct.this, R.layout.tellfriend_popup, null);

						// mDialog is shared with Sendmsg; each success builds a new dialog and
						// replaces the reference that the OK handler dismisses.
						mDialog = new Dialog(TellFriendsAct.this, R.style.NewDialog);
						mDialog.setContentView(view);
						mDialog.setCancelable(true);
						mDialog.show();

						// The message and OK views come from the inflated tellfriend_popup layout,
						// looked up after show().
						TextView txt = (TextView) mDialog.findViewById(R.id.message);
						txt.setText("" + Message);
						Button OK = (Button) mDialog.findViewById(R.id.okbtn);
						// OK returns the screen to the share panel and closes the popup.
						OK.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								inviteemail_lay.setVisibility(View.GONE);
								invitesms_lay.setVisibility(View.GONE);
								share_lay.setVisibility(View.VISIBLE);
								HeadTitle.setText("Tell a Friend");
								mDialog.dismiss();
							}
						});

					} else if (obj.getInt("status") == -3) {
						inviteemail_lay.setVisibility(View.VISIBLE);
						Message = "Please enter valid email address";
						ShowToast(getApplicationContext(), Message);
					} else {
						inviteemail_lay.setVisibility(View.VISIBLE);
						Message = obj.getString("message");
						ShowToast(getApplicationContext(), Message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ShowToast(getApplicationContext(), "" + getResources().getString(R.string.check_internet));
			}
		}
	}

	/**
	 * Same flow as Sendemail for the SMS invite, except that it has no special -3 case; every
	 * non-1 status shows the server message.
	 */
	private class Sendmsg implements APIResult {
		String Message;

		public Sendmsg(String url) {
			new APIService(TellFriendsAct.this, this, null, true).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if (isSuccess) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("status") == 1) {
						Message = obj.getString("message");

						phnoTxt.setText("");
						emailTxt.setText("");
						View view = View.inflate(TellFriendsAct.this, R.layout.tellfriend_popup, null);

						mDialog = new Dialog(TellFriendsAct.this, R.style.NewDialog);
						mDialog.setContentView(view);
						mDialog.setCancelable(true);
						mDialog.show();
						Button OK = (Button) mDialog.findViewById(R.id.okbtn);

						TextView txt = (TextView) mDialog.findViewById(R.id.message);
						txt.setText("" + Message);

						OK.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								inviteemail_lay.setVisibility(View.GONE);
								invitesms_lay.setVisibility(View.GONE);
								share_lay.setVisibility(View.VISIBLE);
								HeadTitle.setText("Tell a Friend");
								mDialog.dismiss();
							}
						});

					} else {
						invitesms_lay.setVisibility(View.VISIBLE);
						Message = obj.getString("message");
						ShowToast(getApplicationContext(), Message);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ShowToast(getApplicationContext(), "" + getResources().getString(R.string.check_internet));
			}
		}
	}

	/**
	 * Each menu case starts its screen and then closes the menu; the calendar, ongoing, upcoming
	 * and help entries also finish this screen, so back does not return here. The tell-a-friend
	 * entry only closes the menu, because this screen is already showing.
	 */
	@Override
	public void ClickMethod(View v) {

		switch (v.getId()) {

			case R.id.menu_home:

				Intent in = new Intent(TellFriendsAct.this, FlaggerAct.class);
				startActivity(in);
				menu.toggle();
				break;

			case R.id.menu_me:

				Intent in4 = new Intent(TellFriendsAct.this, MeAct.class);
				startActivity(in4);
				menu.toggle();
				break;

			case R.id.manage_sales:

				Intent in12 = new Intent(TellFriendsAct.this, CalendarView.class);
				startActivity(in12);
				menu.toggle();
				break;

			case R.id.menu_target:
				Intent in5 = new Intent(TellFriendsAct.this, SalesTarget.class);
				startActivity(in5);
				menu.toggle();
				break;

			case R.id.menu_calendar:
				Intent in6 = new Intent(TellFriendsAct.this, TripHistoryAct.class);
				startActivity(in6);
				menu.toggle();
				finish();
				break;

			case R.id.menu_mystatus:

				Intent in8 = new Intent(TellFriendsAct.this, MyStatus.class);
				startActivity(in8);
				menu.toggle();
				break;

			case R.id.menu_statistics:
				Intent in9 = new Intent(TellFriendsAct.this, StatisticsAct.class);
				startActivity(in9);
				menu.toggle();
				break;

			case R.id.menu_assignedtaxi:
				Intent in10 = new Intent(TellFriendsAct.this, AssignedTaxiAct.class);
				startActivity(in10);
				menu.toggle();
				break;

			case R.id.menu_tellFrd:
				menu.toggle();
				break;

			case R.id.menu_otherdiver:
				Intent in14 = new Intent(TellFriendsAct.this, OtherDriverList.class);
				startActivity(in14);
				menu.toggle();
				break;

			case R.id.menu_ongoing:
				Intent in15 = new Intent(TellFriendsAct.this, OngoingtripAct.class);
				startActivity(in15);
				menu.toggle();
				finish();
				break;

			case R.id.menu_upgoing:
				Intent in16 = new Intent(TellFriendsAct.this, UpcomingtripAct.class);
				startActivity(in16);
				menu.toggle();
				finish();
				break;

			case R.id.menu_help:
				Intent in17 = new Intent(TellFriendsAct.this, CancalTrip_Activity.class);
				startActivity(in17);
				menu.toggle();
				finish();
				break;

			case R.id.menu_logout:
				logout();
				menu.toggle();
				break;

		}

	}

}
