/*
 * Settings screen for a Bluetooth band's six notification switches (anti-lost, SMS, calls, email,
 * schedule, social), kept in static int flags where 1 means on and 0 means off. The flags are
 * loaded from shared preferences and the stored UserSet, then synced with the band. On first
 * display it may open the system notification-listener settings, then enables Bluetooth or
 * connects. After a connect the receiver steps through device-id, info and switch-status queries,
 * each resent by a DeviceStatus thread until a reply arrives. Toggling a box writes all flags at
 * once through a SetNotifcat thread, and the band's acknowledgement persists them and starts a
 * firmware update check.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.home.activity.WebViewActivity;
import com.elvomex.l30band.model.UserSet;
import com.elvomex.l30band.utils.CheckIsUpdateUtil;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.List;

/**
 * A support-library fragment shown inside MainActivity's fragment stack. Its UI thread, the
 * receiver and two worker threads all share the static flags and SENG_TYPE.
 */
public class NotificationsActivity extends BaseFragment{
	private static final String TAG = "NotificationsActivity";
	/**
	 * Request code for the notification-listener settings screen. Both onActivityResult and
	 * mOnfragmentListener start searchBluetooth when it comes back, whatever the result code.
	 */
	private static final int ENABLE_NOTI = 6688;
	private View view;
	/**
	 * 防丢器
	 */
	private CheckBox anti_btn;
	/**
	 * 短信通知
	 */
	private CheckBox sms_btn;
	/**
	 * 电话通知
	 */
	private CheckBox missed_btn;
	/**
	 * email通知
	 */
	private CheckBox email_btn;
	/**
	 * 行程提醒
	 */
	private CheckBox schedule_btn;
	/**
	 * 社交账号通知
	 */
	private CheckBox social_btn;


	/**
	 * blueBR exists only between onResume and onPause. mThread is the current query-resend loop
	 * and setThread the current batch writer, and each is flagged to stop before it is replaced.
	 */
	private BlueBroadcastReceiver blueBR;
	private DeviceStatus mThread;
	private SetNotifcat setThread;

	/**
	 * Query stages kept in SENG_TYPE. DeviceStatus reads it to pick the command it resends, and
	 * the receiver reads it to decide how to parse a GET_MSG reply; -1 means no query is pending.
	 */
	private int GET_DEVICE_ID=1,GET_SWITCH_STATUS=2,SET_DEVICE_SWITCH=3,GET_MSG=4;
	private int SENG_TYPE;
	private TextView title_text;
	/**
	 * 是否防丢设备
	 */
	public static int lost = 1;
	/**
	 * 是否短信通知
	 */
	public static int sms = 1;
	/**
	 * 是否电话通知
	 */
	public static int phone = 1;
	/**
	 * 是否邮件通知
	 */
	public static int email = 1;
	/**
	 * 是否日程提醒
	 */
	public static int schedule = 1;
	/**
	 * 是否有社交通知
	 */
	public static int social = 1;

	/**
	 * 亮屏
	 */
	public static int brightness = 0;
	/**
	 * Remind_mode and brightness are never changed by the UI here; they come from the UserSet or
	 * the band's status reply and are sent back unchanged in every batch write.
	 */
	private static int Remind_mode = 0;
	private RelativeLayout bg_rl;
	private FragmentTransaction ft;
	private FragmentManager fm;

	/**
	 * Set from the GET_MSG reply as "major.minor" and passed to checkUpdate; it stays null until
	 * that reply arrives.
	 */
	private String mCurrentFirmwareVersion;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Host-forwarded activity results arrive through this listener rather than only through
		// onActivityResult.
		setFragmentListener(new mOnfragmentListener());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestcode,resultcode:" + requestCode + "," + resultCode);

		// Runs whether or not the user granted access; the settings screen only has to close
		// before the band search starts.
		if (requestCode == ENABLE_NOTI) {
			searchBluetooth();
		}


		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Entry 3 of MainActivity's fragment stack is given this fragment's manager, which
		// onCreate obtains before any view exists.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}
	




	private class mOnfragmentListener implements OnfragmentListener{

		@Override
		public void mListener(Object... object) {
			// A non-empty array is read as request code, result code and Intent, so it must carry
			// at least three elements in that order.
			if(object.length>0){
				// The forwarded code carries the support library's fragment index above the low 16
				// bits, and 65536 is removed to get the plain code back, e.g. 72224 - 65536 = 6688
				// = ENABLE_NOTI.
				int requestCode = (Integer)object[0] - 65536;
				int resultCode = (Integer)object[1];
				Intent data = (Intent)object[2];

				if(requestCode == ENABLE_NOTI){
					Log.d(TAG, "now search BT...");
					searchBluetooth();
				}else{
					// Any other request, such as the Bluetooth enable request sent with code 1,
					// retries the search only when the user accepted.
					if(resultCode == Activity.RESULT_OK ){
						searchBluetooth();
					}
				}

			}

		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and cached, so init and the settings launch run only on first
		// creation. Later calls detach the cached view from its old parent so it can be attached
		// again.
		if (view == null) {
			view = inflater.inflate(R.layout.notifications, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResources().getString(R.string.Notifications));
			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());
			/**
			 * 退出
			 */
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			init();
			//打开通知栏权限设置
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			final PackageManager packageManager = getActivity().getPackageManager();
			// The intent is resolved first because startActivityForResult throws
			// ActivityNotFoundException when no activity handles the action. Without a match the
			// search starts directly.
			final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0) {
				startActivityForResult(intent, ENABLE_NOTI);
			}else{
				searchBluetooth();
			}
		} else {
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (view != null && viewgroup != null) {
				viewgroup.removeView(view);
			}
		}

		return view;

	}
	/**
	 * 加载控件
	 */
	private void init() {
		// Each flag defaults to 1 (on) when its preference key is missing. Boxes are only ever
		// checked here, so a flag of 0 leaves the layout's initial state.
		anti_btn = (CheckBox) view.findViewById(R.id.anti_btn);
		sms_btn = (CheckBox) view.findViewById(R.id.sms_btn);
		missed_btn = (CheckBox) view.findViewById(R.id.missed_btn);
		email_btn = (CheckBox) view.findViewById(R.id.email_btn);
		schedule_btn = (CheckBox) view.findViewById(R.id.schedule_btn);
		social_btn = (CheckBox) view.findViewById(R.id.social_btn);
		lost = L30BandApplication.getInstance().sp.getInt("anti_lost", 1);
		sms = L30BandApplication.getInstance().sp.getInt("sms", 1);
		phone = L30BandApplication.getInstance().sp.getInt("missed_call", 1);
		email = L30BandApplication.getInstance().sp.getInt("notice_email", 1);
		schedule = L30BandApplication.getInstance().sp.getInt("notice_schedule", 1);
		social = L30BandApplication.getInstance().sp.getInt("notice_social", 1);
		// Brightness and ring mode come from the current user's UserSet. When there is none, the
		// static values from earlier runs are kept.
		UserSet u= SQLService.queryUserSet(L30BandApplication.getInstance().user.getUserId());
		if(u!=null){
			brightness=u.getBrightness();
			Remind_mode=u.getRing_mode();
		}
		if (lost == 1) {
			anti_btn.setChecked(true);
		}
		if (sms == 1) {
			sms_btn.setChecked(true);
		}
		if (phone == 1) {
			missed_btn.setChecked(true);
		}

		if (email == 1) {
			email_btn.setChecked(true);
		}
		if (schedule == 1) {
			schedule_btn.setChecked(true);
		}
		if (social == 1) {
			social_btn.setChecked(true);
		}

		if(email==1||social==1){
			Log.d("", "--开始设置setAccessibility--1");
		}
		// Listeners are attached only after the initial setChecked calls, so loading saved values
		// does not trigger a write to the band.
		anti_btn.setOnCheckedChangeListener(new mOnChencListener());
		missed_btn.setOnCheckedChangeListener(new mOnChencListener());
		sms_btn.setOnCheckedChangeListener(new mOnChencListener());
		email_btn.setOnCheckedChangeListener(new mOnChencListener());
		schedule_btn.setOnCheckedChangeListener(new mOnChencListener());
		social_btn.setOnCheckedChangeListener(new mOnChencListener());

	}

	/**
	 * Registered here and removed in onPause, so replies that arrive while the screen is paused
	 * are not handled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("", "-----------------注册广播------------");
		blueBR =new BlueBroadcastReceiver();
		IntentFilter filter =new IntentFilter();
		filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
		filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
		getActivity().registerReceiver(blueBR, filter);

	}
	@Override
	public void onPause() {
		super.onPause();
		Log.e("", "-----------------注销 广播------------");
		// The flags only take effect when the threads next check them, so a DeviceStatus send or
		// sleep already in progress finishes first.
		getActivity().unregisterReceiver(blueBR);
		if(mThread!=null){
			mThread.istimeOut=true;
		}
		if(setThread!=null){
			setThread.isStop=true;
		}
	}


	private class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Only the back row is handled; clicks on bg_rl reach this listener and fall through
			// to the default case.
			switch (v.getId()) {
			case R.id.rl_back://返回
				MainActivity.popBackStack();
				break;


			default:
				break;
			}

		}

	}

	private class mOnChencListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.d(TAG, "on checked.." + isChecked);
			// Each case stores its box state as 1 or 0 in the matching static flag. While
			// connected it sends all eight values through setNot, otherwise it starts the
			// Bluetooth search and connect path.
			switch (buttonView.getId()) {

			/**
			 * 防丢器
			 */
			case R.id.anti_btn:
				if (isChecked) {

					lost = 1;
				} else {
					lost = 0;
				}
				if(BluetoothUtils.isConnect){
					setNot();
				}else{
					searchBluetooth();
				}
				break;
				/**
				 * 短信通知
				 */
			case R.id.sms_btn:
				if (isChecked) {
					sms = 1;
				} else {
					sms = 0;
				}
				if(BluetoothUtils.isConnect){
					setNot();
				}else{
					searchBluetooth();
				}
				break;
				/**
				 * 电话通知
				 */
			case R.id.missed_btn:
				if (isChecked) {
					phone = 1;
				} else {
					phone = 0;
				}
				if(BluetoothUtils.isConnect){
					setNot();
				}else{
					searchBluetooth();
				}
				break;
				/**
				 * 邮件通知
				 */
			case R.id.email_btn:
				if (isChecked) {
					email = 1;
				} else {
					email = 0;
				}
				if(BluetoothUtils.isConnect){
					setNot();
				}else{
					searchBluetooth();
				}
				break;
				/**
				 * 日程提醒
				 */
			case R.id.schedule_btn:
				if (isChecked) {
					schedule = 1;
				} else {
					schedule = 0;
				}
				if(BluetoothUtils.isConnect){
					setNot();
				}else{
					searchBluetooth();
				}
				break;
				/**
				 * 社交通知
				 */
			case R.id.social_btn:
				if (isChecked) {
					social = 1;
				} else {
					social = 0;
				}

				Log.d(TAG, "social_btn:" + isChecked);

				if(BluetoothUtils.isConnect){
					setNot();
				}else{
					searchBluetooth();
				}

				break;
			default:
				break;
			}

		}

	}

	private void setAccessibility(){

	}
	/**
	 * Every toggle starts a new writer. Setting isStop on the previous one stops its write only if
	 * that thread has not yet passed its check.
	 */
	private void setNot(){
		if(setThread!=null){
			setThread.isStop= true;
		}
		setThread=new SetNotifcat();
		setThread.start();
	}
	/**
	 * If Bluetooth is off the user is asked to enable it with request code 1, and an accepted
	 * result re-enters this method through mOnfragmentListener. Otherwise the dialog is shown
	 * before connecting.
	 */
	private void searchBluetooth() {
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {
			showDialog();
			connectDevice();
		}
	}
	/**
	 * When already connected, the query sequence starts at the device-id stage. Otherwise the
	 * saved address is looked up under "ZeBracelet2", then "ZEBRACELET2". If neither key has an
	 * address, the dialog is closed with a Failed toast; if one does, the BLUETOOTH_CONNECT
	 * broadcast that follows starts the sequence.
	 */
	private void connectDevice(){
		if(BluetoothUtils.isConnect){
			SENG_TYPE=GET_DEVICE_ID;
			mThreadStrat();
		}else{
			BluetoothUtils bluetoothUtils= BluetoothUtils.getInstance(getActivity());
			if(bluetoothUtils.getDeviceAddress("ZeBracelet2")==null){
				bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZEBRACELET2"));
			}else{
				bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZeBracelet2"));
			}

			if(bluetoothUtils.getDeviceAddress("ZeBracelet2")==null
					&&bluetoothUtils.getDeviceAddress("ZEBRACELET2")==null	){
				dismissDialog();
				ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.Failed));
			}else{
				bluetoothUtils.startConnect();
			}
		}
	}
	/**
	 * Marking the old loop as timed out keeps a single loop resending; the old loop exits after
	 * its current sleep. Both loops read the same SENG_TYPE.
	 */
	private void mThreadStrat(){
		Log.e("", "---------------启动线程---------------------");
		if(mThread!=null){
			mThread.istimeOut=true;
		}
		mThread=new DeviceStatus();
		mThread.start();
	}
	/**
	 * 蓝牙在连接的超时线程
	 *
	 */
	private class DeviceStatus extends Thread{
		/**
		 * The command is resent every 2 s until istimeOut is set. After five unanswered sends the
		 * link is shut down, a disconnect is broadcast and the thread ends.
		 */
		boolean istimeOut=false;
		/**
		 * Counts sends, not replies: sends happen at 0, 2, 4, 6 and 8 s, then the check after the
		 * fifth 2 s sleep, about 10 s in, sees 5 and gives up.
		 */
		int failure  = 0 ;
		@Override
		public void run() {
			super.run();
			while(!istimeOut){
				Log.e("", "11111111111111111111111111111");


				if(!istimeOut){
					Log.e("", "2222222222222222222222222");

					// After five sends with no reply setting istimeOut, the link is shut down and
					// BLUETOOTH_DISCONECT is broadcast. The receiver turns that broadcast into a
					// dismissed dialog and a Failed toast.
					if( failure  == 5 ){
						BluetoothUtils.getInstance(getActivity()).shutdownClient();
						getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
						break;
					}else{

						if(SENG_TYPE==GET_DEVICE_ID){
							// Sends the command chosen by the SENG_TYPE read at this moment.
							WriteData.writeDeviceMsg(1);
						}else if(SENG_TYPE==GET_MSG){
							WriteData.writeDeviceMsg(3);
						}else if(SENG_TYPE==GET_SWITCH_STATUS){
							WriteData.writeGetDeviceSwitch();
						}else if(SENG_TYPE==SET_DEVICE_SWITCH){
							WriteData.writeDeviceSet(1, 1, 1, 1, 1);
						}
						failure++;
						try {
							// An interrupt only cuts the sleep short, and the loop carries on with
							// the next send.
							sleep(2*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			}
		}
	}

	/**
	 * 批量设置通知
	 *
	 */

	private class SetNotifcat extends Thread{
		public boolean isStop = false ;
		@Override
		public void run() {
			super.run();
			// Sends the batch once, waits 2 s and marks itself stopped; there is no resend, and
			// success is seen only through the receiver's 0x51 reply.
			if(!isStop){
				if(!isStop){
					// The argument order is brightness, anti-lost, ring mode, SMS, call, email,
					// schedule, social.
					WriteData.writeEditeOpenClose(brightness,lost, Remind_mode, sms, phone, email, schedule, social);
					try {
						sleep(2*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isStop=true;
				}
			}
		}
	}
	private class BlueBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context content, Intent data) {
			// Every broadcast is ignored unless MyPushMsgService.sendOrderIndex is below -1.
			if(MyPushMsgService.sendOrderIndex<-1){
				if(data.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)){
					String address =data.getExtras().getString("address");
					Log.e("", "连接成功==="+address);
					SENG_TYPE=GET_DEVICE_ID;
					// A new connection always restarts the query sequence from the device-id
					// stage.
					mThreadStrat();
				}else if(data.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)){
					byte[] reply =data.getExtras().getByteArray("data");
					Log.d(TAG, "recv data:" + MathUtils.bytesToHexString(reply));
					// Any incoming data stops the DeviceStatus thread's resending, and closes the
					// dialog.
					if(mThread!=null){
						// Any data reply ends the current resend loop and closes the dialog before
						// the reply is parsed.
						mThread.istimeOut=true;
					}
					dismissDialog();

					// Device-id reply: bytes 3 up to but not including the last byte are taken as
					// characters, e.g. {.., .., 4, 'A', 'B', x} gives "AB". A match with the
					// stored id moves on to GET_MSG; a mismatch drops the connection.
					if(reply[2]==4){
						String id="";
						for(int i=3;i<reply.length-1;i++){
							id+=(char)reply[i];
						}
						Log.e("设备类型", "产品ID:"+id);
						if(id.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())){
							SENG_TYPE=GET_MSG;
							mThreadStrat();
						}else{
							SENG_TYPE=-1;
							mThread.istimeOut=true;
							BluetoothUtils.getInstance(getActivity()).shutdownClient();
							ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.Failed));
						}
					}else if(SENG_TYPE==GET_MSG){
						int major=reply[3]&0xff;
						int minor=reply[4]&0xff;
						Log.e("", "--s1:"+major+"|s2:"+minor);
						String version = major + "." + minor;
						mCurrentFirmwareVersion = version;
						SENG_TYPE=GET_SWITCH_STATUS;
						mThreadStrat();
					}else if(reply[2]==0x18&&reply.length==12){
						SENG_TYPE=-1;
						mThread.istimeOut=true;
						brightness  = reply[3] & 0xff;
						lost = reply[4] & 0xff;
						Remind_mode = reply[5] & 0xff ;
						sms = reply[6] & 0xff;
						phone = reply[7] & 0xff;
						if(reply.length==12){
							email = reply[8];
							schedule = reply[9];
							social = reply[10];
						}else{
							email =1;
							schedule =1;

							social = 1;
						}

						// A value of 0 unchecks the box and stores 0; any other value checks it
						// and stores 1. When a box changes state here, mOnChencListener fires and,
						// while connected, starts a SetNotifcat write of the flags just read.
						if(lost==0){
							anti_btn.setChecked(false);
							L30BandApplication.getInstance().sp.edit().putInt("anti_lost", 0).commit();
						}else{
							anti_btn.setChecked(true);
							L30BandApplication.getInstance().sp.edit().putInt("anti_lost", 1).commit();
						}
						if(sms==0){
							sms_btn.setChecked(false);
							L30BandApplication.getInstance().sp.edit().putInt("sms", 0).commit();
						}else{
							sms_btn.setChecked(true);
							L30BandApplication.getInstance().sp.edit().putInt("sms", 1).commit();
						}
						if(phone==0){
							missed_btn.setChecked(false);
							L30BandApplication.getInstance().sp.edit().putInt("missed_call", 0).commit();
						}else{
							missed_btn.setChecked(true);
							L30BandApplication.getInstance().sp.edit().putInt("missed_call", 1).commit();
						}
						if(email==0){
							email_btn.setChecked(false);
							L30BandApplication.getInstance().sp.edit().putInt("notice_email", 0).commit();
						}else{
							email_btn.setChecked(true);
							L30BandApplication.getInstance().sp.edit().putInt("notice_email", 1).commit();
						}
						if(schedule==0){
							schedule_btn.setChecked(false);
							L30BandApplication.getInstance().sp.edit().putInt("notice_schedule", 0).commit();
						}else{
							schedule_btn.setChecked(true);
							L30BandApplication.getInstance().sp.edit().putInt("notice_schedule", 1).commit();
						}
						if(social==0){
							social_btn.setChecked(false);
							L30BandApplication.getInstance().sp.edit().putInt("notice_social", 0).commit();
						}else{
							social_btn.setChecked(true);
							L30BandApplication.getInstance().sp.edit().putInt("notice_social", 1).commit();
						}

						dismissDialog();

						ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));

						Logger.msg("-1");


					}else if(reply[3]==0x51&&reply[4]==0x00){
						// A reply with 0x51 then 0x00 in bytes 3 and 4 commits the current static
						// flags to preferences using the same keys init reads. It then stops the
						// writer and runs the firmware update check.
						if(lost==0){
							L30BandApplication.getInstance().sp.edit().putInt("anti_lost", 0).commit();
						}else{
							L30BandApplication.getInstance().sp.edit().putInt("anti_lost", 1).commit();
						}
						if(sms==0){
							L30BandApplication.getInstance().sp.edit().putInt("sms", 0).commit();
						}else{
							L30BandApplication.getInstance().sp.edit().putInt("sms", 1).commit();
						}
						if(phone==0){
							L30BandApplication.getInstance().sp.edit().putInt("missed_call", 0).commit();
						}else{
							L30BandApplication.getInstance().sp.edit().putInt("missed_call", 1).commit();
						}
						if(email==0){
							L30BandApplication.getInstance().sp.edit().putInt("notice_email", 0).commit();
						}else{
							L30BandApplication.getInstance().sp.edit().putInt("notice_email", 1).commit();
						}
						if(schedule==0){
							L30BandApplication.getInstance().sp.edit().putInt("notice_schedule", 0).commit();
						}else{
							L30BandApplication.getInstance().sp.edit().putInt("notice_schedule", 1).commit();
						}
						if(social==0){
							L30BandApplication.getInstance().sp.edit().putInt("notice_social", 0).commit();
						}else{
							L30BandApplication.getInstance().sp.edit().putInt("notice_social", 1).commit();
						}

						dismissDialog();


						if(setThread!=null){
							setThread.isStop= true;
						}

						ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));

						if(email==1||social==1){
							Log.d("", "--开始设置setAccessibility--2");
						}
						// Uses the version captured at the GET_MSG stage of this connection.
						checkUpdate();
						Logger.msg("0");


					}else if(reply[3]==0x57&&reply[4]==0x00){
					}
					else if(reply[3]==(byte)0xb1&&reply[4]==0x00){
					}
					else if(reply[3]==0x56&&reply[4]==0x00){
					}
					else{
						// Replies matching no branch above stop the writer and close the dialog.
						// The 0x57, 0xb1 and 0x56 patterns just above leave both as they are.
						if(setThread!=null){
							setThread.isStop= true;
						}
						dismissDialog();
					}
				}else if(data.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)){
					// Also reached from DeviceStatus after its fifth unanswered send.
					Log.e("", "断开连接===");
					dismissDialog();
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
				}else if(data.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)){

				}else if(data.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)){
					//开始连接
					String address =data.getExtras().getString("address");
					Log.e("", "开始连接====="+address);
				}else if( data.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW) ){
				}else if( data.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK) ){


				}else if(data.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){
					Log.e("", "------------------蓝牙断开---------------------------------------");
					dismissDialog();
				}else if(data.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
					Log.e("", "11111111111111111111111111111111111");
				}else if(data.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
					Log.e("", "2222222222222222222222222222222222222");
				}else if(data.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
					Log.e("", "333333333333333333333333333333333333");
				}

			}

		}


		/**
		 * Compares the version from the GET_MSG reply. If the user accepts an update,
		 * WebViewActivity opens; declining or no update does nothing.
		 */
		private void checkUpdate() {

			CheckIsUpdateUtil.checkVersion(getActivity(), mCurrentFirmwareVersion,
					new CheckIsUpdateUtil.UpdateCallBack() {
						@Override
						public void onUnUpdate() {
							// do nothing...
						}

						@Override
						public void onOk() {
							Intent intent = new Intent(getActivity(),WebViewActivity.class);
							getActivity().startActivity(intent);
						}

						@Override
						public void onCancel() {
							// do nothing...
						}
					});
		}

	}

}
