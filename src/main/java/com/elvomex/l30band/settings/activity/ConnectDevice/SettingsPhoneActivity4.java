/*
 * Runs the device-binding wizard step that talks to the wristband over Bluetooth and then
 * registers it with the server. Pressing next connects (or reuses a connection), and each state in
 * the static SEND_TYPE is resent by a background thread every two seconds until a broadcast reply
 * moves the receiver to the next state. The order is device type, ID, firmware string, software
 * version, server bind, user profile, clock, the OUT_SYNING write, missed calls, unread messages,
 * format, reminder wipe, each active reminder, and finally goals. A reply whose byte 3 is 0x59
 * with status byte 0 ends the chain by opening the success screen; a disconnect opens the failure
 * screen.
 */
package com.elvomex.l30band.settings.activity.ConnectDevice;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.login.activity.SearchingSuccessfulActivity;
import com.elvomex.l30band.login.activity.SearchingWrongActivity;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class SettingsPhoneActivity4 extends BaseActivity {

	/**
	 * Codes for the later setup states; together with the GET_* codes below they take the distinct
	 * values 1 to 11, so each SEND_TYPE comparison matches only one state.
	 */
	private int SET_TIME = 0x06;
	private int SET_NO_PHONE = 0x07;
	private int SET_NO_MSM = 0x08;
	private int SET_FORMAT = 0x09;
	private int REMOVE_ALL_REMINDER = 0x0a;
	private int OUT_SYNING = 0x0b;
	/**
	 * Static, so the current state is shared by every instance and outlives the activity; -1 means
	 * no state, and the send thread then writes nothing.
	 */
	private static int SEND_TYPE = -1;
	/**
	 * Counts device-type requests sent; it is not reset in this class, so later attempts in the
	 * same instance start from the old count.
	 */
	private int failure = 0;

	private Button next_btn;
	private TextView title_text;
	private BlueBroadcastReceiver broadcast;
	private SendThread mThread;// type=0,获取产品类型 type=1,获取产品ID
								// type=2,获取固件版本号 type=3.获取软件版本
	private String watchType;
	private String watchId;
	private String address;
	private ExchangeBean register_bean;
	private int BIND_DEVICE = 1;
	private int SET_TARGET = 2;
	/**
	 * Says which request onAfterUIRun is handling; it is set to BIND_DEVICE before each request is
	 * started.
	 */
	private int POST_TYPE;
	/**
	 * Extra from the launching intent; when present it is passed on to the success screen with
	 * type "3", otherwise type "2" is used.
	 */
	private String flag = null;

	private static int GET_DEVICE_TYPE = 01;
	private static int GET_DEVICE_ID = 02;
	private static int GET_DEVICE_DEVICE_MSG = 3;
	private static int GET_MSG = 4;
	private static int SET_USER_MSG = 05;

	/**
	 * Position in mList of the reminder SendReminder is writing; the receiver moves it forward
	 * after each acknowledged reminder.
	 */
	private int reminderIndex = 0;
	private SendReminder reminderThread;
	/**
	 * Reminders of the current user, loaded once in onCreate and read by both the receiver and
	 * SendReminder.
	 */
	private ArrayList<Reminder> mList;

	/**
	 * Only wires the views and loads reminders; nothing is sent until the next button calls
	 * searchBluetooth.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_phone_layout);
		if (getIntent().getExtras() != null) {
			flag = getIntent().getExtras().getString("flag");
		}

		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("ZeBracelet²");
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new mOnClickListener());

		mList = SQLService.queryReminder(L30BandApplication.getInstance().user
				.getUserId());
	}

	/**
	 * If Bluetooth is off, asks the user to turn it on with request code 1, and onActivityResult
	 * calls this method again on RESULT_OK. When a link already exists the chain starts at once
	 * with GET_DEVICE_TYPE; otherwise the chain starts from the BLUETOOTH_CONNECT broadcast.
	 */
	private void searchBluetooth() {
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {

			if (null != loadingProgressDialog) {
				loadingProgressDialog.show();
			}

			BluetoothUtils.getInstance(getApplicationContext());

			if (BluetoothUtils.isConnect) {
				SEND_TYPE = GET_DEVICE_TYPE;
				mThreadStrat();
			} else {
				BluetoothUtils bluetoothUtils = BluetoothUtils
						.getInstance(getApplicationContext());
				// The device is looked up by its advertised name, with one retry using the same
				// name before giving up.
				String address = bluetoothUtils.getDeviceAddress("ZeBracelet2");
				if (address == null) {
					address = bluetoothUtils.getDeviceAddress("ZeBracelet2");
				}
				bluetoothUtils.getBlueDevice(address);

				if (address != null) {
					bluetoothUtils.startConnect();
				} else {
					// No device with that name was found, so the wizard goes straight to the
					// failure screen.
					startActivity(new Intent(SettingsPhoneActivity4.this,
							SearchingWrongActivity.class));
					SettingsPhoneActivity4.this.finish();
				}
			}
		}
	}

	/**
	 * The receiver is live only while the activity is in the foreground; replies that arrive while
	 * it is paused are not seen, and the send thread keeps resending until it gets one after
	 * resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initBroadcastReceiver();

	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcast);
	}

	/**
	 * Threads stop only at their next loop check, so a thread asleep here may wake up and exit up
	 * to two seconds after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mThread != null) {
			mThread.isTimeOut = true;
		}
		if (targetThread != null) {
			targetThread.isTimeOut = true;
		}
		if (reminderThread != null) {
			reminderThread.isTimeOut = true;
		}
	}

	/**
	 * 初始化广播
	 */
	private void initBroadcastReceiver() {
		Log.w("", "------------注册广播-----------");
		broadcast = new BlueBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);// 连接成功
		filter.addAction(BluetoothUtils.BLUETOOTH_DATA); // 接收到数据
		filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);// 连接失败
		filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);// // 超时
		filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);// 开始连接
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);// 写数据失败
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);// 写数据成功
		registerReceiver(broadcast, filter);
	}

	/**
	 * At most one SendThread is meant to run: the old one is flagged to stop before the new one
	 * starts. The old one may still finish its current sleep.
	 */
	private void mThreadStrat() {
		if (mThread != null) {
			mThread.isTimeOut = true;
		}
		mThread = new SendThread();
		mThread.start();
	}

	/**
	 * Resends the request for the current SEND_TYPE every 2 seconds until flagged to stop.
	 * SEND_TYPE is reread on each pass, so a state change takes effect on the next write even
	 * before a restart.
	 */
	class SendThread extends Thread {

		public volatile boolean isTimeOut = false;

		@Override
		public void run() {
			while (!isTimeOut) {

				// Example: failure goes 1, 2, 3, 4 on four device-type writes about 2 s apart; the
				// fifth pass sees 4 and broadcasts a disconnect, which the receiver turns into the
				// failure screen.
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
						// Sends gender, birth year, month and day, height and weight; when no
						// birthday is stored, today's date in yyyy-MM-dd is used so the split
						// below still yields three parts.
						String birthday = L30BandApplication.getInstance().user
								.getBirthday();
						if (GeneralUtils.isNull(birthday)) {
							Calendar calendar = Calendar.getInstance();
							DateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd");
							birthday = dateFormat.format(calendar.getTime());
						}

						String[] birthDate = birthday.split("-");
						// 身高
						String height = "";
						// Height unit "1" means the stored height is in inches and is converted
						// with MathUtils.inToCm; any other value is sent as stored.
						if (L30BandApplication.getInstance().user
								.getHeight_unit().equals("1")) {// 英制
							String h = L30BandApplication.getInstance().user
									.getHeight();
							height = "" + MathUtils.inToCm(Integer.parseInt(h));
						} else {// 公制
							height = L30BandApplication.getInstance().user
									.getHeight();
						}

						String weight = "";
						if (L30BandApplication.getInstance().user
								.getWeight_unit().equals("1")) {// 英制
							String w = L30BandApplication.getInstance().user
									.getWeight();
							// lbsToKg returns the kilogram value split in two parts, which are
							// joined with a dot, parsed and scaled by 100; the int cast truncates
							// any remaining fraction.
							int ww = (int) (Double.parseDouble(MathUtils
									.lbsToKg(w)[0]
									+ "."
									+ MathUtils.lbsToKg(w)[1]) * 100);
							weight = ww + "";
						} else {
							// Stored kilograms are sent times 100, e.g. "65.5" gives 6550.
							int w = (int) (Double
									.parseDouble(L30BandApplication
											.getInstance().user.getWeight()) * 100);
							weight = w + "";
						}

						WriteData
								.writeSetInformation(
										L30BandApplication.getInstance().user
												.getGendar(), birthDate[0], birthDate[1],
										birthDate[2], height, weight);
					} else if (SEND_TYPE == SET_TIME) {
						Calendar c = Calendar.getInstance();
						String year = "" + c.get(Calendar.YEAR);
						// Calendar.MONTH counts from 0, so one is added; March gives "3".
						String month = "" + (c.get(Calendar.MONTH) + 1);
						String day = "" + c.get(Calendar.DATE);
						String hours = "" + c.get(Calendar.HOUR_OF_DAY);
						String minth = "" + c.get(Calendar.MINUTE);
						String s = "" + c.get(Calendar.SECOND);
						Log.e("", "year=" + year + " month=" + month + " day="
								+ day + " hours=" + hours + " minth=" + minth
								+ " s=" + s);
						WriteData
								.writeSetTime(year, month, day, hours, minth, s);
					} else if (SEND_TYPE == SET_NO_PHONE) {
						// Counts are read from static fields of MyPushMsgService at the moment of
						// each resend.
						WriteData
								.writeUnReadPhone(MyPushMsgService.misCallnum);
					} else if (SEND_TYPE == SET_NO_MSM) {
						WriteData.writeUnReadMsm(MyPushMsgService.unReadsmsNum);
					} else if (SEND_TYPE == SET_FORMAT) {
						// The third argument is the parsed height unit; a non-numeric unit throws
						// NumberFormatException, which this loop does not catch.
						WriteData
								.writeTimeFormat(
										1,
										1,
										Integer.parseInt(L30BandApplication
												.getInstance().user
												.getHeight_unit()));
					} else if (SEND_TYPE == REMOVE_ALL_REMINDER) {
						WriteData.writeDeleteAllRemind();
					} else if (SEND_TYPE == OUT_SYNING) {
						WriteData.outSyning();
					}

					// One write per 2 seconds; the loop leaves only when the flag is set or the
					// failure limit is reached.
					sleep(2000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Drives the state machine: each reply either advances SEND_TYPE and restarts the send thread,
	 * or starts the reminder or goal thread.
	 */
	private class BlueBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Every event is ignored while MyPushMsgService.sendOrderIndex is -1 or higher.
			if (MyPushMsgService.sendOrderIndex < -1) {
				// 连接成功
				if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
					String mac = intent.getExtras().getString("address");
					address = mac;
					Log.e("", "连接成功===" + mac);
					SEND_TYPE = GET_DEVICE_TYPE;
					mThreadStrat();
				}
				// 接受数据
				else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
					byte[] data = intent.getExtras().getByteArray("data");
					// Replies shorter than 4 bytes are dropped; byte 3 selects the branch and byte
					// 4, when present, is the status.
					if (data == null || data.length < 4) {
						return;
					}
					boolean hasStatus = data.length > 4;

					// Checked before any SEND_TYPE branch, so this reply is handled in any state.
					// It moves to the next reminder with state "1". Example: states [1,0,1] at
					// index 0 step to index 2; the next such reply reaches index 3, past the end,
					// and goals are sent.
					if (data[3] == 0x08 && hasStatus && data[4] == 0) {
						boolean isReminder = false;
						if (reminderThread != null) {
							reminderThread.isTimeOut = true;
						}
						reminderIndex++;
						if (reminderIndex < mList.size()) {
							for (int i = reminderIndex; i < mList.size(); i++) {
								if (mList.get(i).getState().equals("1")) {
									reminderIndex = i;
									isReminder = true;
									break;
								}
							}
						}

						if (isReminder) {
							if (reminderThread != null) {
								reminderThread.isTimeOut = true;
							}
							reminderThread = new SendReminder();
							reminderThread.start();

						} else {// 下发运动目标
							// Setting -1 leaves no SEND_TYPE branch to match, so later replies are
							// handled only by the byte-3 checks above.
							SEND_TYPE = -1;
							if (reminderThread != null) {
								reminderThread.isTimeOut = true;
							}
							if (targetThread != null) {
								targetThread.isTimeOut = true;
							}
							targetThread = new TargetThread();
							targetThread.start();

						}

					} else if (data[3] == 0x59 && hasStatus && data[4] == 0) {
						// Goals were acknowledged; this is the only path to the success screen.
						if (targetThread != null) {
							targetThread.isTimeOut = true;
						}
						loadingProgressDialog.dismiss();

						if (flag != null) {
							startActivity(new Intent(
									SettingsPhoneActivity4.this,
									SearchingSuccessfulActivity.class)
									.putExtra("flag", flag).putExtra("type",
											"3"));
						} else {
							startActivity(new Intent(
									SettingsPhoneActivity4.this,
									SearchingSuccessfulActivity.class)
									.putExtra("type", "2"));
						}

					} else if (SEND_TYPE == GET_DEVICE_TYPE) {// 获取产品类型
						// Only a reply with byte 3 equal to 0x0b is accepted; any other reply
						// stops the sender and shows a failure toast, leaving the user on this
						// screen.
						Log.e("", "-----------------获取产品类型----------------");
						if (data[3] == 0x0b) {
							Log.e("设备类型", "产品类型为L31");
							watchType = "L31";
							SEND_TYPE = GET_DEVICE_ID;
							mThreadStrat();
						} else {
							if (mThread != null) {
								mThread.isTimeOut = true;
							}
							loadingProgressDialog.dismiss();
							ToastUtils
									.showTextToast(
											SettingsPhoneActivity4.this,
											getResources()
													.getString(
															R.string.Failed));
						}
					} else if (SEND_TYPE == GET_DEVICE_ID) {
						Log.e("", "---------------获取产品ID---------------------");
						String id = "";
						// Bytes from index 3 up to but not including the last one become
						// characters; a 10-byte reply yields 6 characters.
						for (int i = 3; i < data.length - 1; i++) {
							id += ((char) data[i]);
						}
						watchId = id;
						Log.e("设备类型", "产品ID:" + id);

						// The firmware string read in this state is only logged.
						SEND_TYPE = GET_DEVICE_DEVICE_MSG;
						mThreadStrat();

					} else if (SEND_TYPE == GET_DEVICE_DEVICE_MSG) {
						String msg = "";
						for (int i = 3; i < data.length - 1; i++) {
							msg += ((char) data[i]);
						}
						Log.e("固件版本", "固件版本号为:" + msg);

						SEND_TYPE = GET_MSG;
						mThreadStrat();
					} else if (SEND_TYPE == SET_USER_MSG) {
						Log.e("", "-----设置个人信息完成----");

						// mThreadStrat would stop the thread anyway; from here each state's reply
						// just selects the next write.
						if (mThread != null) {
							mThread.isTimeOut = true;
						}
						SEND_TYPE = SET_TIME;
						mThreadStrat();

					} else if (SEND_TYPE == SET_TIME) {

						SEND_TYPE = OUT_SYNING;
						mThreadStrat();

					} else if (SEND_TYPE == OUT_SYNING) {

						SEND_TYPE = SET_NO_PHONE;
						mThreadStrat();

					} else if (SEND_TYPE == SET_NO_PHONE) {

						SEND_TYPE = SET_NO_MSM;
						mThreadStrat();

					} else if (SEND_TYPE == SET_NO_MSM) {

						SEND_TYPE = SET_FORMAT;
						mThreadStrat();

					} else if (SEND_TYPE == REMOVE_ALL_REMINDER) {

						// No null check is needed here: reaching this state started a send thread.
						// It is stopped so the wipe command is not resent while reminders go out.
						mThread.isTimeOut = true;
						// Finds the first reminder with state "1" and starts SendReminder on it;
						// with none active, or an empty list, the goals are sent instead.
						if (mList != null && mList.size() != 0) {
							boolean isReminder = false;
							for (int i = 0; i < mList.size(); i++) {
								if (mList.get(i).getState().equals("1")) {
									reminderIndex = i;
									isReminder = true;
									break;
								}
							}

							if (isReminder) {
								reminderThread = new SendReminder();
								reminderThread.start();
							} else {
								// 下发运动目标
								SEND_TYPE = -1;
								if (reminderThread != null) {
									reminderThread.isTimeOut = true;
								}
								if (targetThread != null) {
									targetThread.isTimeOut = true;
								}
								targetThread = new TargetThread();
								targetThread.start();
							}

						} else {

							SEND_TYPE = -1;
							if (reminderThread != null) {
								reminderThread.isTimeOut = true;
							}
							if (targetThread != null) {
								targetThread.isTimeOut = true;
							}
							targetThread = new TargetThread();
							targetThread.start();
						}

					} else if (SEND_TYPE == SET_FORMAT) {

						// After the format reply, stored reminders on the band are wiped before
						// new ones are written.
						SEND_TYPE = REMOVE_ALL_REMINDER;
						mThreadStrat();

					} else if (SEND_TYPE == GET_MSG) {
						// Version is built as byte3.byte4, e.g. bytes 1 and 5 give "1.5"; with no
						// byte 4 the minor part is 0.
						int major = data[3] & 0xFF;
						int minor = hasStatus ? data[4] & 0xFF : 0;
						Log.e("", "--s1:" + major + "|s2:" + minor);
						final String version = "" + major + "." + minor;

						Log.e("软件版本", "软件版本号为:" + version);

						// commit writes the preference synchronously on the receiver's thread.
						L30BandApplication
								.getInstance()
								.sp.edit()
								.putString("bind.version", version).commit();
						String server_version = L30BandApplication
								.getInstance().sp.getString(
										"server.firmware.version", "");
						Log.d("", "--服务器固件最新版本为:" + server_version);
						if (mThread != null) {
							mThread.isTimeOut = true;
						}
						// Sending stops here; the chain resumes only when the server reply reaches
						// onAfterUIRun.
						queryDevice();

					} else if (data[3] == 0x57 && hasStatus && data[4] == 0) {
					} else if (data[3] == -79 && hasStatus && data[4] == 0) {
					}

				}
				// 断开连接
				else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
					// Any disconnect, including the one the send thread broadcasts after four
					// failed type requests, ends the wizard on the failure screen.
					ToastUtils.showTextToast(
							SettingsPhoneActivity4.this,
							getResources().getString(R.string.Failed));
					Log.e("", "断开连接===" + address);
					startActivity(new Intent(SettingsPhoneActivity4.this,
							SearchingWrongActivity.class));
					SettingsPhoneActivity4.this.finish();
				}
				// 超时连接
				else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {

				}
				// 开始连接
				else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {

				}
				// 写数据失败
				else if (intent
						.getAction()
						.equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {

				}
				// 写入成功
				else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {

				}
			}
		}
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
			default:
				break;
			}
		}

	}

	/**
	 * Posts user ID, watch ID and watch type from the Bluetooth replies to the bind endpoint; the
	 * reply comes back through onParseDataRun and then onAfterUIRun.
	 */
	private void queryDevice() {
		register_bean = new ExchangeBean();
		exchangeBase.setRequestType("3");
		String url = "https://api.example/sport/api/device_bind?";
		String postContent = "userId="
				+ L30BandApplication.getInstance().user.getUserId()
				+ "&watchId=" + watchId + "&watchType=" + watchType + "&isDefault=0";
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		POST_TYPE = BIND_DEVICE;
		exchangeBase.start(this, register_bean);
	}

	/**
	 * Builds a target URL from the type and the user ID and posts the same device fields as the
	 * bind request, with isDefault set to 1.
	 */
	private void setTarget(String type) {
		register_bean = new ExchangeBean();
		exchangeBase.setRequestType("2");
		String url = "https://api.example/service/api/sport-info/target/set/" + type + "+/"
				+ L30BandApplication.getInstance().user.getUserId() + "?";
		String postContent = "userId="
				+ L30BandApplication.getInstance().user.getUserId()
				+ "&watchId=" + watchId + "&watchType=" + watchType + "&isDefault=" + 1;
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		POST_TYPE = BIND_DEVICE;
		exchangeBase.start(this, register_bean);
	}

	// 后台线程
	@Override
	public void onParseDataRun(ExchangeBean result) {
		// Runs off the UI thread; the parsed map is stored on the bean for onAfterUIRun to read.
		super.onParseDataRun(result);
		System.out.println("--------------------" + result.getCallBackContent());
		if (null != result.getCallBackContent()) {
			MoreJsonPase.deviceBind(result);
		}
	}

	// 前台线程
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// A null body means no usable server reply; a toast is shown and the loading dialog stays
		// open.
		if (null == result.getCallBackContent()) {
			ToastUtils.showTextToast(getApplicationContext(), getResources()
					.getString(R.string.ServerBusy));
		} else {
			if (POST_TYPE == BIND_DEVICE) {
				HashMap<String, Object> results = (HashMap<String, Object>) result
						.getParseBeanClass();
				// A result of "0" accepts the bind: the device ID, type and MAC are stored on the
				// application object, and the band setup chain resumes with the user profile.
				if (((String) results.get("result")).equals("0")) {
					L30BandApplication.getInstance().deviceMsg.setDeviceId(watchId);
					L30BandApplication.getInstance().deviceMsg.setDeviceType(watchType);
					L30BandApplication.getInstance().deviceMsg.setDeviceMac(address);

					SEND_TYPE = SET_USER_MSG;
					mThreadStrat();
				} else {

					// Any other result means the bind was refused; a dialog shows the watch ID and
					// a support address chosen by language.
					loadingProgressDialog.dismiss();

					String email = "";
					Locale locale = getResources().getConfiguration().locale;
					String language = locale.getLanguage();
					Log.e("", "language=======" + language);
					// endsWith on the language code selects the Japanese address only for codes
					// ending in "ja".
					if (language.endsWith("ja"))
						email = "support_ja@helpdesk.example";
					else
						email = "support@helpdesk.example";

					String message = String.format(
							getResourcesString(R.string.CurrentUserWatches),
							email);
					new AlertDialog.Builder(SettingsPhoneActivity4.this)
							.setTitle(getResourcesString(R.string.tips))
							.setMessage(message + "\nD/N:" + watchId)
							.setPositiveButton(
									getResourcesString(R.string.Cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The positive button, labelled Cancel, drops the
											// Bluetooth link before leaving for the failure
											// screen.
											BluetoothUtils
													.getInstance(
															getApplicationContext())
													.shutdownClient();
											startActivity(new Intent(
													SettingsPhoneActivity4.this,
													SearchingWrongActivity.class));
											SettingsPhoneActivity4.this
													.finish();
										}
									})
							.setNegativeButton(
									getString(R.string.Contactsupport),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String email = "";
											Locale locale = getResources()
													.getConfiguration().locale;
											String language = locale
													.getLanguage();
											Log.e("", "language======="
													+ language);
											if (language.endsWith("ja"))
												email = "mailto:support_ja@helpdesk.example";
											else
												email = "mailto:support@helpdesk.example";

											Log.d("", "email=======" + email);
											// 通过Intent调用发邮件
											Intent data = new Intent(
													Intent.ACTION_SENDTO);
											// ACTION_SENDTO with a mailto URI opens a mail app
											// with the subject and the watch ID already filled in.
											data.setData(Uri.parse(email));
											data.putExtra(
													Intent.EXTRA_SUBJECT,
													"[ZeBracelet² Android App] Help request");
											data.putExtra(Intent.EXTRA_TEXT,
													"DN：" + watchId);

											startActivity(data);

										}
									}).show();
				}
			} else if (POST_TYPE == SET_TARGET) {

			}
		}

	}

	// 跳转蓝牙开启页面后返回的回调方法判断
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("", "resultCode=============" + resultCode);
		// Only a successful enable retries the search; declining leaves the user on this screen.
		if (resultCode == RESULT_OK) {
			searchBluetooth();
		}

	}

	/*
	 * 下发运动目标
	 */
	private TargetThread targetThread;

	/**
	 * Writes the goals from the Target singleton every second until the 0x59 reply or onDestroy
	 * stops it.
	 */
	private class TargetThread extends Thread {

		public volatile boolean isTimeOut = false;

		@Override
		public void run() {
			super.run();
			// The inner check repeats the loop condition; the flag is volatile, so a stop set by
			// another thread is seen on the next pass.
			while (!isTimeOut) {
				if (isTimeOut) {
					break;
				}

				WriteData.writeSetTarget(
						Target.Instance().getStep_target(), Target.Instance()
								.getDistance_target(), Target.Instance()
								.getActive_minutes_target(),
						Target.Instance().getCalories_target(), Target
								.Instance().getSleep_target());

				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 下发提醒
	 */
	private class SendReminder extends Thread {

		/**
		 * Set by the receiver or onDestroy; each new reminder gets a fresh thread and the old one
		 * is flagged.
		 */
		public volatile boolean isTimeOut = false;

		@Override
		public void run() {
			super.run();
			while (!isTimeOut) {
				if (isTimeOut) {
					break;
				}

				// Reads reminderIndex on every pass and expects time as "hour:minute"; a value
				// without a colon makes time[1] throw.
				String[] time = mList.get(reminderIndex).getTime().split(":");

				// Resent every 2 seconds until the receiver sees a 0x08 reply with status byte 0
				// and moves on.
				WriteData.writeAddRemind(mList.get(reminderIndex).getType(),
						time[0], time[1], mList.get(reminderIndex).getWeek(),
						mList.get(reminderIndex).getNote());

				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
