/*
 * Runs the band pairing flow: it makes sure Bluetooth is on, connects to the address
 * BluetoothUtils returns for a fixed type string, then steps through a scripted exchange with the
 * band and registers it with the server. The static SEND_TYPE step decides which request
 * SendThread rewrites every two seconds and how BlueBroadcastReceiver reads the next data packet.
 * The order is device type, device id, a bind call through exchangeBase, device message, then a
 * final message that opens the success screen; a wrong type, a disconnect or a rejected bind opens
 * the error screen. The receiver lives only between onResume and onPause, and onDestroy stops both
 * threads through their flags.
 */
package com.elvomex.l30band.login.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.HashMap;

/**
 * 搜索手环
 */
public class ZefitSearchingActivity extends BaseActivity {

	private BlueBroadcastReceiver blueBR;
	/**
	 * Static, so the current step is shared by every instance and outlives the activity; at -1 no
	 * step is active and SendThread only sleeps in its loop without writing.
	 */
	private static int SEND_TYPE = -1;
	private static int GET_DEVICE_TYPE = 1;
	private static int GET_DEVICE_ID = 2;
	private static int GET_DEVICE_DEVICE_MSG = 3;
	private static int GET_MSG = 4;
	/**
	 * Counts device-type requests sent; SendThread reports a disconnect once it reaches 4.
	 */
	private int failure = 0;
	private SendThread mThread;
	private ExchangeBean register_bean;
	private DeviceMsg device;
	private TextView title_text;
	private ImageView dot;
	private ImgThread imgThread;
	private Button try_again_btn;
	private String watchId;
	private String watchType;
	private String address;

	/**
	 * Created while the activity is constructed on the main thread, so messages from ImgThread are
	 * handled there and may touch the dot view.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

				// Message 2 advances imgPostion through 0 to 5, each value showing the next dot
				// drawable; at 5 it resets to 0 and shows the base image, so one full cycle takes
				// six ticks, about six seconds at ImgThread's one-second pace.
				case 2:
					if (imgPostion == 0) {
						imgPostion++;
						dot.setBackgroundResource(R.drawable.dot1);
					} else if (imgPostion == 1) {
						imgPostion++;
						dot.setBackgroundResource(R.drawable.dot2);
					} else if (imgPostion == 2) {
						imgPostion++;
						dot.setBackgroundResource(R.drawable.dot3);
					} else if (imgPostion == 3) {
						imgPostion++;
						dot.setBackgroundResource(R.drawable.dot4);
					} else if (imgPostion == 4) {
						imgPostion++;
						dot.setBackgroundResource(R.drawable.dot5);
					} else if (imgPostion == 5) {
						imgPostion = 0;
						dot.setBackgroundResource(R.drawable.dot);
					}
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zefit_searching);
		register_bean = new ExchangeBean();
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		try_again_btn = (Button) findViewById(R.id.try_again_btn);
		try_again_btn.setOnClickListener(new mOnClickListener());
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("ZeBracelet²");
		dot = (ImageView) findViewById(R.id.dot);
		imgThread = new ImgThread();
		imgThread.start();

		searchBluetooth();

	}

	/**
	 * If the adapter is off, asks the user to enable it and continues in onActivityResult;
	 * otherwise it connects when an address exists, or opens the error screen and finishes when
	 * none does.
	 */
	private void searchBluetooth() {
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {
			BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getApplicationContext());
			bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("L31"));
			if (bluetoothUtils.getDeviceAddress("L31") != null) {
				bluetoothUtils.startConnect();
			} else {
				startActivity(new Intent(this, SearchingWrongActivity.class));
				finish();
			}
		}
	}

	/**
	 * Index of the dot image shown last, kept in 0 to 5 by the handler.
	 */
	private int imgPostion = 0;

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.try_again_btn:
					// The button hides while a new search runs; onActivityResult shows it again if
					// the user declines to enable Bluetooth.
					try_again_btn.setVisibility(View.GONE);
					searchBluetooth();
					break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver is built and registered on each resume and unregistered in onPause, so
		// Bluetooth events are handled only while this screen is in the foreground.
		initBroadcastReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(blueBR);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Threads stop by flag: each leaves its loop at its next check after the current sleep, up
		// to one or two seconds later.
		if (imgThread != null) {
			imgThread.isStop = true;
		}
		if (mThread != null) {
			mThread.isTimeOut = true;
		}
	}

	private void initBroadcastReceiver() {
		Log.w("", "------------注册广播-----------");
		blueBR = new BlueBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
		filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
		registerReceiver(blueBR, filter);

	}

	private class BlueBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Every event is ignored unless MyPushMsgService.sendOrderIndex is below -1.
			if (MyPushMsgService.sendOrderIndex < -1) {
				if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
					String mac = intent.getExtras().getString("address");
					address = mac;
					Log.e("", "连接成功===" + mac);
					// A connection moves to the first step and starts SendThread asking for the
					// device type.
					SEND_TYPE = GET_DEVICE_TYPE;
					mThreadStrat();

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
					byte[] data = intent.getExtras().getByteArray("data");
					if (SEND_TYPE == GET_DEVICE_TYPE) {
						// The type reply is accepted only when byte 3 equals 11; the type string
						// is then stored and the id requested, otherwise the error screen replaces
						// this one.
						if (data[3] == 11) {
							Log.e("设备类型", "产品类型为L31");
							watchType = "L31";
							SEND_TYPE = GET_DEVICE_ID;
							mThreadStrat();
						} else {
							startActivity(new Intent(ZefitSearchingActivity.this, SearchingWrongActivity.class));
							finish();
						}
					} else if (SEND_TYPE == GET_DEVICE_ID) {
						String id = "";
						// Builds the text from byte 3 up to, but not including, the last byte, one
						// char per byte; an eight-byte packet gives the four chars at indices 3 to
						// 6.
						for (int i = 3; i < (data.length - 1); i++) {
							id += (char) data[i];
						}
						watchId = id;
						Log.e("设备类型", "产品ID:" + id);
						// Repeated writes stop while the bind request is on the network; the next
						// step only starts from onAfterUIRun.
						if (mThread != null) {
							mThread.isTimeOut = true;
						}
						queryDevice();
					} else if (SEND_TYPE == GET_DEVICE_DEVICE_MSG) {
						String msg = "";
						for (int i = 3; i < (data.length - 1); i++) {
							msg += (char) data[i];
						}
						// The message reply is decoded the same way as the id and shown as a
						// toast.
						ToastUtils.showTextToast(getApplicationContext(), msg);
						SEND_TYPE = GET_MSG;
						mThreadStrat();
					} else if (SEND_TYPE == GET_MSG) {
						// The final reply clears the step and stops the writes before opening the
						// success screen; this activity is not finished here.
						SEND_TYPE = -1;
						mThread.isTimeOut = true;
						startActivity(new Intent(ZefitSearchingActivity.this, SearchingSuccessfulActivity.class));
					} else {
						if ((data[3] == (byte) 0x57) && (data[4] == (byte) 0x00)) {

						} else if ((data[3] == (byte) 0xb1) && (data[4] == (byte) 0x00)) {

						} else {

						}
					}

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
					Log.e("", "断开连接===" + address);
					// Reached both on a real disconnect and when SendThread gives up after four
					// type requests, since it broadcasts the same action.
					startActivity(new Intent(ZefitSearchingActivity.this, SearchingWrongActivity.class));
					finish();
				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
					String mac = intent.getExtras().getString("address");
				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {

				}
			}

		}
	}

	/**
	 * Rewrites the request for the current step every two seconds until its flag is set, so a lost
	 * reply is simply asked for again; SEND_TYPE is read fresh on each pass.
	 */
	class SendThread extends Thread {

		public volatile boolean isTimeOut = false;

		@Override
		public void run() {
			while (!isTimeOut) {
				// Example: with failure at 0, the type step sends four requests raising it to 4,
				// and on the fifth pass, about eight seconds in, the thread broadcasts a
				// disconnect and ends.
				if (failure == 4) {
					ZefitSearchingActivity.this.sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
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
					}
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Flags the running thread so it exits after its sleep, then starts a new one, so only the new
	 * thread keeps repeating requests for the new step.
	 */
	private void mThreadStrat() {
		if (mThread != null) {
			mThread.isTimeOut = true;
		}
		mThread = new SendThread();
		mThread.start();
	}

	/**
	 * Posts userId, watchId, watchType and isDefault=1 as form text to the bind endpoint through
	 * exchangeBase with request type 3; the reply comes back through onParseDataRun and
	 * onAfterUIRun.
	 */
	private void queryDevice() {
		register_bean = new ExchangeBean();
		exchangeBase.setRequestType("3");
		String url = "https://app.vendor.example/sport/api/device_bind?";
		String postContent = "userId=" + L30BandApplication.getInstance().user.getUserId() + "&watchId=" + watchId
				+ "&watchType=" + watchType + "&isDefault=1";
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		exchangeBase.start(this, register_bean);
	}

	private void removeDevice() {
		register_bean = new ExchangeBean();
		exchangeBase.setRequestType("3");
		String url = "https://app.vendor.example/sport/api/device_unbind?";
		String postContent = "userId=" + L30BandApplication.getInstance().user.getUserId() + "&watchId="
				+ watchId;
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		exchangeBase.start(this, register_bean);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("--------------------" + result.getCallBackContent());
		if (result.getCallBackContent() != null) {
			MoreJsonPase.deviceBind(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result.getCallBackContent() == null) {
			ToastUtils.showTextToast(getApplicationContext(), getResources().getString(R.string.ServerBusy));
		} else {
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
			if (map.get("result").equals("0")) {
				device = L30BandApplication.getInstance().deviceMsg;
				device.setDeviceId(watchId);
				device.setDeviceType(watchType);
				device.setDeviceMac(address);
				SEND_TYPE = GET_DEVICE_DEVICE_MSG;
				mThreadStrat();
			} else {
				ToastUtils.showTextToast(getApplicationContext(), map.get("message"));
				startActivity(new Intent(this, SearchingWrongActivity.class));
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("", "resultCode=============" + resultCode);
		if (resultCode == RESULT_OK) {
			searchBluetooth();
		} else if (resultCode == RESULT_CANCELED) {
			try_again_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts message 2 to mHandler once a second to drive the dot animation until onDestroy sets
	 * isStop.
	 */
	private class ImgThread extends Thread {

		public boolean isStop = false;

		@Override
		public void run() {
			super.run();
			while (!isStop) {
				if (isStop) {
					break;
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(2);
			}
		}
	}
}
