/*
 * Shows an account entry screen whose sign-in and register controls open UserLoginAct and
 * UserSignupAct. The current instance is published in the static mAct.
 */
package com.galvator.driver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public class UserAccountAct extends MainActivity {

	private TextView sign_in,register;
	private SplashAct mSplash;

	/**
	 * Static reference to the latest instance of this activity, cleared when it is destroyed.
	 */
	public static Activity mAct;
	

	@Override
	public int setLayout() {
		return R.layout.user_acct_lay;
	}


	@Override
	public void Initialize() {
		mSplash = new SplashAct();

		// Each new instance overwrites the handle, so it always refers to the latest one created.
		mAct=this;

		sign_in = (TextView)findViewById(R.id.signinTxt);
		register = (TextView)findViewById(R.id.registerTxt);


		sign_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(UserAccountAct.this, UserLoginAct.class);
				startActivity(i);

			}
		});

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(UserAccountAct.this, UserSignupAct.class);
				startActivity(i);

			}
		});

	}

	@Override
	protected void onDestroy() {
		// Clear the handle only if no newer instance has taken it over.
		if (mAct == this)
			mAct = null;
		super.onDestroy();
	}

}
