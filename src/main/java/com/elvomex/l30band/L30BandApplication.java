/*
 * Application that, on process start, copies the bundled L31BAND.db asset to the app's database
 * path if no file is there yet. It then publishes itself as a static singleton and opens the
 * "system" shared preferences read by other screens. It records the real screen size and holds
 * process-wide user, device and contact state.
 */
package com.elvomex.l30band;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.l30band.model.User;
import com.elvomex.l30band.utils.FileUtils;
import com.elvomex.phoneContact.Contact;

import java.io.IOException;
import java.util.ArrayList;

public class L30BandApplication extends Application {
	public static final String SHARED_PREF_TAG="shared_pref";
	public static SharedPreferences sp;
	private static L30BandApplication instance;
	public static int SCREEN_WIDTH = 800;
	public static int SCREEN_HEIGHT = 480;
	public User user = new User();
	public String userId;
	public DeviceMsg deviceMsg = new DeviceMsg();
	public static ArrayList<Contact> contactList;

	/**
	 * Returns null until onCreate has run.
	 */
	public static L30BandApplication getInstance(){
		return instance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		boolean dbExists = FileUtils.isFileExist(getDatabasePath("L31BAND.db").getPath());
		Log.e("", "数据库是否存在======================"+dbExists);
		// The copy runs only when the file is missing, so it never overwrites an existing
		// database; an IOException is printed and startup goes on.
		if(!dbExists){
			try {
				FileUtils.inStreamToFile(FileUtils.AssetsToString(this,"L31BAND.db" ), getDatabasePath("L31BAND.db").getPath());
				Log.e("", "-----------------------复制数据库成功------------------------------");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		instance = this;
		sp = this.getSharedPreferences("system",Context.MODE_PRIVATE);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// The 800 by 480 defaults hold only until this point.
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		System.out.println("============分辨率============="+SCREEN_WIDTH+"*"+SCREEN_HEIGHT);
		System.out.println("============内存=============="+Runtime.getRuntime().maxMemory());
	}
	
}
