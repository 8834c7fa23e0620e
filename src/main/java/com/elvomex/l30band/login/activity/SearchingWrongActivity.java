/*
 * Shows the setup-failed screen, whose back and setup buttons both just close it. On creation it
 * compares the firmware version saved for the bound band with the latest server version, both read
 * from the application's shared preferences, and opens UpdateFirmware when an upgrade is due.
 */
package com.elvomex.l30band.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.home.activity.UpdateFirmware;
import com.elvomex.l31band.R;

public class SearchingWrongActivity extends BaseActivity {

	private String TAG = getClass().getName();
	private TextView title_text;
	private Button back;
	private Button set_up_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_failed);
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		set_up_btn = (Button) findViewById(R.id.set_up_btn);
		set_up_btn.setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("ZeBracelet²");
		check();
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.set_up_btn:
				getIntent().getStringExtra("flag");
				finish();
				break;
			}
		}
	}

	private void check() {
		// -1 marks a version that is missing or could not be parsed; the check below starts no
		// upgrade while either value is -1.
		double sver = -1;
		double bver = -1;
		String bind_version = L30BandApplication.getInstance().sp.getString(
				"bind.version", "");
		String server_version = L30BandApplication.getInstance().sp.getString(
				"server.firmware.version", "");

		// Both parses share one try block, so an unparsable server version also skips parsing the
		// bound version, leaving both at -1.
		try {
			if (!"".equals(server_version)) {
				sver = Double.parseDouble(server_version);
			}
			if (!"".equals(bind_version)) {
				bver = Double.parseDouble(bind_version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "--服务器固件最新版本为:" + server_version);
		Log.e(TAG, "----------------------bver:" + bver);

		// Bound versions 0.5, 0.6 and 0.9 are upgraded even when they are not older than the
		// server version. For example, bver 0.9 with sver 0.8 still opens UpdateFirmware, while
		// bver 1.2 with sver 1.2 does not.
		boolean alwaysUpgrade = bver == 0.5 || bver == 0.6 || bver == 0.9;
		if ((bver < sver || alwaysUpgrade) && sver != -1 && bver != -1) {
			Log.e(TAG, "***********************版本小于" + sver);
			Intent in = new Intent(SearchingWrongActivity.this,
					UpdateFirmware.class);
			startActivity(in);
		}
	}

}
