/*
 * Lets the user choose a 12-hour or 24-hour clock for the band, and keeps the screen, the local
 * database and the band in step. When the view is first built, the stored setting is shown. A
 * one-second polling thread (DeviceStatus) then walks a chain of requests: device ID, then
 * firmware version, then the band's current time format. SENG_TYPE is the shared step: the thread
 * reads it on each tick, and the broadcast receiver advances it as each reply arrives. Choosing a
 * format first compares the saved band version with the saved server version, then starts
 * SetFormatThread, which resends the format every second until the band acknowledges it or the
 * fragment pauses.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

public class TimeFormatActivity extends BaseFragment {

	private TextView title_text;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private View view;
	private LinearLayout bg_ll;
	private Button twelve_btn, twenty;
	/**
	 * TIME_FORMAT is 0 for the 12-hour clock, and any other value shows the 24-hour one. It is
	 * both what SetFormatThread sends and what the band's reply overwrites.
	 */
	private int TIME_FORMAT, DATE_FORMAT, DIS_FORMAT;
	private RelativeLayout format_twelve_layout,formatlayout;

	/**
	 * Current step of the request chain, read on every tick by DeviceStatus. Values other than 1,
	 * 2 and 3, such as the -1 set when the chain ends, make the thread send nothing.
	 */
	private int SENG_TYPE;
	private int GET_DEVICE_ID = 1;
	private int GET_MSG = 2;
	private int GET_TIME_FORMART = 3;

	 
	/**
	 * Each of these threads is replaced, never reused: a new one is started after the old one's
	 * stop flag is set.
	 */
	private DeviceStatus mThread;
	private SetFormatThread setThread;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Receives activity results forwarded by the host, which is how the answer to the
		// enable-Bluetooth request reaches this fragment.
		setFragmentListener(new mOnfragmentListener());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across recreations of the view hierarchy, so setup and the
		// device query run only the first time.
		if (view == null) {
			view = inflater.inflate(R.layout.time_format, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResourcesString(R.string.TimeFormat));
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());
			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());
			twelve_btn = (Button) view.findViewById(R.id.twelve_btn);
			twelve_btn.setOnClickListener(new mOnClickListener());
			format_twelve_layout = (RelativeLayout) view
					.findViewById(R.id.format_twelve_layout);
			format_twelve_layout.setOnClickListener(new mOnClickListener());
			twenty = (Button) view.findViewById(R.id.twenty);
			twenty.setOnClickListener(new mOnClickListener());
			formatlayout = (RelativeLayout) view.findViewById(R.id.formatlayout);
			formatlayout.setOnClickListener(new mOnClickListener());
			 

			// Shows the last saved format at once. If no settings row exists for the user, both
			// buttons keep their layout defaults until the band replies.
			UserSet u = SQLService.queryUserSet(L30BandApplication
					.getInstance().user.getUserId());
			if (u != null) {
				TIME_FORMAT = u.getTime_format();
				DATE_FORMAT = u.getDate_format();
				Log.e("", TIME_FORMAT + "----------" + DATE_FORMAT);
				setTimeFormat(TIME_FORMAT);
			}

			// When already connected, the chain starts straight at the device ID step. Otherwise
			// the connect path ends in a BLUETOOTH_CONNECT broadcast that starts the same step.
			if (BluetoothUtils.isConnect) {
				
				showDialog();
				SENG_TYPE = GET_DEVICE_ID;
				mThreadStrat();
			} else {
				searchBluetooth();
			}
		 
		} else {
			// A cached view may still be attached to its previous parent, and adding it again
			// would fail, so it is detached first.
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		}
		return view;
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only these three ids act; clicks on the other views given this listener fall through
			// the switch.
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			 
			case R.id.formatlayout:
				check(1);
				break;
			case R.id.format_twelve_layout:
				check(0);
				break;
			}
		}

	}
  
	/**
	 * 判断版本号
	 * 
	 * @param type
	 *            0为设置12小时制，1为设置24小时制
	 */
	private boolean check(int type) {
		// Returns true only when the upgrade dialog was shown; the click handler ignores the
		// result. A server version not stored yet (empty, as after a sign-up) counts as 0. If either
		// stored version does not parse as a number, the exception is caught, so neither the dialog
		// nor set(type) runs.
		boolean dialogShown =false;
		double sver;
		String server_version = L30BandApplication.getInstance().sp.getString(
				"server.firmware.version", "");
		String bleVersion = L30BandApplication.getInstance().sp.getString(
				"bind.version", "");
		try {
			sver = server_version.isEmpty() ? 0 : Double.parseDouble(server_version);
			double bver = Double.parseDouble(bleVersion);
			boolean alwaysUpgrade = false;
			// These three band versions show the upgrade dialog whatever the server version. For
			// example, band 0.6 with server 0 still prompts, while band 1.2 with server 1.5
			// prompts only because 1.2 < 1.5.
			if (bver == 0.5 || bver == 0.6||bver==0.9) {
				alwaysUpgrade = true;
			}
			if (bver < sver || alwaysUpgrade) {
				Log.e("",
						"***********************版本小于" + sver);
				// The fragment's own dialog is closed before the modal upgrade prompt appears.
				dismissDialog();
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
						.create();
				alertDialog
						.setMessage(getResourcesString(R.string.Firmware_upgrade_required));
				alertDialog.setCancelable(false);
				alertDialog.setButton(getResourcesString(R.string.Download_now),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent sendIntent = new Intent(getActivity(),
										WebViewActivity.class);
								startActivity(sendIntent);
							}
						});
				// Cancelling applies the chosen format anyway; Download only opens the web page
				// and leaves the format unchanged.
				alertDialog.setButton2(
						getResourcesString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								set(type);
							}
						});
				alertDialog.show();
				dialogShown=true;
			} else {
				set(type);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return dialogShown;
	}

	/**
	 * 设置时间制式
	 * 
	 * @param type
	 */
	private void set(int type) {
		// Types other than 0 and 1 change nothing. When not connected, the buttons and TIME_FORMAT
		// stay as they are and only the connect flow starts, so the user must choose again after
		// connecting.
		if (type == 0) {
			if (BluetoothUtils.isConnect) {
				twelve_btn.setVisibility(View.VISIBLE);
				twenty.setVisibility(View.GONE);
				TIME_FORMAT = 0;
				setFormat();
			} else {
				searchBluetooth();
			}

		} else if (type == 1) {
			if (BluetoothUtils.isConnect) {
				twenty.setVisibility(View.VISIBLE);
				twelve_btn.setVisibility(View.GONE);
				TIME_FORMAT = 1;
				setFormat();
			} else {
				searchBluetooth();
			}
		}
	}

	/**
	 * 开线程定时发送时间制式
	 */
	private void setFormat() {
		// Setting the old thread's flag ends its loop at its next check, so only the newest thread
		// keeps resending.
		if (setThread != null) {
			setThread.isStop = true;
		}
		setThread = new SetFormatThread();
		setThread.start();
	}

	/**
	 * 显示时间制式
	 * 
	 * @param time_format
	 *            0代笔12小时制
	 */
	private void setTimeFormat(int time_format) {

		// Any value other than 0 shows the 24-hour button, so any other byte from the band reads
		// as 24-hour.
		if (time_format == 0) {
			twelve_btn.setVisibility(View.VISIBLE);
			twenty.setVisibility(View.GONE);
		} else {
			twenty.setVisibility(View.VISIBLE);
			twelve_btn.setVisibility(View.GONE);
		}
	}

	private BlueBroadcastReceiver blueBR;

	@Override
	public void onResume() {
		super.onResume();
		// A fresh receiver is registered on every resume and that same one is unregistered in
		// onPause. The two calls must stay paired, or a receiver leaks or the unregister call
		// throws.
		blueBR = new BlueBroadcastReceiver();
		IntentFilter fl = new IntentFilter();
		fl.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
		fl.addAction(BluetoothUtils.BLUETOOTH_DATA);
		fl.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
		fl.addAction(BluetoothUtils.BLUETOOTH_ERROW);
		fl.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
		fl.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
		fl.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
		getActivity().registerReceiver(blueBR, fl);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(blueBR);
		// Stops the request chain and any resending, so neither thread writes to the band while
		// the fragment is not shown.
		if (mThread != null) {
			mThread.istimeOut = true;
		}
		OnfragmentListener mListener = MainActivity
				.onBackListener(getActivity());
		if (mListener != null) {
			mListener.mListener(0, 100, new Intent());
		}
		if(setThread!=null){
			setThread.isStop = true;
		}
	}

	/**
	 * 检测蓝牙
	 */
	private void searchBluetooth() {
		// Request code 1 starts the system enable prompt. Its result comes back through
		// mOnfragmentListener, which calls this method again on RESULT_OK.
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {
			showDialog();
			connectDevice();
		}

	}

	/**
	 * 链接设备
	 */
	private void connectDevice() {
		if (BluetoothUtils.isConnect) {
			SENG_TYPE = GET_DEVICE_ID;
			mThreadStrat();
		} else {
			// The device is looked up by name, trying the mixed-case name first and the upper-case
			// one second. Connecting starts only if either name has an address; otherwise the
			// dialog is closed and nothing further happens.
			BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getActivity());
			if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null) {
				bluetoothUtils.getBlueDevice(bluetoothUtils
						.getDeviceAddress("ZEBRACELET2"));
			} else {
				bluetoothUtils.getBlueDevice(bluetoothUtils
						.getDeviceAddress("ZeBracelet2"));
			}
			if (bluetoothUtils.getDeviceAddress("ZeBracelet2") != null
					|| bluetoothUtils.getDeviceAddress("ZEBRACELET2") != null) {
				bluetoothUtils.startConnect();
			} else {
				dismissDialog();
			}
		}
	}

	private class BlueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored unless MyPushMsgService.sendOrderIndex is below -1, so
			// each step below depends on that shared value.
			if (MyPushMsgService.sendOrderIndex < -1) {
				if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) { // 蓝牙连接成功
					Bundle bl = intent.getExtras();
					String address = bl.getString("address");
					Log.e("", "连接成功===" + address);
					SENG_TYPE = GET_DEVICE_ID;
					mThreadStrat();
					

				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_DATA)) { // 蓝牙数据返回
					Bundle bund = intent.getExtras();
					byte[] data = bund.getByteArray("data");
					// Any data reply stops the current polling thread first; each branch that
					// continues the chain starts a new one.
					if (mThread != null) {
						mThread.istimeOut = true;
					}
					// Byte 2 equal to 4 marks a device ID reply. Bytes 3 up to the second-to-last
					// become the ID; for example, a 7-byte reply gives the characters of bytes 3,
					// 4 and 5. This test runs before the step checks below, so such a reply is
					// always read as an ID.
					if (data[2] == 4) {
						String deviceId = "";
						int i = 3;
						while (i < data.length - 1) {
							deviceId = deviceId + ((char) data[i]);
							i++;
						}
						Log.e("设备类型", "产品ID:" + deviceId);
						// A matching ID moves the chain to the version step. Any other ID closes
						// the Bluetooth client and ends the chain with SENG_TYPE -1.
						if (deviceId.equals(L30BandApplication.getInstance().deviceMsg
								.getDeviceId())) {
							SENG_TYPE = GET_MSG;
							mThreadStrat();
						} else {
							BluetoothUtils.getInstance(
									getActivity().getApplicationContext())
							.shutdownClient();
							TimeFormatActivity.this.dismissDialog();
							SENG_TYPE = -1;
							mThread.istimeOut = true;
						}
					}  
					else if (SENG_TYPE == GET_MSG) {
						// This branch is chosen by the current step, not by a reply byte. Bytes 3
						// and 4 become "major.minor", so 1 and 5 give "1.5", which check() later parses.
						int major = (data[3] & 0xff);
						int minor = (data[4] & 0xff);
						Log.e("", "--s1:" + major + "|s2:" + minor);
						String bleVvrsion = major + "." + minor;
						Log.e("软件版本", "软件版本号为:" + bleVvrsion);
						L30BandApplication
						.getInstance().sp.edit()
						.putString("bind.version", bleVvrsion)
						.commit();
						SENG_TYPE = GET_TIME_FORMART;
						mThreadStrat();
					} else if (data[2] == 25) {// 返回时间制式
						SENG_TYPE = -1;
						mThread.istimeOut = true;
						DATE_FORMAT = data[3];
						TIME_FORMAT = data[4];
						DIS_FORMAT = data[5];
						Log.e("", "DATE_FORMAT==" + DATE_FORMAT
								+ " TIME_FORMAT=" + TIME_FORMAT + " DIS_FORMAT="
								+ DIS_FORMAT);
						setTimeFormat(TIME_FORMAT);
						SQLService.editTimeFormat(L30BandApplication
								.getInstance().user.getUserId(), TIME_FORMAT,
								DATE_FORMAT);
						dismissDialog();
						ToastUtils.showTextToast(
								getActivity(),
								getResourcesString(R.string.Successfully));

					} else if (data[3] == 0x52 && data[4] == 0x00) { // 时间格式设置
						if (setThread != null) {
							setThread.isStop = true;
						}
						SQLService.editTimeFormat(L30BandApplication
								.getInstance().user.getUserId(), TIME_FORMAT,
								DATE_FORMAT);
						ToastUtils.showTextToast(
								getActivity(),
								getResourcesString(R.string.Successfully));
					} else if (data[3] == 0x57 && data[4] == 0x00) {
					} else if (data[3] == (byte) 0xB1 && data[4] == 0x00) {
					} else if (data[3] == 0x56 && data[4] == 0x00) {
					}

				}

				else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_DISCONECT)) { // 蓝牙断开
					// When the receiver is active, this also ends the wait after DeviceStatus
					// gives up, since that thread sends this same broadcast.
					dismissDialog();
					Log.e("", "----------------------断开连接-----------------------");
				} else if (intent.getAction()
						.equals(BluetoothUtils.BLUETOOTH_ERROW)) { // 蓝牙连接失败

				}

				else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_STARTCONNECT)) { // 蓝牙开始重连
					Bundle bl = intent.getExtras();
					bl.getString("address");
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_WRITE_ERROW)) { // 蓝牙发送数据失败
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_WRITE_OK)) { // 蓝牙发送数据成功

				} else if (intent.getAction().equals(
						BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) { // 蓝牙断开
					Log.e("",
							"------------------蓝牙断开---------------------------------------");
					dismissDialog();
				} else if (intent.getAction().equals(
						BluetoothDevice.ACTION_ACL_CONNECTED)) {
					Log.e("", "11111111111111111111111111111111111");

				} else if (intent.getAction().equals(
						BluetoothAdapter.ACTION_STATE_CHANGED)) {
					Log.e("", "2222222222222222222222222222222222222");
				} else if (intent.getAction().equals(
						BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
					Log.e("", "333333333333333333333333333333333333");
				}
			}
		}

	}

	private class DeviceStatus extends Thread {
		boolean istimeOut = false;
		int failure = 0;

		public void run() {
			super.run();
			// The flag is checked again after the one-second sleep, so a thread stopped while
			// sleeping sends nothing more.
			while (!istimeOut) {
				if (!istimeOut) {
					try {
						sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!istimeOut) {
						if (SENG_TYPE == GET_DEVICE_ID) {
							// Only the device ID step has a retry limit. Ticks one to four each
							// send a request and raise failure to 4; the fifth tick broadcasts a
							// disconnect and ends the thread, about five seconds after start. The
							// other steps resend each second until a reply or a stop.
							if (failure == 4) {
								getActivity().sendBroadcast(
										new Intent(
												BluetoothUtils.BLUETOOTH_DISCONECT));
								break;
							}
							failure++;
							WriteData.writeDeviceMsg(1);
						} else if (SENG_TYPE == GET_MSG) {
							WriteData.writeDeviceMsg(3);
						} else if (SENG_TYPE == GET_TIME_FORMART) {
							WriteData.writeReadTimeFormat();
						} 
					}
				}
			}
		}
	}

	/**
	 * 开线程发送数据
	 */
	private void mThreadStrat() {

		Log.e("", "-----------------------------------------------");
		// Callers set SENG_TYPE before calling, because the new thread reads that shared field on
		// its first tick one second later.
		if (mThread != null) {
			mThread.istimeOut = true;
		}
		mThread = new DeviceStatus();
		mThread.start();

	}

	private class SetFormatThread extends Thread {
		public boolean isStop = false;

		public void run() {
			super.run();

			while (!isStop) {
				if (!isStop) {
					// Fields are read on each pass, so a changed TIME_FORMAT is sent on the next
					// pass. The height unit is passed as a number and must parse as an int.
					WriteData.writeTimeFormat(TIME_FORMAT, DATE_FORMAT, Integer
							.parseInt(L30BandApplication.getInstance().user
									.getHeight_unit()));
					try {
						sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 打开蓝牙请求返回
	 */
	private class mOnfragmentListener implements OnfragmentListener {

		@Override
		public void mListener(Object... object) {
			if (object.length > 0) {
				// Only resultCode is used, so any forwarded result with RESULT_OK restarts the
				// Bluetooth search. A non-empty array must hold an Integer, an Integer and an
				// Intent, in that order.
				int requestCode = (Integer) object[0] - 65536;
				int resultCode = (Integer) object[1];
				Intent data = (Intent) object[2];

				if (resultCode == Activity.RESULT_OK) {
					searchBluetooth();
				}
			}
		}
	}

}
