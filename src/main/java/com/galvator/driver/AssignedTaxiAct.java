/*
 * Shows the taxi assigned to the logged-in driver. Initialize builds the slide menu, binds and
 * styles the text views, and lets the slider image toggle the menu. Each onResume sends an
 * assignedtaxi_list request with the session's driver id through APIService, which reports back to
 * getResult. getResult fills four fields from the first detail record or shows a toast.
 * ClickMethod sends menu ids to other screens, and a static field exposes the live instance until
 * it is destroyed.
 */
package com.galvator.driver;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import org.json.JSONObject;

public class AssignedTaxiAct extends MainActivity implements APIResult{
	
	private SlidingMenu menu;
	private MenuSlider menu1;
	/**
	 * Static reference to the latest instance, set in Initialize and cleared at destroy, so other
	 * code can reach this activity.
	 */
	public static AssignedTaxiAct assignTaxi;
	private TextView taxi_no,taxi_capacity,taxi_speed,max_luggage,ttxt,tcity,tfromdate,ttodate,heading;
	private ImageView slider;
	/**
	 * This stays null until Initialize sets it to this activity. onResume passes it to APIService
	 * as the callback that receives getResult.
	 */
	private APIResult response;
	@Override
	public int setLayout() {
		return R.layout.assigned_taxi;
	}
	
	@Override
	public void Initialize() {
		// A newer instance overwrites the reference held by an older one; onDestroy clears it only
		// for the instance it still points to.
		assignTaxi =this;
		response = this;
		menu1 = new MenuSlider(AssignedTaxiAct.this, menu);
		menu = menu1.slidemenu(AssignedTaxiAct.this);
		taxi_no=(TextView)findViewById(R.id.taxino);
		taxi_capacity=(TextView)findViewById(R.id.taxi_capacity);
		taxi_speed=(TextView)findViewById(R.id.taxi_speed);
		max_luggage=(TextView)findViewById(R.id.max_luggage);
		
		ttxt=(TextView)findViewById(R.id.ttxt);
		tcity=(TextView)findViewById(R.id.tcity);
		tfromdate=(TextView)findViewById(R.id.tfromdate);
		ttodate=(TextView)findViewById(R.id.ttodate);
		heading=(TextView)findViewById(R.id.headerTxt);
		heading.setText(""+getResources().getString(R.string.m_assigned));
		slider=(ImageView)findViewById(R.id.slideImg);
		
		taxi_no.setTypeface(fontnormal());
		taxi_capacity.setTypeface(fontnormal());
		taxi_speed.setTypeface(fontnormal());
		max_luggage.setTypeface(fontnormal());
		
		heading.setTypeface(fonthead());
		ttxt.setTypeface(fontnormal());
		tcity.setTypeface(fontnormal());
		tfromdate.setTypeface(fontnormal());
		ttodate.setTypeface(fontnormal());
		
		slider.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				menu.toggle();
			}
		});
	}
	
	
	protected void onResume() {
		// Builds a form-style query string. For a stored Id of 42 it reads
		// type=assignedtaxi_list&driver_id=42. The request is sent on every resume, so the details
		// are fetched again whenever the screen returns to the foreground.
		String str = "type=assignedtaxi_list" + "&" + "driver_id"+"="+ SessionSave.getSession("Id", getApplicationContext());
		new APIService(AssignedTaxiAct.this, response, null , true).execute(str);
		super.onResume();
	}
	
	@Override
	public void getResult(boolean isSuccess, String result) {
		if(isSuccess){
			try {
				JSONObject job=new JSONObject(result);
				if(job.getInt("status")==1){
				// Only the first entry of "detail" is shown. An empty array or a missing key
				// throws into the catch below, which leaves the fields unchanged and shows the
				// failed-request message.
				JSONObject dob=	job.getJSONArray("detail").getJSONObject(0);
				taxi_no.setText(""+dob.getString("taxi_no"));
				taxi_capacity.setText(""+dob.getString("taxi_capacity"));
				taxi_speed.setText(""+dob.getString("taxi_speed"));
				max_luggage.setText(""+dob.getString("max_luggage"));
				}else{
					ShowToast(getApplicationContext(), "" + job.getString("message"));
				}
			} catch (Exception e) {
				ShowToast(getApplicationContext(), ""+getResources().getString(R.string.check_internet));
			}
		}else
		{
			ShowToast(getApplicationContext(), ""+getResources().getString(R.string.check_internet));
		}
	
		
	}
	
	@Override
	protected void onDestroy() {
		// The static is cleared only if it still points here, so a newer instance that has already
		// replaced it keeps its reference.
		if (assignTaxi == this)
			assignTaxi = null;
		super.onDestroy();
	}
	

	@Override
	public void ClickMethod(View v) {
		Intent in1;
		switch (v.getId()) {
		case R.id.menu_home:
			in1 = new Intent(AssignedTaxiAct.this, FlaggerAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;

		case R.id.manage_sales:
			in1 = new Intent(AssignedTaxiAct.this, CalendarView.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;

		case R.id.menu_me:
			in1 = new Intent(AssignedTaxiAct.this, MeAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_target:
			in1 = new Intent(AssignedTaxiAct.this, SalesTarget.class);
			startActivity(in1);
			finish();
			break;
		case R.id.menu_calendar:
			in1 = new Intent(AssignedTaxiAct.this, TripHistoryAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_mystatus:
			in1 = new Intent(AssignedTaxiAct.this, MyStatus.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_statistics:
			in1 = new Intent(AssignedTaxiAct.this, StatisticsAct.class);
			startActivity(in1);
			menu.toggle();
			break;
		case R.id.menu_assignedtaxi:
			menu.toggle();
			break;
		case R.id.menu_tellFrd:
			in1 = new Intent(AssignedTaxiAct.this, TellFriendsAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_otherdiver:
			in1 = new Intent(this, OtherDriverList.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_ongoing:
			in1 = new Intent(AssignedTaxiAct.this, OngoingtripAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_upgoing:
			in1 = new Intent(AssignedTaxiAct.this, UpcomingtripAct.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_help:
			in1 = new Intent(AssignedTaxiAct.this, CancalTrip_Activity.class);
			startActivity(in1);
			menu.toggle();
			finish();
			break;
		case R.id.menu_logout:
			logout();
			break;

		default:
			break;
		}
}
}
