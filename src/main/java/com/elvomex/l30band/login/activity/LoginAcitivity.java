/*
 * Signs a user in, then loads what the app needs before leaving, as a chain of four requests:
 * login, access token, goal targets and firmware info. Each request method sends through the
 * shared exchangeBase and records its kind in SEND_TYPE. Both response callbacks branch on that
 * field to pick the parser and the next step. A successful login fills the application-wide user
 * and device objects and saves credentials to shared preferences, and the last step chooses
 * between device setup and MainActivity. The progress dialog opened at login stays up across the
 * chain and is dismissed on every path that ends it.
 */
package com.elvomex.l30band.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.NetWorkUtils;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.Md5PwdEncoder;
import com.elvomex.l31band.R;

import java.util.HashMap;

import org.json.JSONException;

public class LoginAcitivity extends BaseActivity {

	private String TAG = this.getClass().getName();
	private EditText email_edit;
	private EditText password;
	private Button forgot_btn;
	private Button login_btn;
	private TextView title_text;
	/**
	 * Holds which of the four request kinds below was sent last; the callbacks read it to know
	 * which response they are handling.
	 */
	private int SEND_TYPE;
	private int LOGIN = 1;
	private int ACCESS_TOKEN = 2;
	private int GET_TARGER = 3;
	private int GET_FIRMWARE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_in);
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		login_btn = (Button) findViewById(R.id.login_btn);
		forgot_btn = (Button) findViewById(R.id.forgot_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		email_edit = (EditText) findViewById(R.id.email_edit);
		password = (EditText) findViewById(R.id.password);
		title_text.setText(getResources().getString(R.string.ZeWatch));
		forgot_btn.setOnClickListener(new mOnClickListener());
		login_btn.setOnClickListener(new mOnClickListener());
		
		// Prefills the form with the credentials saved by the last successful login, or with empty
		// text when none are stored.
		String user_name = L30BandApplication.getInstance().sp.getString("user_name", "");
		String pawd = L30BandApplication.getInstance().sp.getString("password", "");
		if (user_name != null) {
			email_edit.setText(user_name);
			password.setText(pawd);
		}
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.forgot_btn:
				startActivity(new Intent(LoginAcitivity.this, ForgotYourPasswordActivity.class));
				break;
			case R.id.login_btn:
				// The network check comes first, then the fields are tested in order: empty email,
				// empty password, email format; only the first failing check shows a toast.
				if (NetWorkUtils.isNetworkConnected(LoginAcitivity.this)) {
					if (GeneralUtils.isNull(email_edit.getText().toString())) {
						ToastUtils.showTextToast(LoginAcitivity.this, getResources().getString(R.string.InputMailbox));
						return;
					} else if (GeneralUtils.isNull(password.getText().toString())) {
						ToastUtils.showTextToast(LoginAcitivity.this, getResources().getString(R.string.InputPassword));
						return;
					} else if (!GeneralUtils.isEmail(email_edit.getText().toString())) {
						ToastUtils.showTextToast(LoginAcitivity.this, getResources().getString(R.string.WrongMailFormat));
						return;
					} else {
						// "isshow" is set to "1" before login starts, and the firmware step resets
						// it to "0" when no device is bound.
						L30BandApplication.getInstance().sp.edit()
								.putString("isshow", "1").commit();
						
						/**
						 * 调用登录接口，进行登录操作
						 */
						loginData();
					}
				} else {
					ToastUtils.showTextToast(LoginAcitivity.this, getResourcesString(R.string.Network_unavailable));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 登录接口
	 */
	private void loginData() {
		loadingProgressDialog.show();
		ExchangeBean loginBean = new ExchangeBean();
		String url = "https://app.wearable.example/sport/api/login?";
		// The account is URL-encoded, the password goes out as Md5PwdEncoder's encoding rather
		// than as typed, and watchId is left empty.
		String postContent = "account=" + Uri.encode(email_edit.getText().toString()) + "&password=" + Md5PwdEncoder.encodePassword(password.getText().toString()) + "&watchId=&encryptMode=1";
		loginBean.setUrl(url);
		loginBean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, loginBean);
		SEND_TYPE = LOGIN;
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("--------------------" + result.getCallBackContent());
		try {
			if (result.getCallBackContent() != null) {
				// An empty body skips parsing here, while onAfterUIRun treats only a null body as
				// server busy.
				if (result.getCallBackContent().equals("")) {
					return;
				}
				System.out.println("COME ON");
				if (SEND_TYPE == LOGIN) {
					MoreJsonPase.loginData(result);
				} else if (SEND_TYPE == ACCESS_TOKEN) {
					MoreJsonPase.access_token(result);
				} else if (SEND_TYPE == GET_TARGER) {
					MoreJsonPase.queryTarget(result);
				} else if (SEND_TYPE == GET_FIRMWARE) {
					MoreJsonPase.queryFirmware(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接入服务器token
	 */
	private void getAccess_token() {
		Log.e("", "------------------Access_token----------------------");
		ExchangeBean loginBean = new ExchangeBean();
		// applyCode is an MD5 hash of the user id joined with the app id and is sent in the token
		// URL's query; the token call sends no body.
		String md5 = MathUtils.encode(L30BandApplication.getInstance().user.getUserId() + "YOUR_APP_ID", "MD5");
		String s = "personId=" + L30BandApplication.getInstance().user.getId() + "?appId=YOUR_APP_ID" + "&applyCode=" + md5 + "?";
		String url = "https://app.wearable.example/service/api/token/" + L30BandApplication.getInstance().user.getUserId() + "?appId=YOUR_APP_ID" + "&" + "applyCode=" + md5;
		loginBean.setUrl(url);
		loginBean.setPostContent("");
		exchangeBase.setRequestType("2");
		exchangeBase.start(this, loginBean);
		// Setting SEND_TYPE here makes the callbacks handle the next response as the token reply.
		SEND_TYPE = ACCESS_TOKEN;
	}

	/**
	 * 获取目标
	 */
	private void getTarget() {
		Log.e("", "---------------------获取目标---------------");
		ExchangeBean loginBean = new ExchangeBean();
		String s = "access_token=" + L30BandApplication.getInstance().user.getAccess_token();
		// The target query needs the access token saved by the previous step, so it only runs
		// after a successful token response.
		String url = "https://app.wearable.example/service/api/sport-info/target/" + L30BandApplication.getInstance().user.getUserId() + "?" + s;
		loginBean.setUrl(url);
		loginBean.setPostContent("");
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, loginBean);
		SEND_TYPE = GET_TARGER;
	}

	/**
	 * 获取固件
	 */
	private void getFirmware() {
		Log.e("", "---------------------获取固件---------------");
		ExchangeBean loginBean = new ExchangeBean();
		String url = "https://app.wearable.example/common/api/get_firmware_info";
		loginBean.setUrl(url);
		loginBean.setPostContent("");
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, loginBean);
		SEND_TYPE = GET_FIRMWARE;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// A null body ends the chain at whichever step it reaches and dismisses the dialog.
		if (result.getCallBackContent() == null) {
			loadingProgressDialog.dismiss();
			ToastUtils.showTextToast(getApplicationContext(), getResources().getString(R.string.ServerBusy));
		} else if (SEND_TYPE == LOGIN) {
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
			if (map.get("result").equals("0")) {
				L30BandApplication.getInstance().user.setId(map.get("id"));
				// The birth date keeps only the part before the first space, so "1990-05-01
				// 00:00:00" becomes "1990-05-01".
				String[] birthDate = map.get("birthDate").split(" ");
				L30BandApplication.getInstance().user.setBirthday(birthDate[0]);
				L30BandApplication.getInstance().user.setEmail(map.get("mail"));
				L30BandApplication.getInstance().user.setGendar(map.get("gender"));
				// Height is parsed as a double and truncated toward zero, so "172.6" is stored as
				// "172".
				L30BandApplication.getInstance().user.setHeight(((int) Double.parseDouble(map.get("height"))) + "");
				L30BandApplication.getInstance().user.setUserId(map.get("userId"));
				L30BandApplication.getInstance().user.setLast_syn_time(map.get("registerTime"));
				L30BandApplication.getInstance().user.setName(map.get("nickName"));
				L30BandApplication.getInstance().user.setWeight(map.get("weight"));
				L30BandApplication.getInstance().user.setHeight_unit(map.get("lengthUnit"));
				L30BandApplication.getInstance().user.setWeight_unit(map.get("weightUnit"));
				// The password kept in the user object and in preferences is the text as typed,
				// not the encoded form sent to the server.
				L30BandApplication.getInstance().user.setPassWord(password.getText().toString());
				L30BandApplication.getInstance().deviceMsg.setDeviceId(map.get("watchId"));
				L30BandApplication.getInstance().sp.edit().putString("user_name", email_edit.getText().toString()).commit();
				L30BandApplication.getInstance().sp.edit().putString("password", password.getText().toString()).commit();
				getAccess_token();
			} else {
				loadingProgressDialog.dismiss();
				ToastUtils.showTextToast(LoginAcitivity.this, getResources().getString(R.string.WrongUserName));
			}
		} else if (SEND_TYPE == ACCESS_TOKEN) {
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
			if (map.get("result").equals("0")) {
				L30BandApplication.getInstance().user.setAccess_token(map.get("access_token"));
				getTarget();
			} else {
				loadingProgressDialog.dismiss();
				// On token failure the server's own message text is shown instead of a fixed
				// string.
				ToastUtils.showTextToast(LoginAcitivity.this, map.get("message"));
			}
		} else if (SEND_TYPE == GET_TARGER) {
			// The target parser returns a pair: element 0 is the result map and element 1 the
			// Target, which may be null.
			Object[] data = (Object[]) result.getParseBeanClass();
			if (((HashMap<String, String>) data[0]).get("result").equals("0")) {
				if (((Target) data[1]) != null) {
					Target.setTarget(((Target) data[1]));
				} else {
					// With no Target from the server, fixed defaults are used: 7000 steps, 5
					// distance, 350 calories, 60 active minutes and 8 sleep.
					Target.Instance().setStep_target("7000");
					Target.Instance().setDistance_target("5");
					Target.Instance().setCalories_target("350");
					Target.Instance().setActive_minutes_target("60");
					Target.Instance().setSleep_target("8");
				}
				getFirmware();
			} else {
				loadingProgressDialog.dismiss();
				Log.e(TAG, "---------------271---------------");
				ToastUtils.showTextToast(LoginAcitivity.this, getResourcesString(R.string.Failed));
			}
		} else if (SEND_TYPE == GET_FIRMWARE) {
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
			if (map.get("result").equals("0")) {
				// SearchingSuccessfulActivity reads the server firmware version saved here and
				// compares it with the bound device's version.
				L30BandApplication.getInstance().sp.edit().putString("server.firmware.version", map.get("version")).commit();
				// An empty device id from login means no band is bound, so setup starts with flag
				// "1"; otherwise the user goes straight to MainActivity.
				if (GeneralUtils.isNull(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
					L30BandApplication.getInstance().sp.edit().putString("isshow", "0").commit();
					Intent intent = new Intent(LoginAcitivity.this, SetUpZeActivity1.class);
					intent.putExtra("flag", "1");
					startActivity(intent);
				} else {
					startActivity(new Intent(LoginAcitivity.this, MainActivity.class));
				}
				loadingProgressDialog.dismiss();
				// The ALL_FINISH broadcast goes out only after the next screen has been started.
				sendBroadcast(new Intent(ALL_FINISH));
			} else {
				loadingProgressDialog.dismiss();
				Log.e(TAG, "----------------291-------------------");
				ToastUtils.showTextToast(LoginAcitivity.this, getResourcesString(R.string.Failed));
			}
		}
	}
}
