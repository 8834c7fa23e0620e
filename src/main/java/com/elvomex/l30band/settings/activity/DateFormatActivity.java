/*
 * Fragment screen that lets the user pick one of three date formats (0, 1 or 2) and writes the
 * choice to a connected band over Bluetooth. On opening it shows the format stored locally for the
 * user. It then either asks the band for its current format or turns Bluetooth on and connects
 * first. Two worker threads poll the band: DeviceStatus repeats the id or format request selected
 * by SENG_TYPE, and SetFormatThread resends the chosen format until an acknowledgement arrives.
 * BlueBroadcastReceiver, registered between onResume and onPause, handles the replies, stops the
 * threads through their flags, updates the buttons and stores confirmed formats in the database.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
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

public class DateFormatActivity extends BaseFragment {
	private View view;
	private TextView title_text;
	private LinearLayout bg_ll;
	private RelativeLayout format_dmy_layout;
	private RelativeLayout format_mdy_layout;
	private RelativeLayout week_layout;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Button mdy_btn;
	private Button dym_btn;
	private Button week_btn;
	private BlueBroadcastReceiver blueBR;
	/**
	 * Selects which request DeviceStatus sends on each pass: GET_DEVICE_ID, GET_DATE_FORMAT, or -1
	 * for none once a reply has settled the question.
	 */
	private int SENG_TYPE;
	private int GET_DEVICE_ID = 1;
	private int GET_DATE_FORMAT = 2;
	private DeviceStatus mThread;
	private int dataFormat;
	private SetFormatThread setThread;
	/**
	 * Counts the id requests sent by the current DeviceStatus. mThreadStrat resets it, and when it
	 * reaches 4 the poller gives up.
	 */
	private int failure = 0;
	/**
	 * Holds the format values last read from the band or the database. SetFormatThread sends
	 * TIME_FORMAT and DATE_FORMAT, and they are stored on acknowledgement; DIS_FORMAT is only read
	 * and logged.
	 */
	private int TIME_FORMAT, DATE_FORMAT, DIS_FORMAT;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activity results forwarded by the base fragment arrive here; mOnfragmentListener acts
		// only on RESULT_OK, which follows the enable-Bluetooth prompt in searchBluetooth.
		setFragmentListener(new mOnfragmentListener());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Registers this fragment manager with the fourth entry of MainActivity's fragment stack
		// array.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The inflated view is kept across view recreations. The else branch detaches it from its
		// old parent before it is returned again, since a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.date_format, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResourcesString(R.string.DateFormat));
			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());
			format_dmy_layout = (RelativeLayout) view.findViewById(R.id.format_dmy_layout);
			format_dmy_layout.setOnClickListener(new mOnClickListener());
			format_mdy_layout = (RelativeLayout) view.findViewById(R.id.format_mdy_layout);
			format_mdy_layout.setOnClickListener(new mOnClickListener());
			week_layout = (RelativeLayout) view.findViewById(R.id.week_layout);
			week_layout.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			mdy_btn = (Button) view.findViewById(R.id.mdy_btn);
			mdy_btn.setOnClickListener(new mOnClickListener());
			dym_btn = (Button) view.findViewById(R.id.dym_btn);
			dym_btn.setOnClickListener(new mOnClickListener());
			week_btn=(Button)view.findViewById(R.id.week_btn);
			week_btn.setOnClickListener(new mOnClickListener());
			//获取本地时间格式 验证成功后再写入
			UserSet userSet = SQLService.queryUserSet(L30BandApplication.getInstance().user.getUserId());
			if (userSet != null) {
				TIME_FORMAT = userSet.getTime_format();
				DATE_FORMAT = userSet.getDate_format();
				setDateFormatUi(DATE_FORMAT);
			}
			if (BluetoothUtils.isConnect) {//读取硬件时间格式
				showDialog();
				// SENG_TYPE must be set before the poller starts, because DeviceStatus reads it on
				// its first pass.
				SENG_TYPE = GET_DATE_FORMAT;
				mThreadStrat();
			} else {
				searchBluetooth();
			}
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Returns true only when the upgrade dialog is shown. Cancel in that dialog still writes the
	 * chosen format; Download does not. A server version not stored yet (empty, as after a sign-up)
	 * counts as 0, so the format is sent. If either stored version does not parse as a number, the
	 * exception is caught and the selection is neither shown nor sent.
	 */
	private boolean check(int type) {

		String serverVer = L30BandApplication.sp.getString("server.firmware.version", "");
		String bindVer = L30BandApplication.sp.getString("bind.version", "");
		boolean status = false;
		try {
			double nowVer = serverVer.isEmpty() ? 0 : Double.parseDouble(serverVer);
			double binVer = Double.parseDouble(bindVer);
			// These bound versions always get the upgrade dialog, whatever the server reports; for
			// example, bindVer 0.9 with nowVer 0 still shows it.
			boolean alwaysUpgrade = binVer == 0.5 || binVer == 0.6 || binVer == 0.9;
			if (binVer < nowVer || alwaysUpgrade) {
				Log.e("", "***********************版本小于" + nowVer);
				// The progress dialog is closed before the non-cancelable upgrade dialog appears,
				// so only one of its two buttons can leave it.
				dismissDialog();
				AlertDialog mDialog = new AlertDialog.Builder(getActivity()).create();
				mDialog.setMessage(getResourcesString(R.string.Firmware_upgrade_required));
				mDialog.setCancelable(false);
				// OK
				mDialog.setButton(getResourcesString(R.string.Download_now), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						startActivity(intent);
					}
				});
				// cancel
				mDialog.setButton2(getResourcesString(android.R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setDataFormat(type);
					}
				});
				mDialog.show();
				status = true;
			} else {
				setDataFormat(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Records the type and, only while connected, switches the visible check button and starts
	 * SetFormatThread. While disconnected nothing changes on screen and nothing is sent, and types
	 * outside 0 to 2 are ignored.
	 */
	private void setDataFormat(int type) {
		dataFormat = type;
		switch (dataFormat) {
		case 0:
			if (BluetoothUtils.isConnect) {
				dym_btn.setVisibility(View.VISIBLE);
				mdy_btn.setVisibility(View.GONE);
				week_btn.setVisibility(View.GONE);
				// DATE_FORMAT is set before setFormat so the resend thread sends the new value.
				DATE_FORMAT=0;
				setFormat();
			}
			break;
		case 1:
			if (BluetoothUtils.isConnect) {
				mdy_btn.setVisibility(View.VISIBLE);
				dym_btn.setVisibility(View.GONE);
				week_btn.setVisibility(View.GONE);
				DATE_FORMAT=1;
				setFormat();
			}
			break;
		case 2:
			if (BluetoothUtils.isConnect) {
				week_btn.setVisibility(View.VISIBLE);
				dym_btn.setVisibility(View.GONE);
				mdy_btn.setVisibility(View.GONE);
				DATE_FORMAT=2;
				setFormat();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every format row goes through check, so the upgrade test runs before each write. The buttons
	 * and the background also get this listener but fall through to the default case.
	 */
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.format_dmy_layout:
				check(0);
				break;
			case R.id.format_mdy_layout:
				check(1);
				break;
			case R.id.week_layout:
				check(2);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Makes exactly one of the three buttons visible for 0, 1 or 2; any other value leaves the
	 * buttons as they are.
	 */
	private void setDateFormatUi(int dateformat) {
		if (dateformat==0) {

			dym_btn.setVisibility(View.VISIBLE);
			mdy_btn.setVisibility(View.GONE);
			week_btn.setVisibility(View.GONE);
		}else if (dateformat==1) {
			mdy_btn.setVisibility(View.VISIBLE);
			dym_btn.setVisibility(View.GONE);
			week_btn.setVisibility(View.GONE);
		}else if (dateformat==2) {
			week_btn.setVisibility(View.VISIBLE);
			dym_btn.setVisibility(View.GONE);
			mdy_btn.setVisibility(View.GONE);
		}
	}
	/**
	 * Same mapping from format value to visible button as setDateFormatUi.
	 */
	private void setDateFormat(int dateFormat) {
		if (dateFormat==0) {
			dym_btn.setVisibility(View.VISIBLE);
			mdy_btn.setVisibility(View.GONE);
			week_btn.setVisibility(View.GONE);
		}else if (dateFormat==1) {
			mdy_btn.setVisibility(View.VISIBLE);
			dym_btn.setVisibility(View.GONE);
			week_btn.setVisibility(View.GONE);
		}else if (dateFormat==2) {
			week_btn.setVisibility(View.VISIBLE);
			dym_btn.setVisibility(View.GONE);
			mdy_btn.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();

		// A fresh receiver is registered on every resume and unregistered in onPause, so replies
		// are handled only while the screen is in front.
		blueBR = new BlueBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
		intentFilter.addAction(BluetoothUtils.BLUETOOTH_DATA);
		intentFilter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
		intentFilter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
		intentFilter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
		intentFilter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
		intentFilter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
		getActivity().registerReceiver(blueBR, intentFilter);
	}

	private class mOnfragmentListener implements BaseFragment.OnfragmentListener {

		@Override
		public void mListener(Object... object) {
			// object holds the request code, the result code and the result Intent, in that order.
			// Only a RESULT_OK result leads to another connection attempt.
			if (object.length > 0) {
				int requestCode = (Integer) object[0] - 65536;
				int resultCode = (Integer) object[1];
				Intent intent = (Intent) object[2];
				if (resultCode == Activity.RESULT_OK) {
					searchBluetooth();
				}
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(blueBR);
		OnfragmentListener lis = MainActivity.onBackListener(getActivity());
		if (lis != null) {
			// The back listener gets the same three-argument shape that mOnfragmentListener
			// unpacks: request 0, result 100 and an empty Intent.
			lis.mListener(0, 100, new Intent());
		}
		// Stopping the resend thread abandons a write that is still unconfirmed when the screen is
		// left. DeviceStatus keeps running until onDestroyView.
		if (setThread != null) {
			setThread.isStop = true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mThread != null) {
			// Ends the poller's loop; it exits after its current sleep, within 1500 ms.
			mThread.istimeOut = true;
		}
	}

	private void setFormat() {
		// Flags any earlier resend thread to stop so only one keeps sending. Both read the shared
		// format fields, so any last write from the old one carries the same values.
		if (setThread != null) {
			setThread.isStop = true;
		}
		setThread = new SetFormatThread();
		setThread.start();
	}

	private void searchBluetooth() {//开启蓝牙 连接设备

		BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
		// When Bluetooth is off, the system enable prompt is shown with request code 1. Its
		// RESULT_OK comes back through mOnfragmentListener, which calls this method again.
		if (!adapter.isEnabled()) {
			// 蓝牙未开启
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 1);
		} else {
			showDialog();
			connectDevice();

		}

	}

	/**
	 * When already connected, the band's id is verified before its format is read. Otherwise a
	 * known address is looked up under the expected device name, with a second capitalisation
	 * tried if the first finds none, and a connection is started. The BLUETOOTH_CONNECT broadcast
	 * then starts the id check.
	 */
	private void connectDevice() {
		if (BluetoothUtils.isConnect) {//是否连接
			SENG_TYPE = GET_DEVICE_ID;
			mThreadStrat();
		} else {
			BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getActivity());
			{
				String deviceName = "ZeBracelet2";
				String deviceAddress = bluetoothUtils.getDeviceAddress(deviceName);
				if (deviceAddress == null) {
					deviceName = "ZEBRACELET2";
					deviceAddress = bluetoothUtils.getDeviceAddress(deviceName);
					bluetoothUtils.getBlueDevice(deviceAddress);
				} else {
					bluetoothUtils.getBlueDevice(deviceAddress);
				}
			}
			String deviceName = "ZeBracelet2";
			String deviceAddress = bluetoothUtils.getDeviceAddress(deviceName);
			if (deviceAddress == null) {
				deviceName = "ZEBRACELET2";
				deviceAddress = bluetoothUtils.getDeviceAddress(deviceName);
			}
			if (deviceAddress == null) {
				// With no known address the progress dialog is closed and nothing more happens.
				dismissDialog();
			} else {
				bluetoothUtils.startConnect();
			}

		}

	}

	private class BlueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are handled only while MyPushMsgService.sendOrderIndex is below -1;
			// otherwise each one is ignored.
			if (MyPushMsgService.sendOrderIndex < -1) {
				if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
					Bundle bundle = intent.getExtras();
					String address = bundle.getString("address");
					Log.e("", "连接成功===" + address);
					// Every new connection starts with the device-id check.
					SENG_TYPE = GET_DEVICE_ID;
					mThreadStrat();
				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
					// 收到设备数据
					Bundle bundle = intent.getExtras();
					byte[] data = bundle.getByteArray("data");
					// Byte 2 selects the reply type. For the id reply the characters run from byte
					// 3 up to the second-to-last byte, leaving the last byte out; for example, a
					// 7-byte reply gives a 3-character id from bytes 3 to 5.
					if (data[2] == 4) {//硬件id
						String deviceModel = "";
						for (int i = 3; i < data.length - 1; i++) {
							deviceModel = deviceModel + (char) data[i];
						}

						Log.e("设备类型", "产品ID:" + deviceModel);
						// A band whose id differs from the stored one is disconnected and polling
						// stops. A match moves on to reading the date format.
						if (deviceModel.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
							SENG_TYPE = GET_DATE_FORMAT;
							mThreadStrat();
						} else {
							BluetoothUtils.getInstance(getActivity().getApplicationContext()).shutdownClient();
							dismissDialog();
							SENG_TYPE = -1;
							mThread.istimeOut = true;
						}

					} else if (data[2] == 0x19) {//读取的时间格式
						// This reply ends polling and takes bytes 3, 4 and 5 as the date, time and
						// distance formats. It then shows the date format and stores the date and
						// time formats.
						SENG_TYPE = -1;
						mThread.istimeOut = true;
						DATE_FORMAT=data[3];
						TIME_FORMAT=data[4];
						DIS_FORMAT=data[5];
						Log.e("", "DATE_FORMAT==" +DATE_FORMAT+" " + "TIME_FORMAT="+TIME_FORMAT+" DIS_FORMAT="+DIS_FORMAT);
						setDateFormatUi(DATE_FORMAT);
						SQLService.editTimeFormat(L30BandApplication.getInstance().user.getUserId(), TIME_FORMAT, DATE_FORMAT);
						dismissDialog();
						ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
					} else if (data[3] == 0x52 && data[4] == 0x00) {
						if (setThread != null) {
							setThread.isStop = true;
						}
						SQLService.editTimeFormat(L30BandApplication.getInstance().user.getUserId(), TIME_FORMAT, DATE_FORMAT);//写入数据库
						ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
					} else if (data[3] == 0x57 && data[4] == 0x00) {
					} else if (data[3] == (byte) 0xB1 && data[4] == 0x00) {

					} else if (data[3] == 0x56 && data[4] == 0x00) {
					}
				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
					// A disconnect, including the one the pollers broadcast after too many tries,
					// closes the progress dialog.
					dismissDialog();
					Log.e("", "断开连接===");
				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
					Bundle bundle = intent.getExtras();
					String address = bundle.getString("address");
				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {

				} else if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) {
					Log.e("", "------------------蓝牙断开---------------------------------------");
					dismissDialog();
				} else if (intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED")) {
					Log.e("", "11111111111111111111111111111111111");
				} else if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
					Log.e("", "2222222222222222222222222222222222222");
				} else if (intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
					Log.e("", "333333333333333333333333333333333333");
				}
			}
		}

	}

	/**
	 * Stops the previous poller before starting a new one, which gets its own four id requests.
	 * SENG_TYPE is read on every pass, so changing it also redirects a running poller.
	 */
	private void mThreadStrat() {
		if (mThread != null) {
			mThread.istimeOut = true;
		}
		failure = 0;
		mThread = new DeviceStatus();
		mThread.start();
	}

	/**
	 * Polls every 1500 ms until istimeOut is set, at the latest when the screen is left.
	 * Requests are sent only while connected. The failure count starts again with each poller.
	 */
	private class DeviceStatus extends Thread {
		boolean istimeOut = false;

		@Override
		public void run() {
			super.run();
			while (!istimeOut) {
				if (!this.istimeOut) {
					if (BluetoothUtils.isConnect) {
						if (SENG_TYPE == GET_DEVICE_ID) {//硬件判断
							// After four unanswered id requests the poller broadcasts a disconnect
							// itself and ends. failure goes from 0 to 4 over four passes, about 6
							// s, and the fifth pass exits.
							if (failure == 4) {
								getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
								return;
							}
							failure++;
							WriteData.writeDeviceMsg(1);
						} else if (SENG_TYPE == GET_DATE_FORMAT) {//读取设备时间格式
							// Format requests repeat with no limit until the format reply or
							// leaving the screen sets istimeOut.
							WriteData.writeReadTimeFormat();
						}
					}
					try {
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 设置数据格式，未确认成功 继续发送
	private class SetFormatThread extends Thread {
		/**
		 * Counts the writes so far; it starts at 0 for each thread.
		 */
		int time;
		public boolean isStop = false;

		@Override
		public void run() {
			super.run();
			while (!isStop) {
				if (!this.isStop) {
					// After five writes, about five seconds with no acknowledgement, a disconnect
					// is broadcast, which closes the progress dialog, and the thread ends.
					if (time == 5) {
						getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
						break;
					}
					// The height unit is parsed from the user's profile string; a non-numeric
					// value throws here and ends the thread.
					WriteData.writeTimeFormat(TIME_FORMAT, DATE_FORMAT, Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()));
					time++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
