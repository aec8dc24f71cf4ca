/*
 * Lets a driver recharge their account with either a voucher code or card details, and lists past
 * recharges. Initialize wires the views, fires a history request with apiType 0 and registers a
 * local receiver for "alert-event". The Done buttons validate input, set apiType to 1 (voucher) or
 * 2 (card) and call buildUrl, which sends the parameters through GetDataFromServer. getResult
 * refreshes the history on status 1 and hands the server message to alertDialogFunction with the
 * request's flag. The receiver then acts on the status and flag extras it gets, clearing fields or
 * opening FlaggerAct.
 */
package com.galvator.driver;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvator.driver.adapter.VoucherPastHistoryAdapter;
import com.galvator.driver.data.MenuSlider;
import com.galvator.driver.data.PastHistory;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.slidemenu.SlidingMenu;
import com.galvator.driver.utils.SessionSave;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherAct extends MainActivity implements View.OnClickListener{
	
	/**
	 * Holds the request object created by the last buildUrl call; the request itself starts in its
	 * constructor.
	 */
	private GetDataFromServer getData;
	private SlidingMenu menu;
	private ImageView headicon,slider,card_Img,card_Arrow,card_Type_Img,voucher_Img,voucher_Arrow;
	private LinearLayout card_Layout,voucher_Layout;
	private EditText voucher_Code,card_Name,card_Number,card_Amount,card_Cvv;
	private Button voucher_Done,credit_Done,voucher_Cancel,credit_Cancel;
	private TextView card_Text,card_Month,card_Year,voucher_Text,HeadTitle,history_msg;
	/**
	 * Card values are captured here by getCreditDetails and read later by buildUrl, so they must
	 * be filled before buildUrl runs with apiType 2.
	 */
	private String alertMsg="",name,number,cvv,month,year,amount;
	private ListView past_History_List;
	/**
	 * Passed to APIService as the URL argument; it holds only a type query string such as
	 * "type=driver_recharge_api".
	 */
	private String strUrlType="";
	/**
	 * Request kind: 0 loads history, 1 redeems a voucher, 2 recharges by card. The receiver resets
	 * it to 0 after a successful recharge.
	 */
	private int apiType=0;
	private VoucherPastHistoryAdapter history_Adapter;
	private  ArrayList<PastHistory> aryList;
	/**
	 * Trimmed voucher code stored by getVoucherData and sent as recharge_code by buildUrl.
	 */
	private String v_Code;
	/**
	 * Fills both expiry fields from one dialog and ignores the day.
	 */
	protected DatePickerDialog.OnDateSetListener mDateSetListener=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			card_Year.setText(String.valueOf(year));
			Log.e("month", "------------->"+String.valueOf(monthOfYear));
			// monthOfYear is zero-based, so one is added before padding. For example, March
			// arrives as 2, becomes "3", and setMonth shows "03".
			setMonth(String.valueOf(monthOfYear+1));
		}
	};
/**
 * Builds the slide menu; the SlidingMenu it returns is kept in menu for toggling.
 */
private MenuSlider menu1;
	
	@Override
	public int setLayout() {
		return R.layout.voucherlayout;
	}

	@Override
	public void Initialize() {
		menu1=new MenuSlider(this, menu);
		menu=menu1.slidemenu(this);
		slider=(ImageView) findViewById(R.id.slideImg);
		HeadTitle=(TextView) findViewById(R.id.headerTxt);
		// The leading space separates the title text from the header icon set on the next line.
		HeadTitle.setText(" "+getResources().getString(R.string.app_name));
		HeadTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.headicon, 0, 0, 0);
		
		past_History_List=(ListView) findViewById(R.id.history_list);
		
		card_Name =(EditText) findViewById(R.id.card_name);
		card_Cvv=(EditText) findViewById(R.id.card_cvv);
		card_Number=(EditText) findViewById(R.id.card_number);
		voucher_Code=(EditText) findViewById(R.id.voucher_code);
		card_Amount=(EditText) findViewById(R.id.card_amount);
		
		card_Layout=(LinearLayout) findViewById(R.id.credit_Card_layout);
		voucher_Layout=(LinearLayout) findViewById(R.id.voucher_layout);
		
		voucher_Done=(Button) findViewById(R.id.voucher_done);
		voucher_Cancel=(Button) findViewById(R.id.voucher_cancel);
		credit_Done=(Button) findViewById(R.id.recharge_done);
		credit_Cancel=(Button) findViewById(R.id.recharge_cancel);
		
		card_Arrow=(ImageView) findViewById(R.id.creditcard_rightarrow);
		card_Img=(ImageView) findViewById(R.id.creditcard_imageView);
		voucher_Arrow=(ImageView) findViewById(R.id.voucher_rightarrow);
		voucher_Img=(ImageView) findViewById(R.id.voucher_imageView);
		card_Type_Img=(ImageView) findViewById(R.id.card_type_img);

		card_Month=(TextView) findViewById(R.id.credit_card_month);
		card_Year=(TextView) findViewById(R.id.credit_card_year);
		card_Text=(TextView) findViewById(R.id.credit_card_text);
		voucher_Text=(TextView) findViewById(R.id.voucher_text);
		history_msg=(TextView) findViewById(R.id.history_msg);
		
		slider.setOnClickListener(this);
		card_Arrow.setOnClickListener(this);
		card_Img.setOnClickListener(this);
		voucher_Img.setOnClickListener(this);
		voucher_Arrow.setOnClickListener(this);
		card_Text.setOnClickListener(this);
		voucher_Text.setOnClickListener(this);
		voucher_Done.setOnClickListener(this);
		voucher_Cancel.setOnClickListener(this);
		credit_Done.setOnClickListener(this);
		credit_Cancel.setOnClickListener(this);
		card_Month.setOnClickListener(this);
		card_Year.setOnClickListener(this);
		
		// History is requested as a query string. apiType is still 0 here, so the response's flag
		// is 0 and getResult shows no dialog for it.
		String history_Url="lang="+SessionSave.getSession("Lang", VoucherAct.this)+"&type=driver_recharge_history&driver_id="+SessionSave.getSession("Id", getApplicationContext());
    	// The instance is not kept, because its constructor already starts the request.
    	new GetDataFromServer(history_Url, apiType);
    	
    	  // Register mMessageReceiver to receive messages.
	    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
	        new IntentFilter("alert-event"));
	}
	
	/**
	 * Any failure while hiding the keyboard is swallowed, so callers never see an exception from
	 * it.
	 */
	public void hideSoftKeyboard(View view) {
		  try {
		    InputMethodManager imm =
		        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		  } catch (Exception e) {
		  }
		 }

	@Override
	public void onClick(View v) {
		// The arrow, image and label of each section all call the same toggle, so tapping any of
		// them opens or closes that section.
		if (v==slider)
		{
			menu.toggle();
		} else if (v==card_Arrow) {
			check_LayoutVisibility(1);
		}else if (v==voucher_Arrow) {
			check_LayoutVisibility(2);
		}else if (v ==voucher_Img) {
			check_LayoutVisibility(2);
		}else if (v ==card_Img) {
			check_LayoutVisibility(1);
		}else if (v ==card_Text) {
			check_LayoutVisibility(1);
		}else if (v ==voucher_Text) {
			check_LayoutVisibility(2);
		}else if (v ==voucher_Done) {
			getVoucherData();
		}else if (v ==credit_Done) {
			getCreditDetails();
		}else if (v ==voucher_Cancel) {
			// Cancel clears the voucher field and then toggles, which collapses the section if it
			// is open.
			clearViews(2);
			check_LayoutVisibility(2);
		}else if (v ==credit_Cancel) {
			clearViews(1);
			check_LayoutVisibility(1);
		}else if (v ==card_Year) {
			// Month and year both open the same month/year dialog, and its listener sets both
			// fields at once.
			createDialogWithoutDateField().show();
		}else if (v ==card_Month) {
			createDialogWithoutDateField().show();
		}
	}

	@Override
	public void ClickMethod(View v) {
		
		// Most entries start the chosen screen, close the menu and finish this activity.
		// menu_target only starts its screen, so this activity stays open underneath it.
		switch (v.getId()) {
		case R.id.menu_home:
			Intent i = new Intent(VoucherAct.this, FlaggerAct.class);
			startActivity(i);
			menu.toggle();
			finish();
			break;

		case R.id.menu_me:
			Intent profile = new Intent(VoucherAct.this, MeAct.class);
			startActivity(profile);
			menu.toggle();
			finish();
			break;
		case R.id.manage_sales:
			Intent i2 = new Intent(VoucherAct.this, CalendarView.class);
			startActivity(i2);
			menu.toggle();
			finish();
			break;
		case R.id.menu_target:
			Intent i3 = new Intent(VoucherAct.this, SalesTarget.class);
			startActivity(i3);
			break;
		case R.id.menu_calendar:
			Intent i4 = new Intent(VoucherAct.this, TripHistoryAct.class);
			startActivity(i4);
			menu.toggle();
			finish();
			break;
		case R.id.menu_mystatus:
			Intent i5 = new Intent(VoucherAct.this, MyStatus.class);
			startActivity(i5);
			menu.toggle();
			finish();
			break;
			
		case R.id.menu_statistics:
			Intent i6 = new Intent(VoucherAct.this, StatisticsAct.class);
			startActivity(i6);
			menu.toggle();
			finish();
			break;
		case R.id.menu_assignedtaxi:
			Intent i7 = new Intent(VoucherAct.this, AssignedTaxiAct.class);
			startActivity(i7);
			menu.toggle();
			finish();
			break;
		case R.id.menu_tellFrd:
			Intent i8 = new Intent(VoucherAct.this, TellFriendsAct.class);
			startActivity(i8);
			menu.toggle();
			finish();
			break;
			case R.id.menu_otherdiver:
				Intent v2 = new Intent(VoucherAct.this,OtherDriverList.class);
				startActivity(v2);
				menu.toggle();
				finish();
				break;
			case R.id.menu_ongoing:
				Intent v3 = new Intent(VoucherAct.this,OngoingtripAct.class);
				startActivity(v3);
				menu.toggle();
				finish();
				break;
			case R.id.menu_upgoing:
				Intent v4 = new Intent(VoucherAct.this,UpcomingtripAct.class);
				startActivity(v4);
				menu.toggle();
				finish();
				break;
			case R.id.menu_help:
				Intent v5 = new Intent(VoucherAct.this,CancalTrip_Activity.class);
				startActivity(v5);
				menu.toggle();
				finish();
				break;
		case R.id.menu_logout:
			logout();
			menu.toggle();
			finish();
			break;
		case R.id.menu_settings:
			
			// Settings only shows a toast and opens no screen.
			ShowToast(VoucherAct.this, "You click settings tab");
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Sends one request to APIService and handles its reply. The constructor starts the request,
	 * and flag records the apiType used at send time so getResult can tell history, voucher and
	 * card replies apart.
	 */
	private class GetDataFromServer implements APIResult{
		int flag;
		List<NameValuePair> data_nameValuePairs;
		/**
		 * Posts the given name/value pairs to the URL, passing false as the final APIService
		 * argument.
		 */
		public GetDataFromServer(String Url,int apiType,List<NameValuePair> nameValuePairs) {
			super();
			flag=apiType;
			this.data_nameValuePairs=nameValuePairs;
			new APIService(VoucherAct.this, this, data_nameValuePairs,false).execute(Url);
		}
		
		/**
		 * Used for the history request: it passes null pairs and true as the final APIService
		 * argument.
		 */
		public GetDataFromServer(String url_Details, int apiType) {
			super();
			flag=apiType;
			new APIService(VoucherAct.this, this, null,true).execute(url_Details);
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
					
			// Network failures only show a toast. Replies that are not valid JSON are printed and
			// otherwise ignored.
			if (isSuccess) {
				try {
					JSONObject json=new JSONObject(result);
					Log.e("Voucher act", "history--->"+result);
					// Status 1 rebuilds the whole history list, so earlier entries are replaced
					// rather than appended.
					if (json.getInt("status")==1) {
						aryList=new ArrayList<PastHistory>();
						total_balance_amt=json.getString("total_balance_amt");
						// The balance is stored in the session under "account_balance" as well as
						// in the field, so it outlives this screen.
						SessionSave.saveSession("account_balance", json.getString("total_balance_amt"), getApplicationContext());
						currency=json.getString("currency");
						JSONArray past_History=json.getJSONArray("past_history");
						for (int i = 0; i < past_History.length(); i++) {
							
							PastHistory history_Object=new PastHistory();
							history_Object.setRecharge_type(past_History.getJSONObject(i).getString("recharge_type"));
							history_Object.setAmount(past_History.getJSONObject(i).getString("amount"));
							history_Object.setCoupon_code(past_History.getJSONObject(i).getString("coupon_code"));
							history_Object.setTransaction_id(past_History.getJSONObject(i).getString("transaction_id"));
							history_Object.setRecharge_date(past_History.getJSONObject(i).getString("recharge_date"));
							history_Object.setCredit_card_no(past_History.getJSONObject(i).getString("credit_card_no"));
							// Each row takes the reply's top-level currency, because the history
							// entries do not carry their own.
							history_Object.setCurrenstring(json.getString("currency"));
							aryList.add(history_Object);
						}
						
						// Any successful reply, including the first history load, empties every
						// input field.
						clearViews(0);
						history_Adapter=new  VoucherPastHistoryAdapter(getApplicationContext(), aryList);
						past_History_List.setAdapter(history_Adapter);
						
						if (history_msg.getVisibility()==View.VISIBLE) {
							
							history_msg.setVisibility(View.GONE);
						}
						if (past_History_List.getVisibility()==View.GONE) {
							
							past_History_List.setVisibility(View.VISIBLE);
						}
				
						// A history load (flag 0) refreshes silently. Voucher and card replies
						// also pass the server message to the alert.
						if (flag==1||flag==2) {
							alertDialogFunction(json.getString("message"), json.getInt("status"), flag);
						}
					} else if (json.getInt("status")==2) {
						// For a history load, status 2 means there is no history: the list is
						// hidden and a message is shown. For a recharge it is shown as an alert
						// instead.
						if (flag==0) {
							past_History_List.setVisibility(View.GONE);
							history_msg.setText(getResources().getString(R.string.no_past_history));
							history_msg.setVisibility(View.VISIBLE);
							
						} else {
							alertDialogFunction(json.getString("message"), json.getInt("status"), flag);
						}
						
					} else if (json.getInt("status")==3) {
						// Statuses 3 to 6, 0, -2 and -9 each just pass the message on. Any other
						// status falls through with no feedback.
						alertDialogFunction(json.getString("message"), json.getInt("status"), flag);
					} else if (json.getInt("status")==4) {
						alertDialogFunction(json.getString("message"), json.getInt("status"), flag);
					} else if (json.getInt("status")==5) {
						alertDialogFunction(json.getString("message"), json.getInt("status"), flag);
					} else if (json.getInt("status")==6) {
						alertDialogFunction(json.getString("message"), json.getInt("status"), flag);
					} else  if (json.getInt("status")==0) {
						alertDialogFunction(json.getString("message"), json.getInt("status"), flag);
					} else  if (json.getInt("status")==-2) {
						alertDialogFunction(json.getString("message"), json.getInt("status"), flag);
					}
					else  if (json.getInt("status")==-9) {
						alertDialogFunction(json.getString("message"), json.getInt("status"), flag);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				ShowToast(getApplicationContext(), ""+getResources().getString(R.string.check_net_connection));
			}
			
		}
		
		
	}
	
	/**
	 * Reads and trims all six card inputs. The request is sent only when every one is non-empty.
	 */
	private void getCreditDetails() {
		 name =card_Name.getText().toString().trim();
		 cvv=card_Cvv.getText().toString().trim();
		 month=card_Month.getText().toString().trim();
		 year=card_Year.getText().toString().trim();
		 number=card_Number.getText().toString().trim();
		 amount=card_Amount.getText().toString().trim();
		 
		 if (name !=null && number !=null && year !=null && month !=null && cvv !=null && amount !=null && name.trim().length()>0 && number.trim().length()>0 && year.trim().length()>0 && month.trim().length()>0 && cvv.trim().length()>0 && amount.trim().length()>0) {
			 
			 // The card request uses the same URL type as the voucher request; recharge_type in
			 // the parameters tells them apart.
			 strUrlType="type=driver_recharge_api";
				apiType=2;
				
				
				buildUrl(apiType);
			
		}else {
			
			// Checks run in the order name, number, year, month, cvv, amount, and only the first
			// empty field gets a toast. Year and month share the same expiry message.
			if (name ==null || name.trim().length()==0) {
				alertMsg=getResources().getString(R.string.alert_card_name);
				ShowToast(VoucherAct.this, alertMsg);
			} else if (number ==null || number.trim().length()==0) {
				alertMsg=getResources().getString(R.string.alert_card_number);
				ShowToast(VoucherAct.this, alertMsg);
			} else if (year ==null || year.trim().length()==0) {
				alertMsg=getResources().getString(R.string.alert_expire);
				ShowToast(VoucherAct.this, alertMsg);
			} else if (month ==null || month.trim().length()==0) {
				alertMsg=getResources().getString(R.string.alert_expire);
				ShowToast(VoucherAct.this, alertMsg);
			} else if (cvv ==null || cvv.trim().length()==0) {
				alertMsg=getResources().getString(R.string.alert_cvv);
				ShowToast(VoucherAct.this, alertMsg);
			}else if (amount ==null || amount.trim().length()==0) {
				alertMsg=getResources().getString(R.string.alert_card_amount);
				ShowToast(VoucherAct.this, alertMsg);
			}else {
				alertMsg=getResources().getString(R.string.alert_details);
				ShowToast(VoucherAct.this, alertMsg);
			}
		}
	}
	
	/**
	 * Both branches send the same ten keys. A voucher request fills the card keys with a single
	 * space (expyear empty), and a card request sends an empty recharge_code. Any other apiType
	 * sends an empty list.
	 */
	private void buildUrl(int apiType) {
		
		List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		if (apiType==1) {
			nameValuePairs.add(new BasicNameValuePair("lang", SessionSave.getSession("Lang", VoucherAct.this)));
			nameValuePairs.add(new BasicNameValuePair("recharge_code", v_Code));
			nameValuePairs.add(new BasicNameValuePair("driver_id", SessionSave.getSession("Id", getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("recharge_type", "1"));
			nameValuePairs.add(new BasicNameValuePair("creditcard_no", " "));
			nameValuePairs.add(new BasicNameValuePair("name_on_card", " "));
			nameValuePairs.add(new BasicNameValuePair("amount", " "));
			nameValuePairs.add(new BasicNameValuePair("creditcard_cvv", " "));
			nameValuePairs.add(new BasicNameValuePair("expmonth", " "));
			nameValuePairs.add(new BasicNameValuePair("expyear", ""));
			
			
		} else if(apiType==2) {
			nameValuePairs.add(new BasicNameValuePair("lang", SessionSave.getSession("Lang", VoucherAct.this)));
			nameValuePairs.add(new BasicNameValuePair("recharge_code", ""));
			nameValuePairs.add(new BasicNameValuePair("driver_id", SessionSave.getSession("Id", getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("recharge_type", "2"));
			nameValuePairs.add(new BasicNameValuePair("creditcard_no", number));
			nameValuePairs.add(new BasicNameValuePair("name_on_card", name));
			nameValuePairs.add(new BasicNameValuePair("amount", amount));
			nameValuePairs.add(new BasicNameValuePair("creditcard_cvv", cvv));
			nameValuePairs.add(new BasicNameValuePair("expmonth", month));
			nameValuePairs.add(new BasicNameValuePair("expyear", year));
			
		}
		
		// Creating the object immediately starts the POST to the URL held in strUrlType.
		getData=new GetDataFromServer(strUrlType, apiType, nameValuePairs);
		
	}
	
	private void getVoucherData() {
		
		// A code made only of whitespace counts as empty and is rejected before anything is sent.
		if (voucher_Code.getText().toString().trim().length()==0) {
			alertMsg=getResources().getString(R.string.alert_voucher_code);
			ShowToast(VoucherAct.this, alertMsg);
		} else {
			v_Code =voucher_Code.getText().toString().trim(); 
			 strUrlType="type=driver_recharge_api";
			apiType=1;

			buildUrl(apiType);

		}
	}
	

	/**
	 * Works as an accordion: opening one section closes the other and sets both arrows, and
	 * closing a section also hides the keyboard. An argument of 0 collapses both sections if
	 * either is open.
	 */
	private void check_LayoutVisibility(int i) {
		/* i=1 ==>credit checking
		 * i=2 ==>voucher checking
		 */
		
		if (i==1) {
			if (card_Layout.getVisibility()==View.GONE) {
				
				card_Layout.setVisibility(View.VISIBLE);
				voucher_Layout.setVisibility(View.GONE);
				card_Arrow.setImageResource(R.drawable.arrow_down);
				voucher_Arrow.setImageResource(R.drawable.arrow_right);
			} else {
				
				card_Layout.setVisibility(View.GONE);
				card_Arrow.setImageResource(R.drawable.arrow_right);
				hideSoftKeyboard(card_Layout);
			}
			
			
		
	} else if(i==2) {
		if (voucher_Layout.getVisibility()==View.GONE) {
			
			voucher_Layout.setVisibility(View.VISIBLE);
			card_Layout.setVisibility(View.GONE);
			voucher_Arrow.setImageResource(R.drawable.arrow_down);
			card_Arrow.setImageResource(R.drawable.arrow_right);
		} else {
			
			voucher_Layout.setVisibility(View.GONE);
			voucher_Arrow.setImageResource(R.drawable.arrow_right);
			hideSoftKeyboard(voucher_Layout);
		}
		
	}else if(i==0) {
		if (voucher_Layout.getVisibility()==View.VISIBLE || card_Layout.getVisibility()==View.VISIBLE) {
			
			voucher_Layout.setVisibility(View.GONE);
			card_Layout.setVisibility(View.GONE);
			voucher_Arrow.setImageResource(R.drawable.arrow_right);
			card_Arrow.setImageResource(R.drawable.arrow_right);
		}
		
	}

	
	}
	protected DatePickerDialog createDialogWithoutDateField() {
		// The dialog opens on today's date.
		Calendar c = Calendar.getInstance();
		DatePickerDialog dpd = new DatePickerDialog(this,mDateSetListener,c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
	    try {
	        // Hide the day spinner through reflection so only month and year can be picked
	        Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
	        for (Field datePickerDialogField : datePickerDialogFields) {
	            if (datePickerDialogField.getName().equals("mDatePicker")) {
	                datePickerDialogField.setAccessible(true);
	                DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
	                // Searches the fields declared on mDatePicker's declared type for mDaySpinner.
	                Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
	                for (Field datePickerField : datePickerFields) {
	                	// Logs every field name it inspects, whether or not it matches.
	                	Log.i("VoucherAct", datePickerField.getName());
	                    if ("mDaySpinner".equals(datePickerField.getName())) {
	                        datePickerField.setAccessible(true);
	                        Object dayPicker = datePickerField.get(datePicker);
	                        ((View) dayPicker).setVisibility(View.GONE);
	                    }
	                }
	            }
	       }

	    }
	    catch(Exception ex){
	    }
	    // If reflection throws, the exception is swallowed and the dialog is returned with the day
	    // spinner still visible.
	    return dpd;
	}
	
	/**
	 * Pads a one-character month with a leading zero, so "3" becomes "03" while "12" is kept as
	 * is.
	 */
	private void setMonth(String i) {
		
		if (i.trim().length()==1) {
			
			card_Month.setText("0"+i);
		} else {
		
		card_Month.setText(i);
		}
	}
	
	/**
	 * 1 clears the card fields and focuses amount, and 2 clears the voucher code and focuses it.
	 * Any other value clears every input without moving focus.
	 */
	private void clearViews(int i) {
		
		if (i==1) {
			card_Amount.setText("");
			card_Name.setText("");
			card_Cvv.setText("");
			card_Number.setText("");
			card_Month.setText("");
			card_Year.setText("");
			card_Amount.requestFocus();
		} else if (i==2) {
			voucher_Code.setText("");
			voucher_Code.requestFocus();
		}else {
			card_Amount.setText("");
			card_Name.setText("");
			card_Cvv.setText("");
			card_Number.setText("");
			card_Month.setText("");
			card_Year.setText("");
			voucher_Code.setText("");
		}
		
		
		
		
	}
	
	
	 private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		      // Get extra data included in the Intent
		    	Bundle message = intent.getExtras();
		    	Log.d("receiver", "Got Bundle message: " + message);
		    	// Bundle.getInt returns 0 for a missing key, so an intent without these extras is
		    	// handled as status 0.
		    	int status=message.getInt("status");
		    	int flag =message.getInt("flag");
		    	// A successful voucher or card recharge resets apiType, clears the inputs and
		    	// opens FlaggerAct. This activity is not finished.
		    	if (status==1) {
		    		
		    		if (flag==1) {
		    			apiType=0;
		    			clearViews(0);
		    			 Intent i = new Intent(VoucherAct.this, FlaggerAct.class);
		 				startActivity(i);
		    		} else if (flag==2) {
		    			apiType=0;
		    			clearViews(0);
		    			 Intent i = new Intent(VoucherAct.this, FlaggerAct.class);
		 				startActivity(i);
		    			
		    		}
		    		
					
					
				} else if (status==2) {
					// Statuses 2 to 6 clear only the voucher code, even when the flag marks a card
					// request.
					if (flag==1) {
						clearViews(2);
						
					} else if (flag==2){
						clearViews(2);
					}
					
		    		
					
				} else if (status==3) {
					if (flag==1) {
						clearViews(2);
					} else if (flag==2){
						clearViews(2);
						
					}
					
				} else if (status==4) {
					
					clearViews(2);
					
				} else if (status==5) {
					clearViews(2);
				} else if (status==6) {
					
					clearViews(2);
				}else if (status==0) {
					
					// Statuses 0, -2 and -9 clear the card fields.
					clearViews(1);
					
				} 
				else if (status==-2) {
					
					clearViews(1);
					
				} 
				else if (status==-9) {
					
					clearViews(1);
					
				} 


		    }
		  };
		  
		  /**
		   * Pairs with the registration in Initialize. Otherwise LocalBroadcastManager would keep
		   * a reference to this destroyed activity's receiver.
		   */
		  @Override
			protected void onDestroy() {
			    // Unregister since the activity is about to be closed.
			    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
			    super.onDestroy();
			  }
	
	

}
