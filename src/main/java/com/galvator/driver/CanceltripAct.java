package com.galvator.driver;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * Tells the driver that the trip was cancelled, or that the office signed them out; OK goes home,
 * or for the sign-out, to the sign-in screen.
 */
public class CanceltripAct extends MainActivity {

	@Override
	public int setLayout() {
		return R.layout.tellfriend_popup;
	}

	@Override
	public void Initialize() {
		((TextView) findViewById(R.id.message)).setText(getIntent().getStringExtra("message"));
		findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the "check" extra "adminlogout" signs the driver out. Any other value, or
				// no extra at all, goes back to the home screen.
				if ("adminlogout".equals(getIntent().getStringExtra("check"))) {
					logout();
				} else {
					startActivity(new Intent(CanceltripAct.this, FlaggerAct.class));
					finish();
				}
			}
		});
	}
}
