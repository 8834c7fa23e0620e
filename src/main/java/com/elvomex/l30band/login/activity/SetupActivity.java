/*
 * Shows the screen that prepares the band for setup. The back row closes it, and the setup button
 * opens the Bluetooth enabling screen while leaving this one on the back stack, so going back from
 * there returns here.
 */
package com.elvomex.l30band.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l31band.R;

/**
 * 准备系定手环
 */
public class SetupActivity extends BaseActivity {

	private Button set_up_btn;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up);
		set_up_btn = (Button) findViewById(R.id.set_up_btn);
		set_up_btn.setOnClickListener(new mOnClickListener());
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("ZeBracelet²");
	}

	/**
	 * Dispatches by view id, so one class serves both the button and the back row; ids without a
	 * case are ignored.
	 */
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.set_up_btn:
					startActivity(new Intent(SetupActivity.this, EnablebluetoothActivity.class));
					break;
			}
		}

	}
}
