/*
 * Splash screen whose 2000 ms wait and routing run on a background thread, so the main thread is
 * not blocked while it waits.
 */
package com.elvomex.l30band.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l31band.R;

/**
 * Splash screen that waits 2000 ms, then opens the intro pages on the first run, else
 * WelcomehomeActivity, and finishes.
 */
public class WelcomeActivity extends BaseActivity {
	private ImageView welcomeimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		welcomeimg = (ImageView) findViewById(R.id.welcome_img);
		new Thread() {
			@Override
			public void run() {
				try {
					// After the sleep, startActivity and finish are called from this background
					// thread.
					sleep(2000);
					String first_into = L30BandApplication.sp.getString("FIRST_INTO", null);
					// A missing value or anything other than "1" counts as a first run and opens
					// the intro pages.
					if(first_into==null||!first_into.equals("1")){
						startActivity(new Intent(WelcomeActivity.this,NavigationActivity.class));
					}else{
						startActivity(new Intent(WelcomeActivity.this,WelcomehomeActivity.class));
					}
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Returns false without calling super, so the superclass key-up handling, including for back,
	 * is skipped during the splash.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
