/*
 * Lists the driver's upcoming trips, loading them from the server five at a time, and opens a
 * details screen for a tapped trip. Each onResume sends a query with the session driver id, the
 * current offset and a limit of 5. Upcominglist appends the returned rows to upcoming_data,
 * advances the offset, and rebuilds the whole adapter array from everything loaded so far. Tapping
 * a row sends a trip-detail request. Tripdetail then copies that trip into the shared
 * MainActivity.mMyStatus and the session, and launches UpcomingdetailsAct. A background service is
 * stopped in Initialize and started again when each API response arrives.
 */
package com.galvator.driver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvator.driver.adapter.UpcomingAdapter;
import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.data.Upcoming;
import com.galvator.driver.data.UpcomingtripData;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.service.NonActivity;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingtripAct extends MainActivity {
	private ImageView slider;
	private SlidingMenu menu;
	private MenuSlider menu1;
	private TextView HeadTitle;
	private ListView upcoming_list;
	private TextView nodataTxt;

	/**
	 * Accumulates rows from every successful page and is never cleared. List positions index into
	 * it, because the adapter array is rebuilt from it in the same order.
	 */
	ArrayList<UpcomingtripData> upcoming_data = new  ArrayList<UpcomingtripData>();
	NonActivity nonactiityobj = new NonActivity();
	/**
	 * Array index shared by both rebuild branches of Upcominglist. It is reset to 0 before each
	 * rebuild.
	 */
	int i = 0;
	/**
	 * Offset sent as "start". It grows by 5 after every response whose upcoming_status is 1.
	 */
	int startCount = 0;
	Upcoming[] data;
	UpcomingAdapter upAdapter;
	public static UpcomingtripAct upcoming;

	@Override
	public int setLayout() {

		return R.layout.upcominglist_lay;
	}

	@Override
	public void Initialize() {
		// This stop is paired with startServicefromNonActivity at the end of both API callbacks.
		nonactiityobj.stopServicefromNonActivity(UpcomingtripAct.this);

		// Static handle to the live instance; it is overwritten every time this activity
		// initializes and cleared when it is destroyed.
		upcoming = this;

		// At this point menu is still null. The menu used afterwards is the one returned by
		// slidemenu on the next line.
		menu1 = new MenuSlider(UpcomingtripAct.this, menu);
		menu = menu1.slidemenu(UpcomingtripAct.this);

		slider = (ImageView)findViewById(R.id.slideImg);
		HeadTitle=(TextView)findViewById(R.id.headerTxt);
		nodataTxt=(TextView)findViewById(R.id.nodataTxt);
		HeadTitle.setText("" +getResources().getString(R.string.m_upcoming));
		upcoming_list = (ListView)findViewById(R.id.list);
		HeadTitle.setTypeface(fonthead());
		nodataTxt.setTypeface(fontnormal());

		upcoming_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				System.out.println(" clicked ");

				// The position maps straight to upcoming_data, because the data array shown by the
				// adapter is copied from it element by element.
				String p_logid = upcoming_data.get(position).getPassengers_log_id();

				// api get_trip_detail	
				// trip_id 

				String Url = "type=get_trip_detail&trip_id=" + p_logid;
				new Tripdetail(Url);
			}
		});



		slider.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();


			}
		});

	}
	@Override
	protected void onResume(){
		super.onResume();
		
		System.out.println("onResume");

		// The first resume sends start=0. After one successful page it sends start=5, so returning
		// to this screen fetches the next page and appends it instead of reloading.
		String Url="type=driver_coming_trips&driver_id="+SessionSave.getSession("Id", getApplicationContext())+"&start="+startCount+"&limit=5&device_type=1";
		
		new Upcominglist(Url);

	}

	@Override
	protected void onDestroy() {
		// Only clear the static handle if it still points here, because a newer instance may
		// already have replaced it.
		if (upcoming == this)
			upcoming = null;
		super.onDestroy();
	}

	private class Upcominglist implements APIResult{
		String msg;

		String m_name, m_plogid, m_pickuploc, m_droploc, m_pickuplat, m_pickuplng, m_droplat, m_droplng, m_travelstatus,m_pickuptime;

		public Upcominglist(String url) {

			System.out.println("Upcoming Trip" + url);

			new APIService(UpcomingtripAct.this, this, null,true).execute(url);			
		}		

		@Override
		public void getResult(boolean isSuccess, String result) {
			System.out.println("Upcoming Trip" + result);

			if(isSuccess){
				try {
					JSONObject json = new JSONObject(result);

					if(json.getInt("upcoming_status") == 1){

						JSONObject json_detail = json.getJSONObject("detail");
						JSONArray json_array=json_detail.getJSONArray("upcoming_journey");

						// This loop's i is local and shadows the field i that the rebuild below
						// uses.
						for(int i=0;i<json_array.length();i++){
							JSONObject detail=json_array.getJSONObject(i);

							m_name = detail.getString("passenger_name");
							m_plogid = detail.getString("passengers_log_id");
							m_pickuploc = detail.getString("pickup_location");
							m_droploc = detail.getString("drop_location");
							m_pickuplat = detail.getString("pickup_latitude");
							m_pickuplng = detail.getString("pickup_longitude");
							m_droplat = detail.getString("drop_latitude");
							m_droplng = detail.getString("drop_longitude");
							m_travelstatus = detail.getString("travel_status");
							m_pickuptime = detail.getString("pickuptime");



							upcoming_data.add(new UpcomingtripData(m_name, m_plogid, m_pickuploc, 
									m_droploc, m_pickuplat, m_pickuplng, m_droplat, m_droplng,m_travelstatus,m_pickuptime));	
						}

						// The offset advances by the page size even when the page held fewer rows,
						// or none.
						startCount = startCount + 5; // increment 

						// The array is sized to all accumulated rows, not just the new page. After
						// two full pages it holds 10 entries.
						data = new Upcoming[upcoming_data.size()];
						i = 0;



						// The array is empty only if no row has ever been loaded. In that case the
						// server's "upcoming_journey" value is shown as the message instead of the
						// list.
						if (data.length > 0) {



							// Custom Adapter Code... 

							for (UpcomingtripData cust : upcoming_data) {

								// i counts loop iterations over the same list, so this guard holds
								// for every element.
								if (i < upcoming_data.size()) {

									Upcoming pass = new Upcoming();
									pass.setName(cust.getName());
									pass.setPassengers_log_id(cust.getPassengers_log_id());
									pass.setPickup_location(cust.getPickup_location
											());
									pass.setDrop_location(cust.getDrop_location());
									pass.setDrop_latitude(cust.getDrop_latitude());
									pass.setDrop_longitude(cust.getDrop_longitude());
									pass.setPickup_latitude(cust.getPickup_latitude());
									pass.setPickup_longitude(cust.getPickup_longitude());
									pass.setTravel_status(cust.getTravel_status());
									pass.setPickup_time(cust.getPickup_time());


									data[i] = pass;
									i++;
								}


							}
							upAdapter = new UpcomingAdapter(                    
									UpcomingtripAct.this,
									R.layout.upcominglist_item, data);

							// A new adapter is built on every response, so setAdapter redraws the
							// full accumulated list from the top.
							upAdapter.notifyDataSetChanged();

							upcoming_list.setAdapter(upAdapter);

							nodataTxt.setVisibility(View.GONE);
							upcoming_list.setVisibility(View.VISIBLE);
						}else{

							msg = json_detail.getString("upcoming_journey");
							nodataTxt.setText(msg);
							nodataTxt.setVisibility(View.VISIBLE);
							upcoming_list.setVisibility(View.GONE);
						}

					} else {

						// When upcoming_status is not 1, the offset is not advanced. The list is
						// rebuilt from earlier pages, so trips already loaded stay visible.
						data=new Upcoming[upcoming_data.size()];
						i=0;

						if (data.length > 0) {



							for (UpcomingtripData cust : upcoming_data) {

								if (i <= upcoming_data.size()) {

									Upcoming pass = new Upcoming();
									pass.setName(cust.getName());
									pass.setPassengers_log_id(cust.getPassengers_log_id());
									pass.setPickup_location(cust.getPickup_location
											());
									pass.setDrop_location(cust.getDrop_location());
									pass.setDrop_latitude(cust.getDrop_latitude());
									pass.setDrop_longitude(cust.getDrop_longitude());
									pass.setPickup_latitude(cust.getPickup_latitude());
									pass.setPickup_longitude(cust.getPickup_longitude());
									pass.setTravel_status(cust.getTravel_status());
									pass.setPickup_time(cust.getPickup_time());


									data[i] = pass;
									i++;
								}
							}

							upAdapter = new UpcomingAdapter(                    
									UpcomingtripAct.this,
									R.layout.upcominglist_item, data);

							upAdapter.notifyDataSetChanged();

							upcoming_list.setAdapter(upAdapter);

							nodataTxt.setVisibility(View.GONE);
							upcoming_list.setVisibility(View.VISIBLE);
						}else{
							// Reached only when nothing has ever been loaded. The "detail" object
							// is read here because this branch had not parsed it yet.
							JSONObject json_detail = json.getJSONObject("detail");
							msg = json_detail.getString("upcoming_journey");
							nodataTxt.setText(msg);
							nodataTxt.setVisibility(View.VISIBLE);
							upcoming_list.setVisibility(View.GONE);
						}
					}				
				} catch (JSONException e) {
					// On a parse failure the error is only logged, and the list and offset keep
					// their previous state.
					Log.e("Upcoming Trip", "error in updacoming trip api json parser" + e.getMessage());	
				}
			}
			else{
				ShowToast(getApplicationContext(),"" + getResources().getString(R.string.check_internet));
			}
			// Runs after every response: success, failure or parse error.
			nonactiityobj.startServicefromNonActivity(UpcomingtripAct.this);
		}


	}

	/**
	 * Handles side-menu clicks. Most entries start the target screen, close the menu and finish
	 * this activity. The other-driver, assigned-taxi and statistics entries keep this activity
	 * underneath. The sales-target entry finishes without closing the menu. The entry for this
	 * screen only closes the menu.
	 */
	@Override
	public void ClickMethod(View v) {

		switch (v.getId()) {

		case R.id.menu_home:
			Intent i=new Intent(UpcomingtripAct.this,FlaggerAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_calendar    :

			Intent ihis=new Intent(UpcomingtripAct.this,TripHistoryAct.class);
			startActivity(ihis);
			menu.toggle();
			finish();
			break;
		case R.id.menu_tellFrd    :

			Intent iFriends=new Intent(UpcomingtripAct.this,TellFriendsAct.class);
			startActivity(iFriends);
			menu.toggle();
			finish();
			break;
		case R.id.menu_me    :
			Intent iacc=new Intent(UpcomingtripAct.this,MeAct.class);
			startActivity(iacc);
			menu.toggle();
			finish();
			break;
		case R.id.menu_help    :
			Intent ihelp=new Intent(UpcomingtripAct.this,CancalTrip_Activity.class);
			startActivity(ihelp);
			menu.toggle();
			finish();
			break;	

		case R.id.menu_logout    :
			// Logout is delegated to the base class, and the menu is left as it is.
			logout();
			break;	
		case R.id.menu_mystatus    :
			Intent ista=new Intent(UpcomingtripAct.this,MyStatus.class);
			startActivity(ista);
			menu.toggle();
			finish();
			break;	
		case R.id.menu_ongoing    :

			Intent on=new Intent(UpcomingtripAct.this,OngoingtripAct.class);
			startActivity(on);
			menu.toggle();
			finish();
			break;	


		case R.id.menu_otherdiver    :
			Intent oDri=new Intent(UpcomingtripAct.this,OtherDriverList.class);
			startActivity(oDri);
			menu.toggle();
			break;

		case R.id.menu_assignedtaxi:
			Intent oDriver=new Intent(UpcomingtripAct.this,AssignedTaxiAct.class);
			startActivity(oDriver);
			menu.toggle();
			break;
		case R.id.menu_statistics    :
			Intent itarget=new Intent(UpcomingtripAct.this,StatisticsAct.class);
			startActivity(itarget);
			menu.toggle();
			break;	

		case R.id.menu_upgoing    :
			menu.toggle();
			break;

		case R.id.manage_sales:
			Intent iSales=new Intent(UpcomingtripAct.this,CalendarView.class);
			startActivity(iSales);
			menu.toggle();
			finish();
			break;	

		case R.id.menu_target    :
			Intent iSalesTarg=new Intent(UpcomingtripAct.this,SalesTarget.class);
			startActivity(iSalesTarg);
			finish();
			break;	

		default:
			break;
		}

	}


	private class Tripdetail implements APIResult
	{
		/**
		 * These fields start empty and are overwritten only when the response has status 1.
		 */
		String p_logid = "";
		String p_name = "";
		String p_pickloc = "";
		String p_droploc = ""; 
		String p_picklat = "";
		String p_picklng = "";
		String p_droplat = "";
		String p_droplng = "";
		String p_travelstatus = "";
		String p_driverstatus = "";
		String p_pickuptime = "";
		String p_noofpass = "";
		String p_image = "";

		public Tripdetail(String url) {
			new APIService(UpcomingtripAct.this, this,null,true).execute(url);

		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			if(isSuccess)
			{
				try {
					System.out.println("sysout 1");
					JSONObject json = new JSONObject(result);

					// For any other status, nothing is shown. The service is still restarted
					// below.
					if(json.getInt("status") == 1)
					{	
						System.out.println("sysout 2");
						JSONObject detail = json.getJSONObject("detail");

						p_logid = detail.getString("trip_id");
						p_name = detail.getString("passenger_name");
						// The pickup location is taken from the "current_location" key, not a
						// pickup key.
						p_pickloc = detail.getString("current_location");
						p_droploc = detail.getString("drop_location"); 
						p_picklat = detail.getString("pickup_latitude");
						p_picklng = detail.getString("pickup_longitude");
						p_droplat = detail.getString("drop_latitude");
						p_droplng = detail.getString("drop_longitude");
						p_travelstatus = detail.getString("travel_status");
						p_driverstatus = detail.getString("driver_status");
						p_pickuptime = detail.getString("pickup_time");
						p_noofpass = detail.getString("no_passengers");
						p_image = detail.getString("passenger_image");

						// Only a driver status of "F" loads the trip. Any other status shows the
						// "already in a trip" toast and stays on the list.
						if(p_driverstatus.equalsIgnoreCase("F")){

							// Travel status maps to the shared on-status: "3" gives "Arrivd", "2"
							// gives "Complete" and "9" gives "On". Any other code leaves the
							// previous on-status unchanged.
							if(p_travelstatus.equalsIgnoreCase("3")){

								MainActivity.mMyStatus.setOnstatus("Arrivd");

							}else if(p_travelstatus.equalsIgnoreCase("2")){
								MainActivity.mMyStatus.setOnstatus("Complete");
							}else if(p_travelstatus.equalsIgnoreCase("9")){
								MainActivity.mMyStatus.setOnstatus("On");
							}

							MainActivity.mMyStatus.setOndropLatitude(p_droplat);
							MainActivity.mMyStatus.setOndropLongitude(p_droplng);


							// Trim, then upper-case the first letter, so " main road" becomes
							// "Main road".
							p_pickloc=p_pickloc.trim();

							if(p_pickloc.length() != 0)  // avoid exception on empty location
								p_pickloc=Character.toUpperCase(p_pickloc.charAt(0)) + p_pickloc.substring(1);	

							p_droploc=p_droploc.trim();

							if(p_droploc.length() != 0)  // avoid exception on empty location
								p_droploc=Character.toUpperCase(p_droploc.charAt(0)) + p_droploc.substring(1);	


							// This first pass does not trim, so " ann" stays " ann". The trimmed,
							// capitalised name is set again below and overwrites this value.
							if(p_name.length() > 0)
								p_name=Character.toUpperCase(p_name.charAt(0)) + p_name.substring(1);


							MainActivity.mMyStatus.setOnpickupLocation(p_pickloc);
							MainActivity.mMyStatus.setOndropLocation(p_droploc);

							MainActivity.mMyStatus.setPassengerOndropLocation(p_droploc);

							MainActivity.mMyStatus.setOnpickupLatitude(p_picklat);
							MainActivity.mMyStatus.setOnpickupLongitude(p_picklng);
							MainActivity.mMyStatus.setOnpassengerName(p_name);
							// The trip id is also stored as the passenger id and saved in the
							// session under "trip_id".
							MainActivity.mMyStatus.settripId(p_logid);
							SessionSave.saveSession("trip_id", "" + p_logid, getApplicationContext());							
							MainActivity.mMyStatus.setpickupLoc(p_pickloc);
							MainActivity.mMyStatus.setdropLoc(p_droploc);
							MainActivity.mMyStatus.setpassengerId(p_logid);


							SessionSave.saveSession("p_image", p_image, getApplicationContext());


							p_name=p_name.trim();
							if(p_name.length() > 0)
								p_name=Character.toUpperCase(p_name.charAt(0)) + p_name.substring(1);



							MainActivity.mMyStatus.setOnpassengerName(p_name);

							// The bundle keys must match the ones UpcomingdetailsAct reads. Its
							// pickup value is split there on a space.
							Intent updetails= new Intent(UpcomingtripAct.this,UpcomingdetailsAct.class);

							Bundle bun = new Bundle();
							bun.putString("p_name", p_name);
							bun.putString("p_pickloc", p_pickloc);
							bun.putString("p_droploc", p_droploc);
							bun.putString("p_pickuptime", p_pickuptime);
							bun.putString("p_noofpass", p_noofpass);

							updetails.putExtras(bun);               
							startActivity(updetails);



						} else{
							ShowToast(UpcomingtripAct.this,""+ getResources().getString(R.string.you_are_in_trip));		
						}

					}
				} catch (Exception e) {
					// Catches any exception, including runtime errors from the string handling
					// above, and only logs it.
					Log.e("Upcoming Trip", "trip detail api json parser"+ e.getMessage());
				}

			}
			// Restarts the service after every response, including failures and non-matching
			// statuses.
			nonactiityobj.startServicefromNonActivity(UpcomingtripAct.this);	
		}

	}


}
