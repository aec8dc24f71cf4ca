/*
 * Lets a driver record a street ride: pickup and drop fields suggest places through a
 * Geocoder-backed adapter, and choosing a suggestion in both fills in the distance between them.
 * Fare and tip fields keep a live total. A date picker capped at today sets the ride date. Done
 * checks the fields and sends them to APIService. On a reply with status 1, getResult opens
 * SalesDayListAct for that date. The points p1/p2 and the amounts fare_amt/tips_amt are shared by
 * the listeners, the Done handler and the request builder.
 */
package com.galvator.driver;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.utils.SessionSave;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class StreetRideAct extends MainActivity implements View.OnClickListener,
		APIResult {

	private EditText distance;
	private EditText fare;
	private EditText tips;
	private TextView total;
	private TextView date;
	private TextView cancel;
	private TextView done;
	private TextView title;
	private AutoCompleteTextView pickup;
	private AutoCompleteTextView drp;
	String addresValue = "";
	private APIResult response;
	String rideDate = "";
	private float total_amt;
	/**
	 * Kept in fields so the fare watcher and the tips watcher can each add the other's last parsed
	 * value into the total.
	 */
	private float tips_amt = 0;
	private float distanceKm = (float) 0.0;
	private float fare_amt = 0;
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Date currently shown, with the month zero-based as Calendar gives it; these values also seed
	 * the date picker dialog.
	 */
	int year;
	int month;
	int day;
	DatePicker dpResult;
	/**
	 * Pickup and drop coordinates, with latitude in x and longitude in y; (0,0) means no
	 * suggestion has been chosen, and a distance is computed only when neither point is (0,0).
	 */
	PointF p1;
	PointF p2;

	@Override
	public int setLayout() {
		return R.layout.streetride_lay;
	}

	@Override
	public void Initialize() {
		// The activity itself receives the API reply through getResult.
		response = this;
		pickup = (AutoCompleteTextView) findViewById(R.id.auto_pickup);
		drp = (AutoCompleteTextView) findViewById(R.id.auto_drop);
		distance = (EditText) findViewById(R.id.edt_distance);
		fare = (EditText) findViewById(R.id.edt_fare);
		tips = (EditText) findViewById(R.id.edt_tips);
		total = (TextView) findViewById(R.id.edt_total);
		date = (TextView) findViewById(R.id.edt_date);
		cancel = (TextView) findViewById(R.id.cancelBtn);
		done = (TextView) findViewById(R.id.doneBtn);
		title = (TextView) findViewById(R.id.signup_title);
		title.setText("" + getResources().getString(R.string.street_ride));

		done.setOnClickListener(this);
		cancel.setOnClickListener(this);
		date.setOnClickListener(this);

		// Each field needs its own adapter, because an adapter remembers the coordinates of the
		// suggestion last chosen from it.
		final AutoCompleteAdapter pickupAdapter = new AutoCompleteAdapter(this);
		pickup.setAdapter(pickupAdapter);

		p1 = new PointF(0, 0);
		final AutoCompleteAdapter dropAdapter = new AutoCompleteAdapter(this);
		drp.setAdapter(dropAdapter);

		p2 = new PointF(0, 0);

		pickup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// These are the coordinates the adapter stored when the chosen suggestion was
				// turned into the field's text.
				float lat = (float) pickupAdapter.getLatLng()[0];
				float lng = (float) pickupAdapter.getLatLng()[1];
				p1 = new PointF(lat, lng);

				if (pickup.getText().toString().length() > 0
						&& drp.getText().toString().length() > 0) {
					if (!p1.equals(0, 0) && !p2.equals(0, 0)) {
						DecimalFormat df = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.ENGLISH));
						// Metres become kilometres with at most two decimals and a decimal point
						// whatever the phone's language, so 12345.6 m shows as 12.35.
						distance.setText(""
								+ df.format(getDistanceBetweenTwoPoints(p1, p2)
										/ 1000));
					} else {
						// With one point still unknown, only the hint asks for the kilometres, so
						// the driver can type the distance by hand.
						distance.setHint(""
								+ getResources().getString(R.string.ent_km));
					}
				}
			}
		});

		drp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				float lat = (float) dropAdapter.getLatLng()[0];
				float lng = (float) dropAdapter.getLatLng()[1];
				p2 = new PointF(lat, lng);

				if (pickup.getText().toString().length() > 0
						&& drp.getText().toString().length() > 0) {
					if (!p1.equals(0, 0) && !p2.equals(0, 0)) {
						DecimalFormat df = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.ENGLISH));
						distance.setText(""
								+ df.format(getDistanceBetweenTwoPoints(p1, p2)
										/ 1000));
					} else {
						distance.setHint(""
								+ getResources().getString(R.string.ent_km));
					}
				}
			}
		});

		pickup.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Once the text drops below two characters, the earlier suggestion is treated as
				// gone: the point returns to (0,0) and the computed distance is cleared, so no
				// stale distance stays on screen.
				if (s.length() < 2) {
					p1 = new PointF(0, 0);
					distance.setText("");
				}
			}
		});

		drp.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same reset for the drop point as for the pickup point.
				if (s.length() < 2) {
					p2 = new PointF(0, 0);
					distance.setText("");
				}
			}
		});

		setCurrentDateOnView();

		fare.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				try {

					// Empty text counts as zero. Text that Float.valueOf cannot parse throws
					// before the assignment, so fare_amt and the total keep their previous values.
					// Example: fare 12.5 and tips 2 show 14.50.
					if (fare.getText().toString().length() > 0) {
						fare_amt = Float.valueOf(fare.getText().toString());
					} else {
						fare_amt = 0;
					}
					total.setText(""
							+ String.format("%.2f", fare_amt + tips_amt));
				} catch (Exception e) {
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		tips.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				try {
					// Same rule as the fare watcher, with the tip in place of the fare.
					if (tips.getText().toString().length() > 0) {
						tips_amt = Float.valueOf(tips.getText().toString());
					} else {
						tips_amt = 0;
					}
					total.setText(""
							+ String.format("%.2f", fare_amt + tips_amt));
				} catch (Exception e) {
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			finish();
			break;

		case R.id.doneBtn:

			// Distance and fare are read again from the fields, so a distance typed by hand counts
			// as much as one computed from suggestions.
			if (distance.getText().toString().length() > 0) {
				distanceKm = Float.valueOf(distance.getText().toString());
			} else {
				distanceKm = (float) 0.0;
			}

			if (fare.getText().toString().length() > 0) {
				fare_amt = Float.valueOf(fare.getText().toString());
			} else {
				fare_amt = (float) 0.0;
			}

			// Checks run in this order, and only the first failing one shows a toast. Tips may be
			// empty; only when all four checks pass is the request sent.
			if (pickup.getText().toString().equals("")) {
				ShowToast(getApplicationContext(), ""
						+ getResources().getString(R.string.ent_pkuploc));
			} else if (drp.getText().toString().equals("")) {
				ShowToast(getApplicationContext(), ""
						+ getResources().getString(R.string.ent_drploc));
			} else if (distanceKm <= 0) {
				ShowToast(getApplicationContext(), ""
						+ getResources().getString(R.string.ent_km));
			} else if (fare_amt <= 0) {
				ShowToast(getApplicationContext(), ""
						+ getResources().getString(R.string.ent_fare));
			} else {
				apiRequest();
			}
			break;

		case R.id.edt_date:
			// Opens the dialog that onCreateDialog builds for this id.
			showDialog(DATE_DIALOG_ID);
			break;

		default:
			break;
		}
	}

	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6371000 m, with latitude in
	 * x and longitude in y. Example: two points one degree of latitude apart on the same meridian
	 * give dLat 0.017453 rad, va2 0.017453, and about 111195 m.
	 */
	private static double getDistanceBetweenTwoPoints(PointF p1, PointF pRef) {
		double latA = p1.x;
		double lngA = p1.y;
		double latB = pRef.x;
		double lngB = pRef.y;

		double radius = 6371000; // radius of earth in m
		double dLat = Math.toRadians(latB - latA);
		double dLng = Math.toRadians(lngB - lngA);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double va1 = Math.pow(sindLat, 2)
				+ Math.pow(sindLng, 2) * Math.cos(Math.toRadians(latA))
				* Math.cos(Math.toRadians(latB));
		double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1 - va1));
		double distance = radius * va2;

		return distance;
	}

	/**
	 * Stores the chosen date and shows it as month-day-year, adding one to the zero-based month,
	 * so January 5 shows as 1-5-year.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			date.setText(new StringBuilder().append(month + 1).append("-")
					.append(day).append("-").append(year).append(" "));

		}
	};

	/**
	 * Puts today's date in the field and in year/month/day, so the picker opens on today.
	 */
	public void setCurrentDateOnView() {

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// set current date into textview
		date.setText(new StringBuilder()
				// Month is 0 based, just add 1
				.append(month + 1).append("-").append(day).append("-")
				.append(year).append(" "));
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected Dialog onCreateDialog(int id) {
		// The managed-dialog mechanism builds the dialog on the first showDialog call and reuses
		// it afterwards, so its starting date comes from the values held then.
		switch (id) {
		case DATE_DIALOG_ID:
			DatePickerDialog dpDialog = new DatePickerDialog(this,
					datePickerListener, year, month, day);
			// The upper limit is the current moment, so no future ride date can be picked.
			dpDialog.getDatePicker().setMaxDate(new Date().getTime());
			return dpDialog;
		}
		return null;
	}

	private void apiRequest() {
		// Tips are optional; empty text sends 0.
		if (!tips.getText().toString().equals("")) {
			tips_amt = Float.valueOf(tips.getText().toString());
		} else {
			tips_amt = 0;
		}

		// rideDate joins the date read from the date field with the current time of day. If
		// parsing fails, the exception is only logged and rideDate keeps its previous value.
		SimpleDateFormat df = new SimpleDateFormat("dd-mm-yyyy");
		try {
			Date dt = df.parse(date.getText().toString());
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-dd-mm");
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			Date date = new Date();
			rideDate = df1.format(dt) + " " + dateFormat.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The addresses are URL-encoded, so an ampersand in them stays part of the address.
		try {
			// Form-style parameter string: the driver id comes from the session, the distance is
			// appended as plain float text, and the fare and tips are fixed to two decimals.
			String url = "type=add_street_pickup&"
					+ "driver_id="
					+ SessionSave.getSession("Id", getApplicationContext())
					+ "&pickup_location=" + URLEncoder.encode(pickup.getText().toString(), "UTF-8")
					+ "&drop_location=" + URLEncoder.encode(drp.getText().toString(), "UTF-8") + "&distance="
					+ distanceKm + "&fare="
					+ String.format("%.2f", fare_amt) + "&tips="
					+ String.format("%.2f", tips_amt) + "&travel_date="
					+ rideDate;

			// The reply comes back through getResult on this activity.
			new APIService(this, response, null, true).execute(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getResult(boolean isSuccess, String result) {
		try {
				if (isSuccess) {
					final JSONObject object = new JSONObject(result);

					// Status 1 means the ride was stored; any other status shows only the server's
					// message and the form stays open.
					if (object.getInt("status") == 1) {

						ShowToast(getApplicationContext(),
								"" + object.getString("message"));
						Intent streetIntent = new Intent(StreetRideAct.this,
								SalesDayListAct.class);

						Bundle streetBundle = new Bundle();
						// The list screen is opened with booktype "2" and the same rideDate that
						// was sent, and this form is closed.
						streetBundle.putString("booktype", "2");
						streetBundle.putString("date", rideDate);
						streetIntent.putExtras(streetBundle);
						startActivity(streetIntent);
						finish();

					} else {
						ShowToast(getApplicationContext(),
								"" + object.getString("message"));
					}

				} else {
					ShowToast(getApplicationContext(), ""
							+ getResources()
									.getString(R.string.check_internet));

				}
		} catch (Exception e) {
			// JSON parsing errors and a missing status or message field end here and show the same
			// check-internet message as a failed request.
			ShowToast(getApplicationContext(), ""
					+ getResources().getString(R.string.check_internet));
		}

	}

	/**
	 * Drop-down adapter whose items are Geocoder Address results for the typed text. It also
	 * remembers the coordinates of the suggestion last converted to text.
	 */
	private class AutoCompleteAdapter extends ArrayAdapter<Address> implements
	Filterable {
		private LayoutInflater mInflater;
		private Geocoder mGeocoder;

		private StringBuilder mSb = new StringBuilder();
		double lat;
		double lng;

		public AutoCompleteAdapter(Context context) {
			// No resource id is needed, because getView inflates its own row.
			super(context, -1);
			mInflater = LayoutInflater.from(context);
			mGeocoder = new Geocoder(context);
		}

		public double[] getLatLng() {
			double[] pointer = { lat, lng };
			return pointer;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			// A recycled row is reused; otherwise a standard one-line drop-down row is inflated.
			if (convertView != null) {
				tv = (TextView) convertView;
			} else {
				tv = (TextView) mInflater.inflate(
						android.R.layout.simple_dropdown_item_1line, parent,
						false);
			}
			tv.setText(createFormattedAddressFromAddress(getItem(position)));
			tv.setTextColor(Color.RED);
			return tv;
		}


		private String createFormattedAddressFromAddress(Address address) {
			// The builder is shared between calls, so it is emptied first. All address lines are
			// joined with ", ", so lines A and B give "A, B".
			mSb.setLength(0);

			// getMaxAddressLineIndex() is the last index, so the count is one more
			int addressLineSize = address.getMaxAddressLineIndex() + 1;
			for (int i = 0; i < addressLineSize; i++) {
				mSb.append(address.getAddressLine(i));
				if (i != addressLineSize - 1) {
					mSb.append(", ");
				}
			}
			return mSb.toString();
		}

		@Override
		public Filter getFilter() {
			Filter myFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Runs on the filter's worker thread and asks the Geocoder for at most five
					// matches. A null constraint or an IOException yields an empty list instead of
					// null.
					List<Address> addressList = null;
					if (constraint != null) {
						try {
							addressList = mGeocoder.getFromLocationName(constraint.toString(), 5);
						} catch (IOException e) {
						}
					}

					if (addressList == null) {
						addressList = new ArrayList<Address>();
					}

					FilterResults filterResults = new FilterResults();
					filterResults.values = addressList;
					filterResults.count = addressList.size();
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence contraint, FilterResults results) {
					// Runs on the UI thread and replaces all items. With no results the list is
					// invalidated, which closes the drop-down.
					clear();
					for (Address address : (List<Address>) results.values) {
						add(address);
					}
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					// This is the only place lat and lng are set, from whichever suggestion was
					// last turned into text, and getLatLng() returns that pair to the item click
					// listeners.
					if(!resultValue.equals("")){
						lat = ((Address) resultValue).getLatitude();
						lng = ((Address) resultValue).getLongitude();
						Log.d("lat" + lat, "lng" + lng);
					}
					// Only the first address line goes into the field, while the drop-down rows
					// show every line.
					return (resultValue == null) ? "" : ((Address) resultValue).getAddressLine(0);
				}
			};
			return myFilter;

		}
	}
	
	
}
