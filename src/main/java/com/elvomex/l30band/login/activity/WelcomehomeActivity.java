/*
 * Opens the login screen or the sign-up screen, depending on which of the two buttons is tapped;
 * each button gets its own listener instance, and the instances share one switch on the clicked
 * view's id.
 */
package com.elvomex.l30band.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l31band.R;

/**
 * Home for a logged-out user: log in or sign up.
 */
public class WelcomehomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_home);
		// The listener holds no state, so a separate instance per button behaves the same as one
		// shared instance.
		findViewById(R.id.login_btn).setOnClickListener(new mOnClickListener());
		findViewById(R.id.sign_up_btn).setOnClickListener(new mOnClickListener());
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn:
				// This screen is not finished here, so it stays beneath the opened screen.
				startActivity(new Intent(WelcomehomeActivity.this, LoginAcitivity.class));
				break;
			case R.id.sign_up_btn:
				startActivity(new Intent(WelcomehomeActivity.this, SignupAcitivity.class));
				break;
			default:
				break;
			}
		}
	}
}
