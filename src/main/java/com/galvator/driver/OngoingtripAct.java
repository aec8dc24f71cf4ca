/*
 * Lists the driver's ongoing trips and hands the one tapped to the next trip screen. Each onResume
 * sends a driver_coming_trips request through APIService. Ongoinglist.getResult parses the reply
 * into ongoing_data, copies it into the data array and binds that array to the ListView through
 * OngoingAdapter, or shows the server's message when there are no trips. A tap reads
 * data[position] and writes the trip's places, coordinates, passenger name and status into
 * mMyStatus and the session. It then opens FarecalcAct for travel status "5" or OngoingAct for any
 * other status, and finishes this screen.
 */
package com.galvator.driver;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvator.driver.adapter.OngoingAdapter;
import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.data.Ongoing;
import com.galvator.driver.data.OngoingtripData;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OngoingtripAct extends MainActivity {
	/**
	 * Parsed trip rows. They are cleared only when ongoing_status is 1, so a reply with any other
	 * status rebuilds the list from the rows kept from the last successful parse.
	 */
	ArrayList<OngoingtripData> ongoing_data = new ArrayList<>();
	/**
	 * The field i is the write index into data while it is filled; each refill starts it at 0.
	 */
	int i = 0, startCount = 0;
	/**
	 * Both the adapter and the item click read this array, so list row n is always data[n]; it is
	 * replaced by a new array on every parsed reply.
	 */
	private Ongoing data[];
	private ListView ongoing_list;
	private MenuSlider menu1;
	private ImageView slider;
	private TextView HeadTitle, nodataTxt;
	OngoingAdapter onAdapter;
	private SlidingMenu menu;
	/**
	 * Static handle to the most recently initialised instance, set in Initialize.
	 */
	public static OngoingtripAct ongoing;
	public String drop_lat, drop_lang, distance, waitingHr;

	@Override
	public int setLayout() {
		return R.layout.ongoinglist_lay;
	}

	@Override
	public void Initialize() {
		ongoing = this;
		// menu is still unassigned when it is passed here; the menu used by every toggle call
		// below is the one slidemenu returns on the next line.
		menu1 = new MenuSlider(this, menu);
		menu = menu1.slidemenu(this);

		HeadTitle = (TextView) findViewById(R.id.headerTxt);
		nodataTxt = (TextView) findViewById(R.id.nodataTxt);

		HeadTitle.setText("" + getResources().getString(R.string.heading_ongoing_trip));

		ongoing_list = (ListView) findViewById(R.id.list);

		slider = (ImageView) findViewById(R.id.slideImg);
		
		HeadTitle.setTypeface(fonthead());
		nodataTxt.setTypeface(fontnormal());
		slider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		ongoing_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Reads the same array the adapter was built from, so the position maps straight
				// to the trip shown in that row.
				Ongoing ontrip = data[position];
				if(ontrip != null){
					String p_logid      = ontrip.getPassengers_log_id(),
							 p_name 				= ontrip.getName(),
							 p_pickloc 			= ontrip.getPickup_location(),
							 p_droploc 			= ontrip.getDrop_location(),
							 p_picklat 			= ontrip.getPickup_latitude(),
							 p_picklng 			= ontrip.getPickup_longitude(),
							 p_droplat 			= ontrip.getDrop_latitude(),
							 p_droplng,
							 p_travelstatus 	= ontrip.getTravel_status();
					
					p_droplng = ontrip.getDrop_longitude();
					 
					// Maps the server's travel status to a display status: "3" becomes "Arrivd",
					// "2" becomes "Complete" and "9" becomes "On". Any other code, including "5",
					// leaves the status set earlier untouched.
					if(p_travelstatus.equalsIgnoreCase("3")){
						mMyStatus.setOnstatus("Arrivd");
						}else if(p_travelstatus.equalsIgnoreCase("2")){
						mMyStatus.setOnstatus("Complete");
					}else if(p_travelstatus.equalsIgnoreCase("9")){
						mMyStatus.setOnstatus("On");
					}
					mMyStatus.setOndropLatitude(p_droplat);
         	        mMyStatus.setOndropLongitude(p_droplng);
					 		
					// Trims the location and upper-cases its first letter, so "  main road"
					// becomes "Main road". An empty or all-blank value becomes "" and is left as
					// is.
					p_pickloc=p_pickloc.trim();
			        if(p_pickloc.length()!=0)
			        	p_pickloc = Character.toUpperCase(p_pickloc.charAt(0)) +p_pickloc.substring(1);
			        		
					 p_droploc=p_droploc.trim();
			         if(p_droploc.length()!=0)
			        	 p_droploc = Character.toUpperCase(p_droploc.charAt(0)) +p_droploc.substring(1);
			         		
			         // The name is not trimmed at this step, so " anna" keeps its leading space
			         // here; the second pass further down trims it and gives "Anna".
			         if(p_name.length()>0)
			        	 p_name = Character.toUpperCase(p_name.charAt(0)) + p_name.substring(1);
			         		
			        mMyStatus.setOnpickupLocation(p_pickloc);
			        mMyStatus.setOndropLocation(p_droploc);
					mMyStatus.setPassengerOndropLocation(p_droploc);           
					mMyStatus.setOnpickupLatitude(p_picklat);
					mMyStatus.setOnpickupLongitude(p_picklng); 
					mMyStatus.setOnpassengerName(p_name);
					mMyStatus.settripId(p_logid);
					 	// The trip id goes into the session as well as into mMyStatus, so screens
					 	// that only read the session can find the current trip; bookedby is always
					 	// stored as "1".
					 	SessionSave.saveSession("trip_id",""+p_logid,getApplicationContext());          		
					 	SessionSave.saveSession("bookedby", "1", OngoingtripAct.this);
					 	mMyStatus.setpickupLoc(p_pickloc);
					 	mMyStatus.setdropLoc(p_droploc);
					 	// The passenger id is filled with the trip's log id, not with a separate
					 	// passenger field.
					 	mMyStatus.setpassengerId(p_logid);
						mMyStatus.setphoneNo("");
						mMyStatus.setOnPassengerImage("");
						// Second capitalisation after trimming; an empty or all-blank name is left
						// empty, like the length checks above.
						p_name = p_name.trim();
						if(p_name.length()>0)
							p_name = Character.toUpperCase(p_name.charAt(0)) + p_name.substring(1);
						mMyStatus.setOnpassengerName(p_name);
						// A status "5" trip goes to fare calculation and carries its drop point,
						// distance and waiting hours as extras, marked as coming "from" "pending".
						if(p_travelstatus.equalsIgnoreCase("5")){
							Intent i = new Intent(OngoingtripAct.this,FarecalcAct.class); 
							i.putExtra("from", "pending");
							i.putExtra("lat", ontrip.getDrop_latitude());
							i.putExtra("lon",ontrip.getDrop_longitude());
							i.putExtra("distance", ontrip.getDistance());
							i.putExtra("waitingHr", ontrip.getWaiting_hr());
							startActivity(i);
						}else{
						Intent i = new Intent(OngoingtripAct.this,OngoingAct.class); 
						startActivity(i);
						}
						// Runs after either screen is started, so pressing back from the next
						// screen skips this list.
						finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// startCount stays 0 in this class and the limit is fixed at 5, so every resume asks for
		// the first five trips only.
		String Url ="type=driver_coming_trips&driver_id=" + SessionSave.getSession("Id", getApplicationContext()) + "&start=" + startCount + "&limit="+ 5 + "&device_type=1";
		        // The constructor sends the request at once; the reply arrives later in
		        // Ongoinglist.getResult, which fills the list.
		        new Ongoinglist(Url);
	}
	
	
	@Override
	public void ClickMethod(View v) {
		// Most entries open their screen, close the menu and finish this one. menu_mystatus,
		// menu_statistics and menu_assignedtaxi keep this screen on the back stack, menu_target
		// does not close the menu, and menu_ongoing only closes the menu because this screen is
		// already the ongoing list.
		switch (v.getId()) {
		case R.id.menu_home:
			Intent i = new Intent(OngoingtripAct.this, FlaggerAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
		case R.id.menu_me:
			 i = new Intent(OngoingtripAct.this, MeAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
			
		case R.id.manage_sales:
			 i = new Intent(OngoingtripAct.this, CalendarView.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
			
		case R.id.menu_target:
			 i = new Intent(OngoingtripAct.this, SalesTarget.class);
			startActivity(i);
			finish();
			break;
		case R.id.menu_calendar:
			 i = new Intent(OngoingtripAct.this, TripHistoryAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;
			
		case R.id.menu_mystatus:
			i = new Intent(OngoingtripAct.this,MyStatus.class);
			startActivity(i);
		menu.toggle();
			
			break;
		case R.id.menu_statistics:
			 i = new Intent(OngoingtripAct.this,StatisticsAct.class);
			startActivity(i);
		menu.toggle();
			break;
		case R.id.menu_assignedtaxi:
			 i = new Intent(OngoingtripAct.this,AssignedTaxiAct.class);
			startActivity(i);
		menu.toggle();
			
			break;
		case R.id.menu_tellFrd:
			Intent in = new Intent(OngoingtripAct.this, TellFriendsAct.class);
			startActivity(in);
			menu.toggle();
			finish();
			break;
		case R.id.menu_ongoing:
			menu.toggle();
			break;
		case R.id.menu_upgoing:
			 in = new Intent(OngoingtripAct.this, UpcomingtripAct.class);
			startActivity(in);
			menu.toggle();
			finish();
			break;
		case R.id.menu_help:
			 in = new Intent(OngoingtripAct.this, CancalTrip_Activity.class);
			startActivity(in);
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
	
	//--- Ongoing Trip Details API Call method ----
		private class Ongoinglist implements APIResult {												
		    /**
		     * Scratch values for the row being parsed, overwritten on each loop pass; msg holds
		     * the text shown when there are no trips.
		     */
		    String m_name,m_plogid, m_pickuploc, m_droploc, m_pickuplat,m_pickuplng, m_droplat,m_droplng,m_travelstatus,m_distance,m_waitingHr,p_App_fare,m_fixedprice,msg;					
			public Ongoinglist(String Url) {
					// Passes this object as the result callback, so the reply is handled by
					// getResult below.
					new APIService(OngoingtripAct.this, this,null,true).execute(Url);		
			}
			@Override
			public void getResult(boolean isSuccess, String result) {
				
				if (isSuccess) {	
					
					try {
						JSONObject json = new JSONObject(result);
						// A missing or non-numeric ongoing_status throws JSONException and ends in
						// the catch block below, leaving the current list on screen.
						int   ongoingStatus =  json.getInt("ongoing_status");
									//**************** Ongoing *****************//
							        if(ongoingStatus==1){
							        	
							        	
							        	JSONObject detail = json.getJSONObject("detail");
										JSONArray jArray = detail.getJSONArray("ongoing_journey");
										// Cleared before the refill so that repeated resumes do
										// not add the same trips twice.
										ongoing_data.clear();
										for (int i = 0; i < jArray.length(); i++) {
										detail = jArray.getJSONObject(i);
										 m_name        = detail.getString("passenger_name");
										 m_plogid      = detail.getString("passengers_log_id"); 
										 m_pickuploc = detail.getString("pickup_location");
										 m_droploc     = detail.getString("drop_location");
									     m_pickuplat   = detail.getString("pickup_latitude");
										 m_pickuplng  = detail.getString("pickup_longitude");
										 m_droplat     = detail.getString("drop_latitude");
										 m_droplng     = detail.getString("drop_longitude");
										 m_travelstatus= detail.getString("travel_status");
										 m_distance= detail.getString("distance");
										 m_waitingHr= detail.getString("waiting_hour");
										 p_App_fare   = detail.getString("approx_fare");
										 m_fixedprice     = detail.getString("fixedprice");
										 // Note the argument order: waiting hours come before
										 // distance here.
										 ongoing_data.add(new OngoingtripData(m_name, m_plogid,m_pickuploc, m_droploc,
													m_pickuplat,m_pickuplng, m_droplat,m_droplng, m_travelstatus,m_waitingHr,m_distance,p_App_fare,m_fixedprice));
										}
										
									//--- set Passenger Details adapter function ---
										data    = new Ongoing[ongoing_data.size()];
										// Restarts the write index for the new array; each copied
										// row moves it forward by one.
										i = 0;
										if(data.length > 0){
											for(OngoingtripData cust : ongoing_data){
												if (i < ongoing_data.size()) {
													Ongoing pass = new Ongoing();
													pass.setName(cust.getName());
													pass.setPassengers_log_id(cust.getPassengers_log_id());
													pass.setPickup_location(cust.getPickup_location());
													pass.setDrop_location(cust.getDrop_location());
													pass.setDrop_latitude(cust.getDrop_latitude());
													pass.setDrop_longitude(cust.getDrop_longitude());
													pass.setPickup_latitude(cust.getPickup_latitude());
													pass.setPickup_longitude(cust.getPickup_longitude());
													pass.setTravel_status(cust.getTravel_status());
													pass.setWaiting_hr(cust.getWaiting_hr());
													pass.setDistance(cust.getDistance());
													pass.setp_App_fare(cust.getp_App_fare());
													pass.setFixedprice(cust.getFixedprice());
													data[i] = pass;
													i = i+1;
												}
										    }
											// A new adapter is built over the new array on every
											// reply instead of reusing the old one.
											onAdapter = new OngoingAdapter(OngoingtripAct.this,R.layout.ongoinglist_item, data);
											onAdapter.notifyDataSetChanged();
											ongoing_list.setAdapter(onAdapter);
											nodataTxt.setVisibility(View.GONE);
											ongoing_list.setVisibility(View.VISIBLE);
										}else{
											// An empty ongoing_journey array means no trips; the
											// text shown is read from the same
											// "detail.ongoing_journey" key.
											JSONObject detail1 = json.getJSONObject("detail");
											msg =  detail1.getString("ongoing_journey");
											nodataTxt.setText(msg);
											nodataTxt.setVisibility(View.VISIBLE);
											ongoing_list.setVisibility(View.GONE);
										}
									
							        }else{
							        	
									// This branch handles any status other than 1. ongoing_data
									// was not cleared, so trips from an earlier reply are shown
									// again; with none kept, the no-trips message is read from the
									// reply instead.
									data    = new Ongoing[ongoing_data.size()];
									i = 0;
									if(data.length > 0){
										for(OngoingtripData cust : ongoing_data){
											if (i <= ongoing_data.size()) {
												Ongoing pass = new Ongoing();
												pass.setName(cust.getName());
												pass.setPassengers_log_id(cust.getPassengers_log_id());
												pass.setPickup_location(cust.getPickup_location());
												pass.setDrop_location(cust.getDrop_location());
												pass.setDrop_latitude(cust.getDrop_latitude());
												pass.setDrop_longitude(cust.getDrop_longitude());
												pass.setPickup_latitude(cust.getPickup_latitude());
												pass.setPickup_longitude(cust.getPickup_longitude());
												pass.setTravel_status(cust.getTravel_status());
												pass.setWaiting_hr(cust.getWaiting_hr());
												pass.setDistance(cust.getDistance());
												pass.setp_App_fare(cust.getp_App_fare());
												pass.setFixedprice(cust.getFixedprice());
												data[i] = pass;
												i = i+1;
												
											}
									    }
										onAdapter = new OngoingAdapter(OngoingtripAct.this,R.layout.ongoinglist_item, data);
										onAdapter.notifyDataSetChanged();
										ongoing_list.setAdapter(onAdapter);
										nodataTxt.setVisibility(View.GONE);
										ongoing_list.setVisibility(View.VISIBLE);
									}else{
										JSONObject detail = json.getJSONObject("detail");
										msg =  detail.getString("ongoing_journey");
										nodataTxt.setText(msg);
										nodataTxt.setVisibility(View.VISIBLE);
										ongoing_list.setVisibility(View.GONE);
									}
									
							        
							        }
								
								} catch (JSONException e) {
									// JSON errors are logged and told like a failed call; the list
									// keeps whatever it showed before.
									Log.e("OnGoingTripLis" ,"JSON exception error"+e.getMessage());
									// A parse failure shows the same toast as a failed request.
									ShowToast(getApplicationContext(), "Check Your Internet Connection..");
								}
								
								
							} else {
								// The request itself failed; the list keeps whatever it showed
								// before.
								ShowToast(getApplicationContext(), "Check Your Internet Connection..");
							}
						
						
						
					
						
					}
				}

		
		
	

}
