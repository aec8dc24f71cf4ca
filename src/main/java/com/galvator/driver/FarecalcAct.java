package com.galvator.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.service.NonActivity;
import com.galvator.driver.utils.SessionSave;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The fare of a completed trip. "direct": the complete_trip reply the trip screen got; "pending":
 * completes the session's trip here with the drop point, distance and waiting hours given. OK
 * frees the driver and goes home.
 */
public class FarecalcAct extends MainActivity implements APIResult {

	private TextView fareTxt;
	/** The fare lines of the reply's detail and their labels; from base_fare on they are amounts. */
	private final String[] keys = { "pickup_location", "drop_location", "distance", "waiting_hour", "base_fare",
			"distance_fare", "waiting_fare", "fare", "company_share", "driver_account_balance" };
	/**
	 * labels[i] is the label of keys[i], so both arrays must keep the same length and order.
	 */
	private final int[] labels = { R.string.lbl_from, R.string.lbl_to, R.string.lbl_distance, R.string.lbl_waiting_hours,
			R.string.lbl_base_fare, R.string.lbl_distance_fare, R.string.lbl_waiting_fare, R.string.lbl_fare,
			R.string.lbl_company_share, R.string.your_credit };

	@Override
	public int setLayout() {
		return R.layout.farecalc_lay;
	}

	@Override
	public void Initialize() {
		fareTxt = (TextView) findViewById(R.id.fareTxt);
		TextView heading = (TextView) findViewById(R.id.headerTxt);
		heading.setTypeface(fonthead());
		fareTxt.setTypeface(fontnormal());
		findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The driver is set free and the trip id is cleared in both mMyStatus and the
				// session, so screens reading either one see no trip.
				mMyStatus.setStatus("F");
				SessionSave.saveSession("status", "F", FarecalcAct.this);
				mMyStatus.settripId("");
				SessionSave.saveSession("trip_id", "", FarecalcAct.this);
				// The trip screen stopped the location service before completing the trip.
				new NonActivity().startServicefromNonActivity(FarecalcAct.this);
				startActivity(new Intent(FarecalcAct.this, FlaggerAct.class));
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		// The "from" extra must be present. Any value other than "direct" completes the trip here.
		if (bundle.getString("from").equals("direct")) {
			getResult(true, bundle.getString("message"));
		} else {
			// The trip id is read from the session, which still holds it at this point. It is
			// cleared only when OK is pressed.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
			nameValuePairs.add(new BasicNameValuePair("trip_id", SessionSave.getSession("trip_id", this)));
			nameValuePairs.add(new BasicNameValuePair("drop_latitude", bundle.getString("lat")));
			nameValuePairs.add(new BasicNameValuePair("drop_longitude", bundle.getString("lon")));
			nameValuePairs.add(new BasicNameValuePair("drop_location", mMyStatus.getOndropLocation()));
			nameValuePairs.add(new BasicNameValuePair("distance", bundle.getString("distance")));
			nameValuePairs.add(new BasicNameValuePair("actual_distance", ""));
			nameValuePairs.add(new BasicNameValuePair("waiting_hour", bundle.getString("waitingHr")));
			new APIService(this, this, nameValuePairs, false).execute("type=complete_trip");
		}
	}

	/** Status 4: keeps the new balance and shows the fare lines, one per line. */
	@Override
	public void getResult(boolean isSuccess, String result) {
		// A reply that does not parse, or lacks a field, shows no message. The fare text keeps
		// whatever it already showed.
		if (isSuccess) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("status") == 4) {
					JSONObject detail = json.getJSONObject("detail");
					// The balance is saved before the lines are built, so it is kept even if a
					// later field is missing.
					SessionSave.saveSession("account_balance", detail.getString("driver_account_balance"), this);
					StringBuilder lines = new StringBuilder();
					// The first four lines (places, distance, hours) carry no currency. From
					// base_fare on (i >= 4) each amount gets the site currency, e.g. "Fare:
					// <currency> 12.50".
					for (int i = 0; i < keys.length; i++) {
						lines.append(getResources().getString(labels[i])).append(": ")
								.append(i < 4 ? "" : SessionSave.getSession("site_currency", this) + " ")
								.append(detail.getString(keys[i])).append('\n');
					}
					// trim drops the newline after the last line.
					fareTxt.setText(lines.toString().trim());
				} else {
					ShowToast(this, json.getString("message"));
				}
			} catch (Exception e) {
			}
		} else {
			ShowToast(getApplicationContext(), getResources().getString(R.string.check_net_connection));
		}
	}
}
