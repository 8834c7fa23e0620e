/*
 * Shows the wake-the-display screen with three tappable rows and a back row. Each of the three
 * rows opens the same band search screen without finishing this one, so backing out of the search
 * returns here. The back row just closes the screen.
 */
package com.elvomex.l30band.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l31band.R;

/**
 * 唤醒屏幕
 */
public class TurnOnTheDisplayActivity extends BaseActivity {

	private Button back;
	private RelativeLayout r1;
	private RelativeLayout r2;
	private RelativeLayout r3;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turn_on_the_display);
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		// Each row gets its own listener instance, but all of them share the id switch below.
		r1 = (RelativeLayout) findViewById(R.id.r1);
		r1.setOnClickListener(new mOnClickListener());

		r2 = (RelativeLayout) findViewById(R.id.r2);
		r2.setOnClickListener(new mOnClickListener());

		r3 = (RelativeLayout) findViewById(R.id.r3);
		r3.setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("ZeBracelet²");
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				// r1, r2 and r3 start identical intents with no extras, so the search screen
				// cannot tell which row was chosen.
				case R.id.r1:
					startActivity(new Intent(TurnOnTheDisplayActivity.this, ZefitSearchingActivity.class));
					break;
				case R.id.r2:
					startActivity(new Intent(TurnOnTheDisplayActivity.this, ZefitSearchingActivity.class));
					break;
				case R.id.r3:
					startActivity(new Intent(TurnOnTheDisplayActivity.this, ZefitSearchingActivity.class));
					break;
			}
		}

	}

}
