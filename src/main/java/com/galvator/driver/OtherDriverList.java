/*
 * Shows the drivers near this driver as markers on a map. Initialize builds the sliding menu and
 * makes the cancel text close the screen. It takes the GoogleMap from the map fragment only when
 * Play services report SUCCESS. Each onResume posts a nearest_driver_list request with the stored
 * driver id. On status 1, getResult clears the map, adds one marker per driver and labels this
 * driver's own entry "(YOU)"; on any other status it shows the server's message.
 */
package com.galvator.driver;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.service.GpsLocationTracker;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherDriverList extends MainActivity implements APIResult {
	
  
	private MenuSlider menu1;
	private SlidingMenu menu;
	private TextView cancel;
	private ImageView slider;
	private GoogleMap googleMap;
	private double latitude;
	private double longitude;
	private double latitude1;
	private double longitude1;
	/**
	 * Holds this activity as the APIService callback, so replies come back to getResult below.
	 */
	private APIResult response;
	/**
	 * Static handle to the most recently initialised instance.
	 */
	public static OtherDriverList other;
	private ArrayList<HashMap<String,String>>aryList;
	GpsLocationTracker mGpsLocationTracker;
	SupportMapFragment mapFrag;

	@Override
	public int setLayout() {
		return R.layout.otherdriverlist;
	}
	@Override
	public void Initialize() {	
		other=this;
		response=this;
		menu1 = new MenuSlider(this, menu);
		menu = menu1.slidemenu(this);
		slider = (ImageView) findViewById(R.id.slideImg);
		cancel=(TextView) findViewById(R.id.cancel);
		cancel.setTypeface(fontnormal());
		
		mGpsLocationTracker=new GpsLocationTracker(OtherDriverList.this);
		
	
		slider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The result of this first check is not used; the next call's result decides whether the
		// map is set up.
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode == ConnectionResult.SUCCESS) {
			mapFrag = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
	        // googleMap is assigned only here, so it is set only when the availability check
	        // returned SUCCESS.
	        googleMap =mapFrag.getMap();	      
		}

	}
	@Override
	public void ClickMethod(View v) {

		// Unlike the ongoing trip list, most entries leave this screen on the back stack.
		// menu_tellFrd and menu_otherdiver only close the menu.
		switch(v.getId()){		
		case R.id.menu_home:
			Intent i = new Intent(OtherDriverList.this,FlaggerAct.class); 
			startActivity(i);
			menu.toggle();
			break;
		case R.id.menu_me:
			i = new Intent(OtherDriverList.this, MeAct.class);
			startActivity(i);
			menu.toggle();
			
			break;
		case R.id.manage_sales:
			i = new Intent(OtherDriverList.this, CalendarView.class);
			startActivity(i);
			menu.toggle();
			break;
		
		case R.id.menu_target:
			i = new Intent(OtherDriverList.this, SalesTarget.class);
			startActivity(i);
			menu.toggle();
			break;
		case R.id.menu_calendar:
			i = new Intent(OtherDriverList.this, TripHistoryAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		
		case R.id.menu_statistics:
			i = new Intent(OtherDriverList.this,StatisticsAct.class);
			startActivity(i);
			menu.toggle();
			break;
		case R.id.menu_assignedtaxi:
			i = new Intent(OtherDriverList.this,AssignedTaxiAct.class);
			startActivity(i);
			menu.toggle();
			
			break;
		case R.id.menu_tellFrd:
			menu.toggle();
			break;
		case R.id.menu_otherdiver:
			menu.toggle();
			break;
		case R.id.menu_ongoing:
			i = new Intent(OtherDriverList.this, OngoingtripAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_upgoing:
			i = new Intent(OtherDriverList.this, UpcomingtripAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_help:
			i = new Intent(OtherDriverList.this, CancalTrip_Activity.class);
			startActivity(i);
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
	protected void onResume() {
		// Sent on every resume; each list received replaces the markers shown before.
		String url="type=nearest_driver_list&driver_id="+SessionSave.getSession("Id", getApplicationContext());
		new APIService(OtherDriverList.this, response,null,true).execute(url);
		super.onResume();
	}
	@Override
	public void getResult(boolean isSuccess, String result) {
		// Reset on every reply, whatever its outcome.
		aryList=new ArrayList<HashMap<String,String>>();
		if (isSuccess)
		{	
			
			JSONObject object;
			try {
				object = new JSONObject(result);
				if(object.getInt("status")==1)
				{	
					System.out.println(result);
				JSONArray jAry=object.getJSONArray("detail");
				aryList = new ArrayList<HashMap<String,String>>(jAry.length());
				// Removes the previous markers before this reply's markers are added, so the map
				// shows only the latest list.
				googleMap.clear();
				for(int i=0;i<jAry.length();i++)
				{
					object=jAry.getJSONObject(i);
					HashMap<String, String>map=new HashMap<String,String>();
					map.put("driver_name", ""+object.getString("driver_name"));
					map.put("longitude",""+object.getString("longitude"));
					map.put("latitude",""+object.getString("latitude"));
					map.put("you", ""+object.getString("you"));
					
					// Latitude and longitude arrive as strings and are parsed here. A value that
					// is not a number throws, and the empty catch block ends the loop, so markers
					// already added stay on the map.
					LatLng coordinate = new LatLng(Double.valueOf(object.getString("latitude")),Double.valueOf(object.getString("longitude")));
					CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(coordinate, 12);
					// The camera moves at zoom 12 to each driver in turn, so it ends on the last
					// entry. With three drivers, it ends centred on the third.
					googleMap.animateCamera(yourLocation);
					String you="";
					// Only "you" equal to "1" adds the tag, giving a title like "Name (YOU)".
					// Other drivers get the name followed by a trailing space.
					if(object.getString("you").equals("1"))
						 you="(YOU)";
						googleMap.addMarker(new MarkerOptions().position(coordinate).title(object.getString("driver_name")+" "+you).icon(BitmapDescriptorFactory.fromResource(R.drawable.drivers_icon)));
					
				}
				}else{
					// Any status other than 1 shows the server's message and leaves the map as it
					// was.
					ShowToast(this, ""+object.getString("message"));
				}
			} catch (Exception e) {
			}
		}
	}
}
