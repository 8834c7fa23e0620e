/*
 * Shows the set-up screen under the title ZeBracelet². The set-up button opens
 * EnablebluetoothActivity2, and back closes this screen. The string extra "flag" this screen was
 * started with is passed on unchanged, or as null if it was absent, so it reaches the next steps
 * of pairing.
 */
package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l31band.R;

public class SetUpZeActivity1 extends Activity {

	private TextView title_text;
	private Button set_up_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up);
		set_up_btn = (Button) findViewById(R.id.set_up_btn);
		set_up_btn.setOnClickListener(new mOnClickListener());
		set_up_btn.setText("SET  UP  " + "ZeBracelet²");
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("ZeBracelet²");
	}

	/**
	 * A single listener class serves both views. Each view gets its own instance, and the click is
	 * told apart by the view's id.
	 */
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.set_up_btn:
				startActivity(new Intent(SetUpZeActivity1.this,
						EnablebluetoothActivity2.class).putExtra("flag",
						getIntent().getStringExtra("flag")));
				break;
			}
		}
	}

}
