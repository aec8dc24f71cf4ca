/*
 * Shows the details of one upcoming trip that the launching screen passes in as intent extras.
 * Initialize binds the header and field views, then reads five strings from the extras. It splits
 * the pickup value into a date part and a time part, writes the values into the views, applies the
 * heading and body typefaces, and sets the back control to close the screen.
 */
package com.galvator.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class UpcomingdetailsAct extends MainActivity{
	private TextView CancelBtn, DoneBtn, HeadTitle, passnameTxt, pickuplocTxt, droplocTxt, pickupdateTxt, pickuptimeTxt, noofpassTxt;
	private TextView idpassnameTxt, idpickuplocTxt, iddroplocTxt, idpickupdateTxt, idpickuptimeTxt, idnoofpassTxt;
	private String p_passnameTxt, p_pickuplocTxt, p_droplocTxt, p_pickupdateTxt, p_pickuptimeTxt, p_noofpassTxt;

	@Override
	public int setLayout() {
		return R.layout.upcomingtrip_details;
	}

	@Override
	public void Initialize() {
		Bundle bun = getIntent().getExtras();
		// All binding happens inside this check. If the activity starts without extras, the layout
		// still shows, but no text is filled in and the back control gets no listener.
		if(bun!=null){
			CancelBtn = (TextView)findViewById(R.id.cancelBtn);
			DoneBtn = (TextView)findViewById(R.id.doneBtn);
			HeadTitle = (TextView)findViewById(R.id.signup_title);
			passnameTxt = (TextView)findViewById(R.id.passnameTxt);
			pickuplocTxt = (TextView)findViewById(R.id.pickuplocTxt);
			droplocTxt = (TextView)findViewById(R.id.droplocTxt);
			pickupdateTxt = (TextView)findViewById(R.id.pickupdateTxt);
			pickuptimeTxt = (TextView)findViewById(R.id.pickuptimeTxt);
			noofpassTxt = (TextView)findViewById(R.id.noofpassTxt);

			idpassnameTxt = (TextView)findViewById(R.id.idpassnameTxt);
			idpickuplocTxt = (TextView)findViewById(R.id.idpickuplocTxt);
			iddroplocTxt = (TextView)findViewById(R.id.iddroplocTxt);
			idpickupdateTxt = (TextView)findViewById(R.id.idpickupdateTxt);
			idpickuptimeTxt = (TextView)findViewById(R.id.idpickuptimeTxt);	
			idnoofpassTxt = (TextView)findViewById(R.id.idnoofpassTxt);


			p_passnameTxt = bun.getString("p_name");
			p_pickuplocTxt = bun.getString("p_pickloc");
			p_droplocTxt = bun.getString("p_droploc");
			// The "p_pickuptime" extra carries both the date and the time. The whole value goes
			// into the date field and is split below.
			p_pickupdateTxt = bun.getString("p_pickuptime");
			p_noofpassTxt = bun.getString("p_noofpass");

			// The value must contain at least one space. The first token becomes the date and the
			// second the time, and any further tokens are dropped. For "A B C", the date is "A"
			// and the time is "B".
			String[] parts = p_pickupdateTxt.split(" ");
			String s_date = parts[0];
			String s_time = parts[1];


			// The header layout is shared with other screens, so the done control is hidden and
			// the cancel control is relabelled as back.
			DoneBtn.setVisibility(View.GONE);
			CancelBtn.setText("" +getResources().getString(R.string.back));
			HeadTitle.setText("" +getResources().getString(R.string.upcoming_trip_details));

			passnameTxt.setText(p_passnameTxt);
			pickuplocTxt.setText(p_pickuplocTxt);
			droplocTxt.setText(p_droplocTxt);
			pickupdateTxt.setText(s_date);
			pickuptimeTxt.setText(s_time);	
			noofpassTxt.setText(p_noofpassTxt);

			// Font                                                   
			CancelBtn.setTypeface(fonthead());
			DoneBtn.setTypeface(fonthead());
			HeadTitle.setTypeface(fonthead());		
			passnameTxt.setTypeface(fontnormal());	
			pickuplocTxt.setTypeface(fontnormal());
			droplocTxt.setTypeface(fontnormal());
			pickupdateTxt.setTypeface(fontnormal());
			pickuptimeTxt.setTypeface(fontnormal());					
			noofpassTxt.setTypeface(fontnormal());	


			// The id-prefixed views are only given a typeface here. Their text is whatever the
			// layout defines.
			idpassnameTxt.setTypeface(fontnormal());
			idpickuplocTxt.setTypeface(fontnormal());
			iddroplocTxt.setTypeface(fontnormal());
			idpickupdateTxt.setTypeface(fontnormal());
			idpickuptimeTxt.setTypeface(fontnormal());
			idnoofpassTxt.setTypeface(fontnormal());		



			CancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishing returns to the activity underneath, normally the upcoming trip
					// list that started this screen.
					finish();

				}
			});
		}	
	}
}
