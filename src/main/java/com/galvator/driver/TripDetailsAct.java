/*
 * Shows one trip's details fetched from the server. Initialize reads the "Tripid" extra, turns the
 * header's back text into a button that finishes the screen, sets up the shared ImageLoader, and
 * sends a get_trip_detail request. TripDetail.getResult then fills the driver photo, name, taxi
 * number, job reference, payment type, location, amount and pickup date and time from the reply's
 * "detail" object, and only when status is 1. Fields are filled in that order, so a failure
 * partway leaves the later ones blank.
 */
package com.galvator.driver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.utils.FontHelper;
import com.galvator.driver.utils.SessionSave;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class TripDetailsAct extends MainActivity {

	private LinearLayout mContatinTxt;
	private ImageView slide, driverImg;
	private TextView CancelBtn, HeadTitle, CancelTxt, dateTxt, time, taxiNumberTxt, timetxt, amount, amounttxt, place, placetxt, paymenttype, paymenttxt, jobref, jobreftxt, driverNameTxt;

	private DisplayImageOptions options;
	private String Tripid;

	@Override
	public int setLayout() {
		return R.layout.tripdetaillay;
	}

	@Override
	public void Initialize() {
		Intent i = getIntent();
		mContatinTxt = (LinearLayout) findViewById(R.id.tripdetail_contain);
		setLocale();

		// If the extra is missing, Tripid is null and the request carries "trip_id=null" through
		// string concatenation.
		Tripid = i.getStringExtra("Tripid");

		FontHelper.applyFont(this, findViewById(R.id.tripdetail_contain), "DroidSans.ttf");
		CancelBtn = (TextView) findViewById(R.id.cancelTxt);
		slide = (ImageView) findViewById(R.id.slideImg);
		// The slide-menu icon is hidden; the back text below is the only way out of this header.
		slide.setVisibility(View.GONE);
		CancelTxt = (TextView) findViewById(R.id.backup);
		// Resource id 0 removes the background, so the back text shows as plain text with an arrow
		// icon.
		CancelTxt.setBackgroundResource(0);
		CancelTxt.setText(getResources().getString(R.string.back));
		CancelTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_back, 0, 0, 0);
		CancelTxt.setVisibility(View.VISIBLE);
		CancelTxt.setTextColor(getResources().getColor(R.color.black));
		HeadTitle = (TextView) findViewById(R.id.headerTxt);
		HeadTitle.setText(getResources().getString(R.string.tripdetail));
		// Trip detail
		driverImg = (ImageView) findViewById(R.id.driverImg);
		driverNameTxt = (TextView) findViewById(R.id.drivernameTxt);
		taxiNumberTxt = (TextView) findViewById(R.id.taxinoTxt);
		dateTxt = (TextView) findViewById(R.id.dateTxt);
		time = (TextView) findViewById(R.id.time);
		timetxt = (TextView) findViewById(R.id.timeTxt);
		amount = (TextView) findViewById(R.id.amount);
		amounttxt = (TextView) findViewById(R.id.amountTxt);
		place = (TextView) findViewById(R.id.place);
		placetxt = (TextView) findViewById(R.id.placeTxt);
		paymenttype = (TextView) findViewById(R.id.payment);
		paymenttxt = (TextView) findViewById(R.id.paymentTxt);
		jobref = (TextView) findViewById(R.id.jobref);
		jobreftxt = (TextView) findViewById(R.id.jobrefTxt);

		/************
		 * images display by loader
		 *****************/
		options = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null).resetViewBeforeLoading(false).delayBeforeLoading(1000).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();
		// The display options set above become the defaults for every load made through the
		// singleton loader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(TripDetailsAct.this).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

		// The trip id is appended without URL encoding.
		new TripDetail("type=get_trip_detail&trip_id=" + Tripid);

		CancelTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TripDetailsAct.this.finish();
			}
		});

	}

	private class TripDetail implements APIResult {
		public TripDetail(String url) {

			new APIService(TripDetailsAct.this, this, null, true).execute(url);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {

			// Any failure, including JSON errors, a bad amount or a bad date, is dropped silently,
			// and fields not yet set stay blank.
			try {
				if (isSuccess) {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 1) {
						// The photo is loaded asynchronously from the URL in driver_image, with
						// the options above: a 1000 ms delay, then memory and disk caching.
						ImageLoader.getInstance().displayImage(json.getJSONObject("detail").getString("driver_image"), driverImg, options);

						String d_name = json.getJSONObject("detail").getString("driver_name");
						// Capitalises only the first letter, so "john doe" becomes "John doe"; an
						// empty name stays empty.
						if (d_name.length() > 0)
							d_name = Character.toUpperCase(d_name.charAt(0)) + d_name.substring(1);
						driverNameTxt.setText(d_name);
						taxiNumberTxt.setText(json.getJSONObject("detail").getString("taxi_number"));
						jobref.setText(json.getJSONObject("detail").getString("job_ref"));
						paymenttype.setText(json.getJSONObject("detail").getString("payment_type"));

						place.setText(json.getJSONObject("detail").getString("current_location"));
						// For example, with Currency "$", an amt of "12.5" shows "$12.50" and an
						// empty amt shows "$0"; a non-numeric amt throws, so the date and time are
						// left blank. String.format uses the default locale, so the decimal mark
						// can be a comma.
						String t_amt = json.getJSONObject("detail").getString("amt");
						if (t_amt.length() > 0)

							amount.setText(SessionSave.getSession("Currency", TripDetailsAct.this) + "" + String.format("%.2f", Double.parseDouble(t_amt)));
						else
							amount.setText(SessionSave.getSession("Currency", TripDetailsAct.this) + "0");

						// pickup_time must match yyyy-MM-dd HH:mm; otherwise parse throws and the
						// date and time stay blank.
						SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Calendar c1 = Calendar.getInstance();
						c1.setTime(df1.parse(json.getJSONObject("detail").getString("pickup_time")));

						dateTxt.setText("" + DateFormat.format("d MMM yyyy, EEE", c1.getTime()));
						// The parsed time has no seconds, so the seconds field always shows 00,
						// for example "02:30:00 PM" for 14:30.
						time.setText("" + DateFormat.format("hh:mm:ss a", c1.getTime()));
					}

				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Adds nothing beyond the base class teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
