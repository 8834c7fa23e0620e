/*
 * Lets a user request a password reset by email. The button first checks that the address is
 * present and well-formed, then posts it to the forgot-password endpoint through the shared
 * exchangeBase. The response comes back through two callbacks: onParseDataRun turns the raw body
 * into a map with MoreJsonPase, and onAfterUIRun reads that map's "result" code to show a toast
 * and close the screen on success.
 */
package com.elvomex.l30band.login.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l31band.R;

import java.util.HashMap;

public class ForgotYourPasswordActivity extends BaseActivity {

	private Button reset_password_btn;
	private TextView title_text;
	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_your_password);

		reset_password_btn = (Button) findViewById(R.id.reset_password_btn);
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		email = (EditText) findViewById(R.id.email);
		title_text.setText(getResources().getString(R.string.ZeWatch));

		reset_password_btn.setOnClickListener(new mOnClickListener());
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.reset_password_btn:
				// Checks run in order and stop at the first failure, so an empty field shows only
				// the input-mailbox toast and never the format one.
				if (GeneralUtils.isNull(email.getText().toString())) {
					ToastUtils.showTextToast(ForgotYourPasswordActivity.this, getResources().getString(R.string.InputMailbox));
					return;
				} else if (!GeneralUtils.isEmail(email.getText().toString())) {
					ToastUtils.showTextToast(ForgotYourPasswordActivity.this, getResources().getString(R.string.WrongMailFormat));
					return;
				} else {
					forgetPasswdData();
				}
				break;
			default:
				break;
			}
		}
	}

	private void forgetPasswdData() {
		ExchangeBean loginBean = new ExchangeBean();
		String url = "https://app.wearable.example/sport/api/forgot_passwd?";
		String postContent = "email=" + Uri.encode(email.getText().toString());
		loginBean.setUrl(url);
		loginBean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, loginBean);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("--------------------" + result.getCallBackContent());
		Logger.msg("--------------------" + result.getCallBackContent());
		// A null body is left unparsed, and onAfterUIRun then reports the server as busy instead
		// of reading the map.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.forgetPasswdData(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result.getCallBackContent() == null) {
			ToastUtils.showTextToast(getApplicationContext(), getResources().getString(R.string.ServerBusy));
		} else {
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
			// Result "0" means success and closes the screen; "4001" gets no toast at all; any
			// other code shows the generic failure toast.
			if (map.get("result").equals("0")) {
				ToastUtils.showTextToast(ForgotYourPasswordActivity.this, getString(R.string.Successfully));
				finish();
			} else if (!map.get("result").equals("4001")) {
				ToastUtils.showTextToast(ForgotYourPasswordActivity.this, getString(R.string.Failed));
			}
		}
	}
}
