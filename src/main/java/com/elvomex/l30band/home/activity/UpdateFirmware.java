package com.elvomex.l30band.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l31band.R;

/**
 * Opened after pairing when the band's firmware is older than the server's: says an upgrade is
 * required and offers the download page.
 */
public class UpdateFirmware extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_firmware);
		((TextView) findViewById(R.id.title_text)).setText("ZeBracelet\u00B2");
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		findViewById(R.id.download_btn).setOnClickListener(new mOnClickListener());
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.download_btn:
				startActivity(new Intent(UpdateFirmware.this, WebViewActivity.class));
				break;
			default:
				break;
			}
		}
	}
}
