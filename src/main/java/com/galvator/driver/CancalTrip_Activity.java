/*
 * Lists the trips the logged-in driver has cancelled. Initialize builds a query string with the
 * driver id from SessionSave and hands it to CancelTrip_list, whose constructor starts an
 * APIService request; the reply comes back through getResult. getResult parses a JSON object with
 * status and detail and copies each detail entry's four fields into a map in listValues. It then
 * inflates one row per map into layout, or shows nodataTxt when status is not 1. The static
 * CancalTrip reference points at the live instance and is cleared in onDestroy.
 */
package com.galvator.driver;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancalTrip_Activity extends MainActivity {
	private SlidingMenu menu;
	private MenuSlider menu1;
	private ImageView SlideImg;
	private TextView HeadTitle;
	private ImageView headicon;
	HashMap<String, String> listHashMap;
	/**
	 * Holds one map per trip with the keys passenger_name, pickup_location, drop_location and
	 * pickup_time. It is not cleared in this class, so a second result would render the earlier
	 * entries again.
	 */
	List<HashMap<String, String>> listValues = new ArrayList<HashMap<String, String>>();
	LinearLayout layout;
	TextView nodataTxt;
	/**
	 * Set in Initialize and cleared in onDestroy only while it still points at this instance.
	 */
	public static CancalTrip_Activity CancalTrip;

	@Override
	public int setLayout() {
		return R.layout.canceltrip;
	}

	@Override
	public void Initialize() {
		CancalTrip = this;
		menu1 = new MenuSlider(this, menu);
		menu = menu1.slidemenu(this);

		SlideImg = (ImageView) findViewById(R.id.slideImg);
		HeadTitle = (TextView) findViewById(R.id.headerTxt);
		HeadTitle.setText(getResources().getString(R.string.m_cancel));
		layout = (LinearLayout) findViewById(R.id.bookinglist);
		nodataTxt = (TextView) findViewById(R.id.nodataTxt);

		// Query string for the driver_canceltrip type; the trailing empty string adds nothing.
		String Url = "type=driver_canceltrip&driver_id="
				+ SessionSave.getSession("Id", getApplicationContext()) + "";
		// The instance is not kept: creating it starts the request, and its getResult receives the
		// reply.
		new CancelTrip_list(Url);
	

		SlideImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});

	}
	/**
	 * Callback object for one request; the constructor sends url through APIService with itself as
	 * the receiver of the result.
	 */
	public class CancelTrip_list implements APIResult {
	      	
		public CancelTrip_list(String url) {

			new APIService(CancalTrip_Activity.this, this,null,true).execute(url);

	}
	       @Override
	          public void getResult(boolean isSuccess, String result) {
	        	   
	        	   System.out.println("result"+result);
	             
	                   // Any exception, such as a non-JSON reply or a missing key, lands in the
	                   // empty catch and leaves the views unchanged; entries parsed before the
	                   // failure stay in listValues without being shown.
	                   try {
	                             JSONObject jsonObject = new JSONObject(result);
	                        // Only status 1 leads to rows, and any other status shows the no-data
	                        // message. A status 1 reply with an empty detail array changes no
	                        // visibility at all.
	                        if( jsonObject.getInt("status")==1){
	                        	System.out.println("result"+jsonObject.getInt("status"));
	                        
	                  	 JSONArray jsonArray = jsonObject.getJSONArray("detail");
	                              
	                        	 for (int i = 0; i < jsonArray.length(); i++) {
	                        	   
	            					
	            					JSONObject c = jsonArray.getJSONObject(i);
	            					String passenger_name = c.getString("passenger_name");
	            					String pickup_location = c.getString("pickup_location");
	            					String drop_location = c.getString("drop_location");
	            					String pickup_time = c.getString("pickup_time");
	            					

	            					listHashMap = new HashMap<String, String>();
	            					listHashMap.put("passenger_name",
	            							passenger_name);
	            					listHashMap.put("pickup_location",
	            							pickup_location);
	            					listHashMap.put("drop_location",
	            							drop_location);
	            					listHashMap.put("pickup_time",
	            						          pickup_time); 
	            					
	            					

	            					listValues.add(listHashMap);

	            				}
	            				// Visibility is set inside the loop, so the screen switches to the
	            				// list only when there is at least one entry to show.
	            				for (int cts = 0; cts < listValues.size(); cts++) {
	            					layout.setVisibility(View.VISIBLE);
	            					nodataTxt.setVisibility(View.GONE);

	            					// Each row is inflated from canceltrip_item without a parent
	            					// and appended to layout; its four TextViews are then filled
	            					// from the map at the same index.
	            					View view1 = View.inflate(CancalTrip_Activity.this,
	            							R.layout.canceltrip_item, null);
	            				
	            					TextView Pass_name = (TextView) view1
	            							.findViewById(R.id.Pass_name);
	            					TextView picklocTxt = (TextView) view1
	            							.findViewById(R.id.picklocTxt);
	            					
	            					
	            					TextView droplocTxt = (TextView) view1
	            							.findViewById(R.id.droplocTxt);
	            					TextView picktimeTxt = (TextView) view1
	            							.findViewById(R.id.picktimeTxt);
	            				
	            					
	            					layout.addView(view1);

	            					Pass_name.setText(listValues.get(cts)
	            							.get("passenger_name"));
	            					picklocTxt
	            							.setText(listValues.get(cts)
	            									.get("pickup_location"));
	            					droplocTxt.setText(listValues.get(cts).get(
	            							"drop_location"));
	            					picktimeTxt
	            							.setText(listValues.get(cts)
	            									.get("pickup_time"));
	            				}
	            			}else {
		            			nodataTxt.setVisibility(View.VISIBLE);
		            			nodataTxt.setText(getResources().getString(R.string.canceltrip));
		            			layout.setVisibility(View.GONE);

		            		}
	                   }catch(Exception e ){
	                 	  
	                   }
	               
	}
	}
	@Override
	public void ClickMethod(View v) {

		switch (v.getId()) {

		// menu_home only closes the menu, while menu_help starts this same screen and finishes the
		// current one, which reloads the list.
		case R.id.menu_home:
			menu.toggle();
			break;

		case R.id.menu_me:
			Intent me = new Intent(this, MeAct.class);
			startActivity(me);
			menu.toggle();
			finish();
			break;
		case R.id.manage_sales:
			Intent sales = new Intent(CancalTrip_Activity.this,
					CalendarView.class);
			startActivity(sales);
			menu.toggle();
			finish();
			break;

		case R.id.menu_target:
			Intent target = new Intent(this, SalesTarget.class);
			startActivity(target);
			finish();
			break;

		case R.id.menu_calendar:
			Intent calendar = new Intent(this, TripHistoryAct.class);
			startActivity(calendar);
			menu.toggle();
			finish();
			break;

		case R.id.menu_mystatus:
			Intent status = new Intent(this, MyStatus.class);
			startActivity(status);
			menu.toggle();
			finish();
			break;

		case R.id.menu_statistics:
			Intent statistics = new Intent(this, StatisticsAct.class);
			startActivity(statistics);
			menu.toggle();
			break;

		case R.id.menu_assignedtaxi:
			Intent assign = new Intent(CancalTrip_Activity.this,
					AssignedTaxiAct.class);
			startActivity(assign);
			menu.toggle();
			finish();
			break;

		case R.id.menu_tellFrd:
			Intent tell = new Intent(CancalTrip_Activity.this,
					TellFriendsAct.class);
			startActivity(tell);
			menu.toggle();
			finish();
			break;

		case R.id.menu_otherdiver:
			Intent others = new Intent(CancalTrip_Activity.this,
					OtherDriverList.class);
			startActivity(others);
			menu.toggle();
			finish();
			break;

		case R.id.menu_ongoing:
			Intent ontrip = new Intent(CancalTrip_Activity.this,
					OngoingtripAct.class);
			startActivity(ontrip);
			menu.toggle();
			finish();
			break;

		case R.id.menu_upgoing:
			Intent upcoming = new Intent(CancalTrip_Activity.this,
					UpcomingtripAct.class);
			startActivity(upcoming);
			menu.toggle();
			finish();
			break;

		case R.id.menu_help:
			Intent help = new Intent(CancalTrip_Activity.this,
					CancalTrip_Activity.class);
			startActivity(help);
			menu.toggle();
			finish();
			break;

		case R.id.menu_logout:
			logout();
			break;
			
		}
	}
	@Override
	protected void onDestroy() {
		// The check keeps a newer instance's reference in place when an older instance is
		// destroyed after it.
		if (CancalTrip == this)
			CancalTrip = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Whatever the back stack holds, back lands on FlaggerAct: the default handling runs
		// first, then FlaggerAct is started and this screen is finished.
		super.onBackPressed();
		Intent i=new Intent(this,FlaggerAct.class);
		startActivity(i);
		finish();		
	}

}
