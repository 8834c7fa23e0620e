package com.elvomex.l30band.home.activity;

import android.os.Bundle;

import com.elvomex.l30band.exchange.Common;
import com.elvomex.l30band.login.activity.PolicyActivity;

/**
 * The firmware page: the page screen showing the server's firmware info (Common.FIRMWARE_URL).
 */
public class WebViewActivity extends PolicyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", Common.FIRMWARE_URL);
		super.onCreate(savedInstanceState);
	}
}
