/*
 * Lets a driver add a new expense record, or edit or delete an existing one, with the mode chosen
 * by the "purpose" intent extra. Initialize binds the views, fills the form from the extras and
 * registers listeners. Done validates the amount and, for recurring expenses, the from and to
 * dates. buildUrl then assembles a query string that APIService sends with this activity as the
 * callback, and getResult opens ExpenseDayListAct for the saved type and date on status 1. Date
 * picking shares year, month, day and the recordDate target between the click handler, the dialog
 * hooks and updateDate, while pYear, pMonth and pDay bound the to-date from below.
 */
package com.galvator.driver;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvator.driver.data.CommonData;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.utils.SessionSave;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class RecordAct extends MainActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,APIResult{
	private APIResult apiResponse;
	private Calendar calendar;
	/**
	 * year, month and day (month zero-based, as Calendar uses) hold the last loaded or picked date
	 * and seed the picker. pYear, pMonth and pDay hold the day after the chosen from-date and are
	 * the earliest date the to-date picker accepts.
	 */
	private int year,month,day,pYear,pMonth,pDay;
	static final int DATE_DIALOG_ID = 0;
	private String recurrent;
	private TextView HeadTitle,CancelBtn,DoneBtn,dateEdt,fromdate,todate,createEntries,streetJob,delete;
	private CheckBox recurring;
	private EditText expenseAmt,notesEdt;
	private RadioGroup rdGrp;
	private RadioButton petrolChk,foodChk,rentChk,miscChk;
	private TextView petrolTxt,foodTxt,rentTxt,miscTxt,highphn;
	private LinearLayout newentries_lay,recurentlayout,delbutt_lay;
	/**
	 * expanseDate, fromDate and toDate hold the yyyy-MM-dd strings sent to the server; an empty
	 * fromDate or toDate means that end of the period is not picked yet.
	 */
	private String url,expanseDate="", expanseType="",fromDate="",toDate="",
			expense_id="",expense_date ="",expense_type_id="",expense_amount="",notes="";
	private final String actualdate = "";
	/**
	 * Raw period dates from the intent extras, read only when an edited record is recurring.
	 */
	private String fromdateS = "", todateS = "";
	/**
	 * Which date the open picker sets: "from", "to" or "expdate". updateDate and the picker's
	 * range check branch on it.
	 */
	private String recordDate = "";
	private Dialog mDialog;
	private View line_belowperiod;
	private RelativeLayout recurentlayoutdate;
	private SimpleDateFormat displayformat,apiformat ;
	/**
	 * "add" or "edit", copied from the intent. Any other purpose leaves it empty, and buildUrl
	 * then sends nothing.
	 */
	private String puspose= "";
	
	/**
	 * Copies the picked date into the shared fields before updateDate routes it by recordDate.
	 */
	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			updateDate();
		}
	};
	
	@Override
	public int setLayout() {
		return R.layout.recordact_lay;
	}

	@Override
	public void Initialize() {
		calendar = Calendar.getInstance();
		apiResponse = this;
		streetJob=(TextView)findViewById(R.id.txt_streetRide);
		recurring=(CheckBox)findViewById(R.id.on_off);
		CancelBtn=(TextView)findViewById(R.id.cancelBtn);
		DoneBtn=(TextView)findViewById(R.id.doneBtn);
		delete=(Button)findViewById(R.id.but_delete);
		
		
		HeadTitle=(TextView)findViewById(R.id.signup_title);
		
		 petrolTxt=(TextView)findViewById(R.id.petrolTxt);
		 foodTxt=(TextView)findViewById(R.id.foodTxt);
		 rentTxt=(TextView)findViewById(R.id.rentTxt);
		 miscTxt=(TextView)findViewById(R.id.miscTxt);
		 
		 createEntries=(TextView)findViewById(R.id.txt_create_entries);
		 
		 
		 rdGrp=(RadioGroup)findViewById(R.id.radioGroup1);
		 petrolChk=(RadioButton)findViewById(R.id.petrolChk);
		 foodChk=(RadioButton)findViewById(R.id.foodChk);
		 rentChk=(RadioButton)findViewById(R.id.rentChk);
		 miscChk=(RadioButton)findViewById(R.id.miscChk);
		 newentries_lay=(LinearLayout)findViewById(R.id.newentries_lay);
		 delbutt_lay=(LinearLayout)findViewById(R.id.delbutt_lay);
		 todate=(TextView)findViewById(R.id.todate);
		 fromdate=(TextView)findViewById(R.id.fromdate);
		 dateEdt=(TextView)findViewById(R.id.dateEdt);
		 notesEdt=(EditText)findViewById(R.id.notesEdt);
		 expenseAmt=(EditText)findViewById(R.id.exp_amt);
		 highphn=(TextView)findViewById(R.id.datehighpn);
		 recurentlayout=(LinearLayout)findViewById(R.id.linearLayout);
		 recurentlayoutdate=(RelativeLayout)findViewById(R.id.layoutrec);
		 line_belowperiod=(View)findViewById(R.id.period_line);
		 
		 // Listeners go on before the mode branch below, so a change of the recurring checkbox in
		 // settingValuesToEdit already reaches recurringState through onCheckedChanged.
		 setonclickListener();
		 setoncheckedchangeListener();
		 recurringState();
		 expanseType();
		 setCurrentDateOnView();
		 
		 apiformat=new SimpleDateFormat("yyyy-MM-dd");
		 // The expense date defaults to today. In edit mode the record's expense_date replaces it
		 // in settingValuesToEdit.
		 expanseDate = apiformat.format(calendar.getTime());
		 displayformat=new SimpleDateFormat("dd MMM yy");
		 dateEdt.setText(""+displayformat.format(calendar.getTime()));
		 
		 DoneBtn.setText(""+getResources().getString(R.string.save));
		 
		if (getIntent().getExtras().getString("purpose").equals("add")) {
			//add
			puspose = "add";
			 HeadTitle.setText(""+getResources().getString(R.string.heading_new_record));
			 createEntries.setVisibility(View.VISIBLE);
			 delete.setVisibility(View.GONE);
			 
			 expanseType = getIntent().getExtras().getString("exp_for");
			 // In add mode the type comes from the "exp_for" extra: "2" checks food, "3" rent, "4"
			 // misc, and any other value petrol. Checking a button here does not run expanseType,
			 // because the group listener is attached only at the end of Initialize, so
			 // expanseType keeps the raw extra until the user picks another type.
			 if (expanseType.equals("2")) {
	                foodChk.setChecked(true);
	            } else if (expanseType.equals("3")) {
	                rentChk.setChecked(true);
	            } else if (expanseType.equals("4")) {
	                miscChk.setChecked(true);
	            } else {
	                petrolChk.setChecked(true);
	            }
			 
		} else if (getIntent().getExtras().getString("purpose").equals("edit")) {
			//edit
			puspose = "edit";
			HeadTitle.setText(""+getResources().getString(R.string.heading_edit_record));
			expense_id = getIntent().getExtras().getString("expense_id").toString();
            expense_date = getIntent().getExtras().getString("expense_date").toString();
            expense_type_id = getIntent().getExtras().getString("expense_type_id").toString();
            expense_amount = getIntent().getExtras().getString("expense_amount").toString();
            recurrent = getIntent().getExtras().getString("recurrent").toString();
            notes = getIntent().getExtras().getString("notes").toString();

            // Period dates are read only for recurring records; for others fromdateS and todateS
            // stay empty.
            if (recurrent.equals("1")) {
                fromdateS = getIntent().getExtras().getString("fromdate").toString();
                todateS = getIntent().getExtras().getString("todate").toString();
            }
            
            createEntries.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            // settingValuesToEdit checks the matching type button first, so the expanseType call
            // after it can map that button to its CommonData code.
            settingValuesToEdit();
            expanseType();
			 
		}
		 
		 // Registered last, so the programmatic checks above don't reach it; from here on every
		 // type change recomputes expanseType.
		 rdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					expanseType();
				}
			});
	}
	private void setonclickListener() {
		petrolTxt.setOnClickListener(this);
		foodTxt.setOnClickListener(this);
		rentTxt.setOnClickListener(this);
		miscTxt.setOnClickListener(this);
		DoneBtn.setOnClickListener(this);
		CancelBtn.setOnClickListener(this);
				
		dateEdt.setOnClickListener(this);
		fromdate.setOnClickListener(this);
		todate.setOnClickListener(this);
		delete.setOnClickListener(this);
		streetJob.setOnClickListener(this);
	}
	private void setoncheckedchangeListener(){
		petrolChk.setOnCheckedChangeListener(this);
		foodChk.setOnCheckedChangeListener(this);
		rentChk.setOnCheckedChangeListener(this);
		miscChk.setOnCheckedChangeListener(this);
		recurring.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_streetRide:
			startActivity(new Intent(this, StreetRideAct.class));
			break;
		case R.id.fromdate:
			// Each date field sets recordDate before showing the shared dialog, so
			// onPrepareDialog, the range check and updateDate know which value is being picked.
			recordDate = "from";
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.todate:
			recordDate = "to";
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.dateEdt:
			// The expense date can't be changed here: the click only records the target and shows
			// a message, without opening the picker.
			recordDate = "expdate";
			ShowToast(getApplicationContext(), ""+getResources().getString(R.string.exp_date_change));
			break;
		case R.id.but_delete:
			// This only asks for confirmation; the delete request goes out when the dialog's OK
			// button creates a deleteRecord.
			Acceptdialog();
			break;
		
		case R.id.cancelBtn:
			finish();
			break;	
		case R.id.doneBtn:
			// The amount must be non-empty and greater than zero; text that is no number, such as
			// ".", counts as no amount.
			float amount = 0;
			try {
				amount = Float.valueOf(expenseAmt.getText().toString());
			} catch (NumberFormatException e) {
			}
			if(!expenseAmt.getText().toString().equals("")
					&& !(amount <= 0))
			{
				
				if (recurring.isChecked()) {
					// A recurring expense needs both ends of its period. recurringState clears
					// both on uncheck, and picking a new from-date clears toDate, so each must be
					// picked again in those cases.
					if (!fromDate.equals("") && !toDate.equals(""))
					{
						
						boolean validTodate = false;
						apiformat=new SimpleDateFormat("yyyy-MM-dd");
						try {
							// Both strings use yyyy-MM-dd, so parsing with the same pattern
							// compares whole days. before is strict, so a to-date equal to the
							// from-date passes, while a to-date one day before the from-date shows
							// the validation message and sends nothing.
							if(apiformat.parse(toDate).before(apiformat.parse(fromDate)))
							{
								ShowToast(getApplicationContext(), ""+getResources().getString(R.string.exp_date_validation));
							}else
							{
								validTodate = true;
							}
							if (validTodate == true) {
								buildUrl();
							}
						}catch (ParseException e){
							e.printStackTrace();
						}
						
					}else
					{
						ShowToast(getApplicationContext(), ""+getResources().getString(R.string.ent_from_to));
					}
					
				}else{
					buildUrl();
				}
				
		}else
			{
				ShowToast(getApplicationContext(), ""+getResources().getString(R.string.ent_exp_record));
			}
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Only the recurring checkbox matters here; the type buttons also call this method, but
		// type changes are handled by the radio group listener.
		case R.id.on_off:
			recurringState();
			break;
		default:
			break;
		}
	}
	public void recurringState() {
		// Checking resets the period labels to their placeholder text. Unchecking also empties
		// fromDate and toDate, so a later save sends recurring=0 with empty dates and validation
		// ignores old picks.
		if (recurring.isChecked()) {
			todate.setVisibility(View.VISIBLE);
			fromdate.setVisibility(View.VISIBLE);
			highphn.setVisibility(View.VISIBLE);
			fromdate.setText("From Date");
			highphn.setText("-");
			todate.setText("To Date");
			
			line_belowperiod.setVisibility(View.VISIBLE);
			recurentlayout.setVisibility(View.VISIBLE);
		}else{
			todate.setVisibility(View.GONE);
			fromdate.setVisibility(View.GONE);
			highphn.setVisibility(View.GONE);
			fromDate="";
			toDate="";
			line_belowperiod.setVisibility(View.GONE);
			recurentlayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps the checked type button to its CommonData code; if no button is checked, expanseType
	 * keeps its previous value.
	 */
	public void expanseType() {
		if (petrolChk.isChecked()) {
			expanseType = CommonData.petrol ;
		}else if(foodChk.isChecked()) {
			expanseType = CommonData.food ;
		}else if(rentChk.isChecked()) {
			expanseType = CommonData.rent ;
		}else if(miscChk.isChecked()) {
			expanseType = CommonData.misc ;
		}
	}
	
	/**
	 * Builds the query string for APIService. The notes are free text, so they are URL-encoded;
	 * the other values are numbers, codes and dates.
	 */
	private void buildUrl() {
		String encodedNotes;
		try {
			encodedNotes = URLEncoder.encode(notesEdt.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// Add uses expanseDate, which stays at today's date because the expense date can't be
		// picked. The recurring variant adds the picked period, and the other sends empty fromdate
		// and todate.
		if (puspose.equals("add")) {
			Log.i("adding", "adding");
			if (recurring.isChecked()) {
				url = "type=add_expense&expense_driver_id="+ SessionSave.getSession("Id", getApplicationContext())+
						"&expense_amount="+ expenseAmt.getText().toString()+
						"&expense_type_id="+ expanseType+
						"&expense_date="+ expanseDate+
						"&notes="+ encodedNotes+
						"&recurring=1&fromdate="+fromDate+"&todate="+toDate;
			}else{
				url = "type=add_expense&expense_driver_id="+ SessionSave.getSession("Id", getApplicationContext())+
						"&expense_amount="+ expenseAmt.getText().toString()+
						"&expense_type_id="+ expanseType+
						"&expense_date="+ expanseDate+
						"&notes="+ encodedNotes+
						"&recurring=0&fromdate=&todate=";
			}
			apiRequest();
		} else if (puspose.equals("edit")) {
			if (recurring.isChecked()) {
				// The recurring edit sends the record's own expense_date; expanseDate holds the
				// same value here, since settingValuesToEdit copies expense_date into it.
				url = "type=edit_expense&expense_id="+expense_id+
						"&expense_driver_id="+ SessionSave.getSession("Id", getApplicationContext())+
						"&expense_amount="+ expenseAmt.getText().toString()+
						"&expense_type_id="+ expanseType+
						"&expense_date="+ expense_date+
						"&notes="+ encodedNotes+
						"&recurring=1&fromdate="+fromDate+"&todate="+toDate;
				apiRequest();
			}else{
				url = "type=edit_expense&expense_id="+expense_id+
						"&expense_driver_id="+ SessionSave.getSession("Id", getApplicationContext())+
						"&expense_amount="+ expenseAmt.getText().toString()+
						"&expense_type_id="+ expanseType+
						"&expense_date="+ expanseDate+
						"&notes="+ encodedNotes+
						"&recurring=0&fromdate=&todate=";
				apiRequest();
			}
		}
	}
	private void apiRequest() {
		// The outcome comes back through getResult of apiResponse, which Initialize set to this
		// activity.
		new APIService(this, apiResponse, null, true).execute(url);
	}
	@Override
	public void getResult(boolean isSuccess, String result) {
		// isSuccess false is shown as a connection problem. On status 1 the saved type and date go
		// to ExpenseDayListAct and this screen closes; any other status shows the server's message
		// and keeps the form. A response that can't be parsed, or lacks status or message, ends in
		// the empty catch with nothing shown.
		if (isSuccess) {
			try {
				JSONObject object=new JSONObject(result);
				if (object.getInt("status") == 1){
					ShowToast(this, ""+object.getString("message"));
					Intent intent = new Intent(this,ExpenseDayListAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("exp_type", expanseType);
					bundle.putString("exp_date", expanseDate);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else{
					ShowToast(this, ""+object.getString("message"));
				}	
			} catch (Exception e) {}
		} else {
			ShowToast(getApplicationContext(), ""+getResources().getString(R.string.check_internet));
		}

	}
	
	
public void setCurrentDateOnView() {
		
		// Seeds the picker fields from calendar; month is zero-based, so March gives 2.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

	}
@Override
protected Dialog onCreateDialog(int id) {
	// With the showDialog API the framework calls this once per id and reuses the dialog, so one
	// DatePickerDialog serves the from, to and expense pickers.
	Dialog dialog = null;
	switch(id) {
	case DATE_DIALOG_ID:
		dialog = customDatePicker();
		break;
	}
	return dialog;
}
@Override
protected void onPrepareDialog(int id, Dialog dialog) {
	// Runs before every show of the reused dialog, unlike onCreateDialog.
	switch(id) {
	case DATE_DIALOG_ID:
		// After a from-date pick, year, month and day hold that date, so the to-date picker opens
		// one day later.
		if (recordDate.equalsIgnoreCase("to")) {
			((DatePickerDialog) dialog).updateDate(year, month, day+1);
		}
		break;
	}
}
@Override
protected void onResume() {
	super.onResume();
}
private DatePickerDialog customDatePicker() {
	DatePickerDialog dpd = new DatePickerDialog(this, datePickerListener, year, month,day) {
		Calendar cal = Calendar.getInstance();
		// Snaps the picker back when the chosen date falls outside the allowed range
		@Override
		public void onDateChanged(DatePicker view, int Year,int monthOfYear, int dayOfMonth) {
				// For "to", any date before pYear, pMonth, pDay snaps back to it: a from-date of
				// day 10 in month 2 gives pDay 11, so picking day 5 of month 2 in the same year
				// jumps to day 11. For "from" and "expdate", any date after year, month, day snaps
				// back; those fields start at today, or at the record's date when a non-recurring
				// record is edited, and then follow each pick.
				if (recordDate.equals("to")) {
					if (pYear > Year ||
							(pMonth > monthOfYear && pYear == Year) ||
							(pDay > dayOfMonth && pYear == Year && pMonth == monthOfYear)) {
						view.updateDate(pYear, pMonth, pDay);
					}
				}
				if(recordDate.equals("expdate")) {
					if (year < Year || (month < monthOfYear && year == Year) ||
							(day < dayOfMonth && year == Year && month == monthOfYear)) {
						view.updateDate(year,month,day);
					}
				}
				if (recordDate.equals("from")) {
					if (year < Year || (month < monthOfYear && year == Year) ||
							(day < dayOfMonth && year == Year && month == monthOfYear)) {
						view.updateDate(year,month,day);
					}
				}
		}
	};
	return dpd;
}
private void settingValuesToEdit() {
	 // Fills the form from the record's extras; a type id matching no CommonData code leaves the
	 // type buttons as they were.
	 expenseAmt.setText(""+expense_amount);
	if (expense_type_id.equals(CommonData.petrol)) {
		petrolChk.setChecked(true);
	} else if (expense_type_id.equals(CommonData.food)) {
		foodChk.setChecked(true);
	} else if (expense_type_id.equals(CommonData.rent)) {
		rentChk.setChecked(true);
	} else if (expense_type_id.equals(CommonData.misc)) {
		miscChk.setChecked(true);
	}

	// recurringState runs before the period dates are assigned because it resets the labels and,
	// when unchecked, empties fromDate and toDate.
	if (recurrent.equals("1")) {
		recurring.setChecked(true);
		recurringState();
		try {
			SimpleDateFormat apiformat1 = new SimpleDateFormat("yyyy-MM-dd");
			expanseDate = expense_date;
			fromDate = fromdateS;
		    toDate = todateS;
		    // The strings are stored before parsing, so a date that fails to parse is only logged
		    // and its label keeps the placeholder.
		    Date d1 = apiformat1.parse(fromDate);
		    Date d2 = apiformat1.parse(toDate);
		    SimpleDateFormat dspformat2=new SimpleDateFormat("dd MMM yy");
		    fromdate.setText(""+dspformat2.format(d1));
		    todate.setText(""+dspformat2.format(d2));
		    Log.d("from "+dspformat2.format(d1),"to "+dspformat2.format(d2));
			}
			catch(Exception ex){
				Log.d("Date exception", ""+ex.toString());
			}
	}else {
		recurring.setChecked(false);
		recurringState();
	    try {
			SimpleDateFormat apiformat1=new SimpleDateFormat("yyyy-MM-dd");
			expanseDate = expense_date;
		    // For a one-off record the shared calendar and the picker fields move to the record's
		    // date, which also becomes the upper bound of the from-date picker.
		    Date d1 = apiformat1.parse(expense_date);
		    calendar.setTime(d1);
		    setCurrentDateOnView();
		    SimpleDateFormat dspformat2=new SimpleDateFormat("dd MMM yy");
		    dateEdt.setText(""+dspformat2.format(d1));
			}
			catch(Exception ex){
				Log.d("Date exception", ""+ex.toString());
			}
	}
	notesEdt.setText(""+notes.toString());
}	
protected void updateDate() {
	// calendar is moved to the pick so both formats render it: the label shows dd MMM yy and the
	// stored value uses yyyy-MM-dd.
	calendar.set(year, month, day);
	if (recordDate.equals("from")) {
		// The day after the from-date becomes the earliest to-date, and the to-date is cleared so
		// a period set earlier must be picked again against the new start.
		pYear = year;
		pMonth = month;
		pDay = day+1;
		fromDate = "";
		fromdate.setText(""+displayformat.format(calendar.getTime()));
		fromDate = apiformat.format(calendar.getTime());
		
		
		todate.setText("To Date");
		toDate = "";
	}
	else if(recordDate.equals("to"))
	{
		toDate = "";
		todate.setText(""+displayformat.format(calendar.getTime()));
		toDate = apiformat.format(calendar.getTime());
	}
	showDialog(DATE_DIALOG_ID);
}
private void Acceptdialog() {
    View view = View.inflate(this, R.layout.confirm_popup, null);
    // The dialog can't be closed with back or an outside tap; only its OK or cancel button closes
    // it.
    mDialog = new Dialog(this, R.style.NewDialog);
    mDialog.setContentView(view);
    mDialog.setCancelable(false);
    mDialog.show();

    TextView message = (TextView) mDialog
            .findViewById(R.id.message);
    TextView timetoleave = (TextView) mDialog
            .findViewById(R.id.timetoleave);
    timetoleave.setVisibility(View.VISIBLE);
    Button b_conform = (Button) mDialog.findViewById(R.id.okbtn);
    Button b_cancel = (Button) mDialog.findViewById(R.id.cancelbtn);

    message.setText(""+getResources().getString(R.string.delete_exp));
    timetoleave.setText(""+getResources().getString(R.string.delete_alert));

    b_conform.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Creating the object sends the delete request; the dialog stays open until the
            // response arrives.
            new deleteRecord();

        }
    });
    b_cancel.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
    });


}

/**
 * The constructor itself sends the delete request for expense_id, so creating an instance is the
 * action. Success closes the confirm dialog and then the whole activity.
 */
public class deleteRecord implements APIResult{
	private final APIResult apiResponse;
	public deleteRecord() {
		this.apiResponse = this ;
		url = "type=delete_expense&expense_id="+expense_id;
        new APIService(RecordAct.this, apiResponse, null, true).execute(url);
		
	}
	@Override
	public void getResult(boolean isSuccess, String result) {
		// On status 1 the confirm dialog is dismissed before finish. On any other status or a
		// failed request it stays open, so the user can press OK again or cancel.
		if(isSuccess){
			try {
				JSONObject object=new JSONObject(result);
				if(object.getInt("status") == 1){
					ShowToast(RecordAct.this, ""+object.getString("message"));
					 mDialog.dismiss();
					 finish();
				}else{
					ShowToast(RecordAct.this, ""+object.getString("message"));
				}
			
			} catch (Exception e) {}
		}else{
			ShowToast(getApplicationContext(), ""+getResources().getString(R.string.check_internet));
		}

	}	
}

}
