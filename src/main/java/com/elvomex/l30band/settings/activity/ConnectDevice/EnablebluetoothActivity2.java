package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvomex.l30band.login.activity.EnablebluetoothActivity;
import com.elvomex.l31band.R;

/**
 * EnablebluetoothActivity of the pairing flow started from the app: next leads on to
 * SettingsPhoneActivity4, passing the extra "flag" on.
 */
public class EnablebluetoothActivity2 extends EnablebluetoothActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EnablebluetoothActivity2.this,
						SettingsPhoneActivity4.class).putExtra("flag",
						getIntent().getStringExtra("flag")));
			}
		});
	}
}
