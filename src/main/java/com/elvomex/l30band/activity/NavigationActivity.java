/*
 * First-run intro screen. ImageBrowseUtils fills a bare LinearLayout with three image pages, and
 * both its navigation click and the back key open WelcomehomeActivity and finish. onStart stores
 * FIRST_INTO as "1", which WelcomeActivity reads so this screen is skipped on later launches.
 */
package com.elvomex.l30band.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.windwolf.common.view.utils.ImageBrowseUtils;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l31band.R;

public class NavigationActivity extends Activity {
	private ImageBrowseUtils imageBrowseUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		imageBrowseUtils = new ImageBrowseUtils(getApplication(),ll);
		imageBrowseUtils.setNavigationListener(new mOnClickListener());
		imageBrowseUtils.setData("1", new int[]{R.drawable.ic_launcher,R.drawable.ic_launcher,R.drawable.ic_launcher});
		setContentView(ll);
	}
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			startActivity(new Intent(NavigationActivity.this,WelcomehomeActivity.class));
			NavigationActivity.this.finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any non-repeated back press leaves to the welcome-home screen; every key returns false
		// without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			startActivity(new Intent(this,WelcomehomeActivity.class));
			finish();
		}
		return false;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The flag is written on every start, so even leaving the intro early marks it as seen;
		// commit writes synchronously, and its result is not acted on.
		SharedPreferences.Editor edit = L30BandApplication.sp.edit();
		edit.putString("FIRST_INTO", "1");
		if(edit.commit()){
			
		}
	}
}
