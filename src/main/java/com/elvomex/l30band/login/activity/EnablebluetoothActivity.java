/*
 * Shows the Bluetooth-enable step with a fixed title; the back control closes the screen and the
 * next button opens PressZeWatchActivity.
 */
package com.elvomex.l30band.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l31band.R;

public class EnablebluetoothActivity extends BaseActivity {
	private Button next_btn;
	private TextView title_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enable_bluetooth);
		next_btn=(Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new mOnClickListener());
		// Both clickable views share one listener class; onClick tells them apart by view id, and
		// any other id falls through to the empty default.
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("ZeBracelet\u00B2");
	}
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.next_btn:
				startActivity(new Intent(EnablebluetoothActivity.this,PressZeWatchActivity.class));
				break;
			default:
				break;
			}
		}
	}
}
