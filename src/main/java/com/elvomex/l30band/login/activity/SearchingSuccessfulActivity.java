/*
 * Confirms that a band was found and bound, and on opening may send the user to a firmware update.
 * check() compares the bound device's firmware version with the server's, both read from shared
 * preferences. It starts UpdateFirmware when the device is behind or on one of the listed
 * versions. The "type" extra from the caller decides what back and next do.
 */
package com.elvomex.l30band.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.home.activity.UpdateFirmware;
import com.elvomex.l31band.R;

public class SearchingSuccessfulActivity extends BaseActivity {
	private String TAG = this.getClass().getName();
	/**
	 * Public and static, starting null; this class sets it to BIND_OK on the type "2" paths.
	 */
	public static String BIND_STATUS;
	public static String BIND_OK = "BIND_BAND_OK";
	public static String BIND_ERR = "BIND_BAND_ERR";
	private Button next_btn;
	private TextView title_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_successful);
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		next_btn=(Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new mOnClickListener());
		title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("ZeBracelet\u00B2");
		
		Bundle b = getIntent().getExtras();
		if(null != b) {
			type = b.getString("type");
		}
		check();
	}
	
	/**
	 * Stays null when the intent has no extras or no "type" key, which sends both buttons to their
	 * default branches.
	 */
	private String  type;
	
	/**
	 * 自动升级
	 */
	private void check(){
		double sver=-1;
		double bver=-1;
		//服务器版本号
		String bind_version = L30BandApplication.getInstance().sp.getString("bind.version","");
		String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version","");
		try{
			// An empty string keeps the value at -1, and a string that fails to parse also leaves
			// it at -1, with the exception only printed.
			if(!"".equals(server_version))sver = Double.parseDouble(server_version);
			if(!"".equals(bind_version))bver = Double.parseDouble(bind_version);
		}catch (Exception e) {e.printStackTrace();}
		Log.d(TAG, "--服务器固件最新版本为:"+server_version);
		Log.e(TAG, "----------------------bver:"+bver);
		// Bind versions 0.5, 0.6 and 0.9 ask for an upgrade whatever the server version is.
		boolean alwaysUpgrade = bver==0.5||bver==0.6||bver==0.9;
		
		if(bver<sver || alwaysUpgrade ){
			// A -1 on either side means a version was missing or unreadable, so no update starts;
			// with server "1.2" and bind "1.0", 1.0 < 1.2 and both are set, so UpdateFirmware
			// opens.
			if(sver!=-1&&bver!=-1){
				Log.e(TAG, "***********************版本小于"+sver);
				Intent intent = new Intent(this,UpdateFirmware.class);
				this.startActivity(intent);
			}
		}
	}
	
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				// For type "2", back does not call finish() here; it marks the bind as done and
				// broadcasts ALL_FINISH instead.
				if(type!=null && type.equals("2")){
					BIND_STATUS = BIND_OK;
					Intent i = new Intent();
					i.setAction(BaseActivity.ALL_FINISH);
					sendBroadcast(i);
				}else
				finish();
				break;
			case R.id.next_btn:
				if(type!=null && type.equals("2")){
					BIND_STATUS = BIND_OK;
					startActivity(new Intent(SearchingSuccessfulActivity.this,MainActivity.class));
					SearchingSuccessfulActivity.this.sendBroadcast(new Intent(BaseActivity.ALL_FINISH));
				}else
					if(type!=null && type.equals("3")){
						startActivity(new Intent(SearchingSuccessfulActivity.this,MainActivity.class));
						SearchingSuccessfulActivity.this.sendBroadcast(new Intent(BaseActivity.ALL_FINISH));
					}else{
						// Other types save the user's email and password in the "system"
						// preferences; a "flag" extra then means only broadcasting ALL_FINISH,
						// without opening MainActivity.
						SharedPreferences sp=getSharedPreferences("system", Context.MODE_PRIVATE);
						sp.edit().putString("user_name", L30BandApplication.getInstance().user.getEmail()).commit();
						sp.edit().putString("password", L30BandApplication.getInstance().user.getPassWord()).commit();
						
						String flag = getIntent().getStringExtra("flag");
						if(flag!=null){
							SearchingSuccessfulActivity.this.sendBroadcast(new Intent(BaseActivity.ALL_FINISH));
						}else{
							startActivity(new Intent(SearchingSuccessfulActivity.this,MainActivity.class));
							SearchingSuccessfulActivity.this.sendBroadcast(new Intent(BaseActivity.ALL_FINISH));
						}
					}
				break;
			default:
				break;
			}
		}
	}
}
