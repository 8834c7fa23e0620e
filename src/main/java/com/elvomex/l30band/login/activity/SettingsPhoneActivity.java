/*
 * Binds a band to the signed-in user over Bluetooth and then through a server request. The next
 * button enables Bluetooth or connects to a band found by name. Once connected, a SendThread
 * re-writes the command for the static SEND_TYPE every two seconds, and each BLUETOOTH_DATA reply
 * advances SEND_TYPE and replaces the thread: device type, ID, firmware version, the server bind
 * call, then user data, time, end of sync, missed calls, unread messages, formats and reminder
 * removal before SearchingSuccessfulActivity opens. A disconnect, four device-type writes or a
 * refused bind lead to SearchingWrongActivity.
 */
package com.elvomex.l30band.login.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class SettingsPhoneActivity extends BaseActivity {

	private ExchangeBean register_bean;
	private String watchType;
	private String watchId;
	/**
	 * Counts device-type query writes across every SendThread of this activity and is not reset
	 * here. Once it reaches 4, any running SendThread broadcasts BLUETOOTH_DISCONECT and stops.
	 */
	private int failure = 0;
	private TextView title_text;
	private Button next_btn;
	private int POST_TYPE;
	/**
	 * Codes for which server request is pending, checked in onParseDataRun and onAfterUIRun.
	 */
	private int BIND_DEVICE = 1;
	private int SET_TARGET = BIND_DEVICE + 1;
	/**
	 * Static, so the current step is shared by all instances of this class. At -1 no branch in
	 * SendThread matches, and a running thread only sleeps.
	 */
	private static int SEND_TYPE = -1;

	/**
	 * Step codes are only compared with SEND_TYPE, so the static and instance codes 1 to 11 just
	 * need to stay distinct.
	 */
	private static int GET_DEVICE_TYPE = 1;
	private static int GET_DEVICE_ID = 2;
	private static int GET_DEVICE_DEVICE_MSG = 3;
	private static int GET_MSG = 4;
	private static int SET_USER_MSG = 5;

	private int SET_TIME = 6;
	private int SET_NO_PHONE = 7;
	private int SET_NO_MSM = 8;
	private int SET_FORMAT = 9;
	private int REMOVE_ALL_REMINDER = 10;
	private int OUT_SYNING = 11;
	private BlueBroadcastReceiver broadcast;
	private SendThread mThread;

	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_phone_layout);
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("ZeBracelet²");
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new mOnClickListener());
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.next_btn:
				searchBluetooth();
				break;
			}
		}
	}

	/**
	 * 开启系统蓝牙
	 */
	private void searchBluetooth() {
		// When Bluetooth is off, it asks the user to enable it, and onActivityResult calls this
		// method again on RESULT_OK. Otherwise an existing connection starts the type query at
		// once. With no connection, the band address is looked up under both name spellings; a
		// match starts a connection whose BLUETOOTH_CONNECT broadcast begins the chain.
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {
			loadingProgressDialog.show();
			if (BluetoothUtils.isConnect) {
				SEND_TYPE = GET_DEVICE_TYPE;
				mThreadStrat();
			} else {
				BluetoothUtils bluetoothUtils = BluetoothUtils
						.getInstance(SettingsPhoneActivity.this);
				if (bluetoothUtils.getDeviceAddress("ZeBracelet2") != null) {
					bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZeBracelet2"));
				} else {
					bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZEBRACELET2"));
				}
				if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null
						&& bluetoothUtils.getDeviceAddress("ZEBRACELET2") == null) {
					loadingProgressDialog.dismiss();
					ToastUtils.showTextToast(SettingsPhoneActivity.this,
							getResources().getString(R.string.Failed));
				} else {
					bluetoothUtils.startConnect();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so the two calls stay
		// paired. Replies that arrive while another screen, such as the enable-Bluetooth prompt,
		// is in front are not received.
		initBroadcastReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mThread != null) {
			// Stops the send loop, which would otherwise keep writing after the screen is gone.
			mThread.isTimeOut = true;
		}
	}

	private void initBroadcastReceiver() {
		Log.w("", "------------注册广播-----------");
		broadcast = new BlueBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
		filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
		registerReceiver(broadcast, filter);
	}

	private class BlueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored while MyPushMsgService.sendOrderIndex is -1 or higher, so
			// the chain only advances when it is below -1.
			if (MyPushMsgService.sendOrderIndex >= -1)
				return;
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
				String mac = intent.getExtras().getString("address");
				address = mac;
				Log.e("", "连接成功===" + mac);
				SEND_TYPE = GET_DEVICE_TYPE;
				mThreadStrat();
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
				byte data[] = intent.getExtras().getByteArray("data");
				if (SEND_TYPE == GET_DEVICE_TYPE) {
					// A value of 11 at index 3 is taken as the L31 type. Any other value shows a
					// failure toast without starting a new thread, so the current thread keeps
					// re-sending the type query until failure reaches 4.
					if (data[3] == 11) {
						Log.e("设备类型", "产品类型为L31");
						watchType = "L31";
						SEND_TYPE = GET_DEVICE_ID;
						mThreadStrat();
					} else {
						loadingProgressDialog.dismiss();
						ToastUtils.showTextToast(SettingsPhoneActivity.this,
								getResources().getString(R.string.Failed));
					}
				} else if (SEND_TYPE == GET_DEVICE_ID) {
					String id = "";
					// The ID is read from index 3 up to, but not including, the last byte. A
					// 10-byte reply gives six characters from indices 3 to 8. Each signed byte is
					// cast straight to char.
					for (int i = 3; i < data.length - 1; i++) {
						char ch = (char) data[i];
						id += ch;
					}
					watchId = id;
					Log.e("设备类型", "产品ID:" + id);
					// the firmware version next, for the success page's update check
					SEND_TYPE = GET_MSG;
					mThreadStrat();
				} else if (SEND_TYPE == GET_DEVICE_DEVICE_MSG) {
					String msg = "";
					for (int i = 3; i < data.length - 1; i++) {
						char ch = (char) data[i];
						msg += ch;
					}
					ToastUtils.showTextToast(getApplicationContext(), msg);
					SEND_TYPE = GET_MSG;
					mThreadStrat();
				} else if (SEND_TYPE == GET_MSG) {
					// Stored as the two signed bytes joined by a dot; bytes 1 and 5 give "1.5".
					// SearchingWrongActivity later reads this value as bind.version. Writes then
					// stop while the bind request runs, and the chain only resumes when the server
					// answers "0".
					L30BandApplication.getInstance().sp.edit().putString("bind.version", data[3] + "." + data[4]).commit();
					mThread.isTimeOut = true;
					queryDevice();
				} else if (SEND_TYPE == SET_USER_MSG) {
					Log.e("", "-----设置个人信息完成----");
					if (mThread != null) {
						mThread.isTimeOut = true;
					}
					SEND_TYPE = SET_TIME;
					mThreadStrat();
				} else if (SEND_TYPE == SET_TIME) {
					// 发送结束同步命令
					SEND_TYPE = OUT_SYNING;
					mThreadStrat();
				} else if (SEND_TYPE == OUT_SYNING) {
					// 是否未接电话
					SEND_TYPE = SET_NO_PHONE;
					mThreadStrat();
				} else if (SEND_TYPE == SET_NO_PHONE) {
					// 是否有未读短信
					SEND_TYPE = SET_NO_MSM;
					mThreadStrat();
				} else if (SEND_TYPE == SET_NO_MSM) {
					// 设置公制和时间格式
					SEND_TYPE = SET_FORMAT;
					mThreadStrat();
				} else if (SEND_TYPE == REMOVE_ALL_REMINDER) {
					// End of the chain: with SEND_TYPE at -1 no further commands are written, and
					// this screen stays open beneath the success screen.
					SEND_TYPE = -1;
					mThread.isTimeOut = true;
					Intent in = new Intent(SettingsPhoneActivity.this,
							SearchingSuccessfulActivity.class);
					startActivity(in);
				} else if (SEND_TYPE == SET_FORMAT) {
					// 移除所有提醒
					SEND_TYPE = REMOVE_ALL_REMINDER;
					mThreadStrat();
				} else if (data[3] == (byte) 0x57 && data[4] == 0) {
				} else if (data[3] == (byte) 0xb1 && data[4] == 0) {
				}
			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_DISCONECT)) {
				ToastUtils.showTextToast(SettingsPhoneActivity.this,
						getResources().getString(R.string.Failed));
				Log.e("", "断开连接===" + address);
				// A SendThread that reaches four device-type writes sends this same action, so a
				// timeout also lands here and closes the client.
				BluetoothUtils.getInstance(getApplicationContext())
						.shutdownClient();
				Intent in = new Intent(SettingsPhoneActivity.this,
						SearchingWrongActivity.class);
				startActivity(in);
				finish();
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {
			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
				String mac = intent.getExtras().getString("address");
			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_WRITE_OK)) {
			}
		}
	}

	private void mThreadStrat() {
		// The old thread is not joined. It stops at its next check of isTimeOut, while the new
		// thread writes the command for the SEND_TYPE set just before the call.
		if (mThread != null) {
			mThread.isTimeOut = true;
		}
		mThread = new SendThread();
		mThread.start();
	}

	class SendThread extends Thread {
		public volatile boolean isTimeOut = false;

		@Override
		public void run() {
			// Each pass writes one command and sleeps two seconds. In the type step the first
			// write raises failure to 1, and the fifth pass sees 4 and broadcasts, about eight
			// seconds after a fresh start.
			while (!isTimeOut) {
				if (failure == 4) {
					sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					break;
				}
				if (isTimeOut) {
					break;
				}

				try {
					if (SEND_TYPE == GET_DEVICE_TYPE) {
						failure++;
						WriteData.writeDeviceMsg(0);
					} else if (SEND_TYPE == GET_DEVICE_ID) {
						WriteData.writeDeviceMsg(1);
					} else if (SEND_TYPE == GET_DEVICE_DEVICE_MSG) {
						WriteData.writeDeviceMsg(2);
					} else if (SEND_TYPE == GET_MSG) {
						WriteData.writeDeviceMsg(3);
					} else if (SEND_TYPE == SET_USER_MSG) {
						// The birthday needs at least three '-'-separated parts, read as year,
						// month and day. Fewer parts throw ArrayIndexOutOfBoundsException, which
						// the InterruptedException catch does not cover, ending the thread.
						String[] birthDate = L30BandApplication.getInstance().user
								.getBirthday().split("-");
						String height;
						// With height unit "1", the stored height is parsed as an int and passed
						// through MathUtils.inToCm; any other unit sends it as stored.
						if (L30BandApplication.getInstance().user
								.getHeight_unit().equals("1")) {
							height = L30BandApplication.getInstance().user
									.getHeight();
							height = ""
									+ MathUtils.inToCm(Integer
											.parseInt(height));
						} else {
							height = L30BandApplication.getInstance().user
									.getHeight();
						}
						String weight;
						if (L30BandApplication.getInstance().user
								.getWeight_unit().equals("1")) {
							weight = L30BandApplication.getInstance().user
									.getWeight();
							// The two lbsToKg parts are joined with a dot and multiplied by 100,
							// producing a double string: "70.5" becomes "7050.0". The other branch
							// truncates to int, so "70.5" becomes "7050".
							String wei = MathUtils.lbsToKg(weight)[0] + "."
									+ MathUtils.lbsToKg(weight)[1];
							weight = Double.parseDouble(wei) * 100 + "";
						} else {
							weight = (int) (Double
									.parseDouble(L30BandApplication.getInstance().user
											.getWeight()) * 100)
									+ "";
						}
						WriteData.writeSetInformation(

						L30BandApplication.getInstance().user.getGendar(),
								birthDate[0], birthDate[1], birthDate[2], height, weight);
					} else if (SEND_TYPE == SET_TIME) {
						// Uses the device's default calendar. Calendar.MONTH counts from zero,
						// hence the +1, and values are not zero-padded, so September sends "9".
						Calendar c = Calendar.getInstance();
						String year = c.get(Calendar.YEAR) + "";
						String month = (c.get(Calendar.MONTH) + 1) + "";
						String day = c.get(Calendar.DAY_OF_MONTH) + "";
						String hours = c.get(Calendar.HOUR_OF_DAY) + "";
						String minth = c.get(Calendar.MINUTE) + "";
						String s = c.get(Calendar.SECOND) + "";
						Log.e("", "year=" + year + " month=" + month + " day="
								+ day + " hours=" + hours + " minth=" + minth
								+ " s=" + s);
						WriteData.writeSetTime(year, month, day, hours, minth,
								s);
					} else if (SEND_TYPE == SET_NO_PHONE) {
						WriteData
								.writeUnReadPhone(MyPushMsgService.misCallnum);
					} else if (SEND_TYPE == SET_NO_MSM) {
						WriteData.writeUnReadMsm(MyPushMsgService.unReadsmsNum);
					} else if (SEND_TYPE == SET_FORMAT) {
						// The third argument is the user's height unit parsed as an int.
						WriteData.writeTimeFormat(1, 1, Integer
								.parseInt(L30BandApplication.getInstance().user
										.getHeight_unit()));
					} else if (SEND_TYPE == REMOVE_ALL_REMINDER) {
						WriteData.writeDeleteAllRemind();
					} else if (SEND_TYPE == OUT_SYNING) {
						WriteData.outSyning();
					}
					sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 绑定手环
	 */
	private void queryDevice() {
		// Posts the user ID, band ID and type with isDefault=0 as request type "3". The reply is
		// parsed in onParseDataRun and then handled in onAfterUIRun under BIND_DEVICE.
		register_bean = new ExchangeBean();
		exchangeBase.setRequestType("3");
		String url = "https://app.vendor.example/sport/api/device_bind?";
		String postContent = "userId="
				+ L30BandApplication.getInstance().user.getUserId()
				+ "&watchId=" + watchId + "&watchType=" + watchType
				+ "&isDefault=0";
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		POST_TYPE = BIND_DEVICE;
		exchangeBase.start(this, register_bean);
	}

	/**
	 * 设置运动目标
	 */
	private void setTarget(String type) {
		// Builds the path from the target type and user ID and posts with isDefault=1 as request
		// type "2". Because POST_TYPE is set to BIND_DEVICE, its reply goes through the bind
		// handling below.
		register_bean = new ExchangeBean();
		exchangeBase.setRequestType("2");
		String url = "https://app.vendor.example/appscomm/api/sport-info/target/set/"
				+ type
				+ "+/"
				+ L30BandApplication.getInstance().user.getUserId()
				+ "?";
		String postContent = "userId="
				+ L30BandApplication.getInstance().user.getUserId()
				+ "&watchId=" + watchId + "&watchType=" + watchType
				+ "&isDefault=1";
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		POST_TYPE = BIND_DEVICE;
		exchangeBase.start(this, register_bean);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("--------------------" + result.getCallBackContent());
		// Parsing is skipped on an empty reply; onAfterUIRun then shows the busy toast instead.
		if (result.getCallBackContent() != null) {
			if (POST_TYPE == BIND_DEVICE) {
				MoreJsonPase.deviceBind(result);
			}
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// No reply ends the chain here: only a toast appears, and no thread is restarted.
		if (result.getCallBackContent() == null) {
			ToastUtils.showTextToast(getApplicationContext(), getResources()
					.getString(R.string.ServerBusy));

		} else {
			if (POST_TYPE == BIND_DEVICE) {
				String value = ((HashMap<String, String>) result
						.getParseBeanClass()).get("result");
				// "0" means the bind was accepted, so the band's ID, type and MAC are stored and
				// the chain resumes with the user data. Any other result shows a dialog with a
				// support address chosen by UI language and the band ID; its OK button closes the
				// Bluetooth client and opens SearchingWrongActivity.
				if (value.equals("0")) {
					L30BandApplication.getInstance().deviceMsg
							.setDeviceId(watchId);
					L30BandApplication.getInstance().deviceMsg
							.setDeviceType(watchType);
					L30BandApplication.getInstance().deviceMsg
							.setDeviceMac(address);
					SEND_TYPE = SET_USER_MSG;
					mThreadStrat();
				} else {
					Locale locale = getResources().getConfiguration().locale;
					String language = locale.getLanguage();
					Log.e("", "language=======" + language);
					String email;
					if (language.endsWith("ja"))
						email = "support_japan@vendor.example";
					else
						email = "support@vendor.example";

					String message = String
							.format(getResourcesString(R.string.CurrentUserWatches),
									email);

					new AlertDialog.Builder(SettingsPhoneActivity.this)
							.setTitle(getResourcesString(R.string.tips))
							.setMessage(message + "\nD/N:" + watchId)
							.setPositiveButton(
									getResourcesString(R.string.Ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											BluetoothUtils
													.getInstance(
															getApplicationContext())
													.shutdownClient();
											startActivity(new Intent(
													SettingsPhoneActivity.this,
													SearchingWrongActivity.class));
											finish();
										}
									}).show();
				}
			} else if (POST_TYPE == SET_TARGET) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("", "resultCode=============" + resultCode);
		// The request code is not checked; any successful result retries the search.
		if (resultCode == RESULT_OK) {
			searchBluetooth();
		}
	}
}
