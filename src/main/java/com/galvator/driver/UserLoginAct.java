package com.galvator.driver;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.service.NonActivity;
import com.galvator.driver.utils.SessionSave;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with e-mail and password. On success the driver is kept in the session, the location
 * service starts for a driver already on shift, and the home screen opens.
 */
public class UserLoginAct extends MainActivity implements APIResult {

	/**
	 * Session keys kept from the driver record (detail.driver_details[0]) and from detail; each is
	 * the reply field of the same name in lower case.
	 */
	private static final String[] DRIVER_KEYS = { "Email", "Id", "Lastname", "Name", "Org_Password", "Salutation" },
			ACCOUNT_KEYS = { "account_balance", "min_driver_acc_balance", "site_currency", "Lang", "taxi_id",
					"company_id", "noimage_base", "driver_shift", "Shiftupdate_Id", "status", "trip_id" };

	private EditText emailEdt, passwordEdt;

	@Override
	public int setLayout() {
		return R.layout.userlogin_lay;
	}

	@Override
	public void Initialize() {
		emailEdt = (EditText) findViewById(R.id.emailEdt);
		passwordEdt = (EditText) findViewById(R.id.passwordEdt);
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The e-mail is trimmed but the password is not, so spaces in it are sent.
				String email = emailEdt.getText().toString().trim(), password = passwordEdt.getText().toString();
				if (email.length() == 0 || password.length() == 0) {
					ShowToast(UserLoginAct.this, getResources().getString(R.string.ent_email_password));
					return;
				}
				try {
					// E-mail and password are URL-encoded so characters such as & or + cannot
					// break the query.
					new APIService(UserLoginAct.this, UserLoginAct.this, null, true).execute("type=driver_login&email="
							+ URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
							+ "&deviceid=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
							+ "&devicetoken=&devicetype=1");
				} catch (Exception e) {
				}
			}
		});
		((TextView) findViewById(R.id.signup_title)).setTypeface(fonthead());
	}

	@Override
	public void getResult(boolean isSuccess, String result) {
		if (isSuccess) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("status") == 1) {
					// The driver is saved first, because the shift check below reads driver_shift
					// from the session.
					saveDriver(json.getJSONObject("detail"), this);
					if (SessionSave.getSession("driver_shift", this).equals("IN")) {
						new NonActivity().startServicefromNonActivity(this);
					}
					// Closes the sign-in/register screen left underneath, so back from home does
					// not return to it.
					if (UserAccountAct.mAct != null) {
						UserAccountAct.mAct.finish();
					}
					startActivity(new Intent(this, FlaggerAct.class));
					finish();
				} else {
					ShowToast(this, json.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ShowToast(this, getResources().getString(R.string.check_internet));
		}
	}

	/**
	 * Keeps the signed-in driver, with balances, shift and trip state, in the session, from
	 * detail of the sign-in and the sign-up reply.
	 */
	public static void saveDriver(JSONObject detail, Context context) throws JSONException {
		// Only the first driver record is read.
		JSONObject data = detail.getJSONArray("driver_details").getJSONObject(0);
		for (String key : DRIVER_KEYS) {
			// Locale.US keeps the lower-casing fixed, so "Id" maps to "id" whatever the device
			// language.
			SessionSave.saveSession(key, data.getString(key.toLowerCase(Locale.US)), context);
		}
		// "Picture" is the one key whose reply field, profile_picture, has a different name.
		SessionSave.saveSession("Picture", data.getString("profile_picture"), context);
		// These fields come from detail itself, not from the driver record.
		for (String key : ACCOUNT_KEYS) {
			SessionSave.saveSession(key, detail.getString(key.toLowerCase(Locale.US)), context);
		}
	}
}
