/*
 * Runs the device reset flow for a paired watch from the settings stack. Tapping the reset button
 * either starts asking the device for its ID over an existing Bluetooth connection, or first turns
 * Bluetooth on and connects to a saved device address. A background thread resends the current
 * command every two seconds, and Bluetooth broadcasts received while the fragment is resumed
 * advance the flow: a matching device ID switches polling to the restore command, and the device's
 * acknowledgement stops polling and posts the reset to the server. A successful server reply
 * clears reminders and the in-memory user and device, shuts the Bluetooth client down, opens the
 * login screen and finishes the activity.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.login.activity.LoginAcitivity;
import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.l30band.model.User;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.HashMap;

public class ResetZeWatchActivity extends BaseFragment {
	private View view;
	private TextView title_text;
	private RelativeLayout bg_rl;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Button set_pair_btn, next_page_btn, unpair_btn;
	BlueBroadcastReceiver blueBR;
	/**
	 * Selects what the poller sends on each tick: GET_DEVICE_ID (1) requests device info,
	 * RESET_DEVICE (2) sends the restore command, and -1 sends nothing. ResetThread reads it; the
	 * click handlers and the receiver write it.
	 */
	private int SENG_TYPE = -1;
	private int GET_DEVICE_ID = 1;
	private int RESET_DEVICE = 2;
	ResetThread mThread;
	/**
	 * Counts device-info requests sent by the current poller; mThreadStrat sets it back to 0 for
	 * each new poller.
	 */
	private int failure = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener set here receives forwarded activity results; searchBluetooth relies on it
		// to continue after the Bluetooth enable request.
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
		if (view == null) {
			view = inflater.inflate(R.layout.setting_setup, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResources().getString(R.string.ZeWatch));
			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());
			next_page_btn = (Button) view.findViewById(R.id.next_page_btn);
			next_page_btn.setOnClickListener(new mOnClickListener());

			unpair_btn = (Button) view.findViewById(R.id.unpair_btn);
			unpair_btn.setOnClickListener(new mOnClickListener());

			set_pair_btn = (Button) view.findViewById(R.id.set_pair_btn);
			set_pair_btn.setOnClickListener(new mOnClickListener());

			// This page reuses the setup layout: the unpair button is shown and relabelled as the
			// reset action, and the pair button is hidden.
			unpair_btn.setVisibility(View.VISIBLE);
			set_pair_btn.setVisibility(View.GONE);

			unpair_btn.setText(getResourcesString(R.string.RESETZeWatch));

		} else {
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);

			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is registered on each resume and unregistered in onPause, so broadcasts
		// drive the flow only while the page is in front.
		blueBR = new BlueBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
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
		getActivity().unregisterReceiver(blueBR);
		if (mThread != null) {
			// Leaving the page stops the poller; without this it would keep writing commands to
			// the device in the background.
			mThread.istimeOut = true;
		}
		OnfragmentListener mListener = MainActivity.onBackListener(getActivity());
		if (mListener != null) {
			mListener.mListener(0, 100, new Intent());
		}

	}

	private class mOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			// Connects to the address saved under "L31" only when one is stored.
			case R.id.set_up_btn: {
				BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getActivity());
				if(bluetoothUtils.getDeviceAddress("L31")!=null){
					bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("L31"));
					bluetoothUtils.startConnect();
				}
				break;
			}
			case R.id.unpair_btn: {// 解除配对
				BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getActivity()
						.getApplication());
				// With a live connection the device ID check starts at once; otherwise Bluetooth
				// is enabled or connected first, and the BLUETOOTH_CONNECT broadcast then starts
				// the check.
				if(bluetoothUtils.isConnect){
					showDialog();
					SENG_TYPE = GET_DEVICE_ID;
					mThreadStrat();
				}else{
					searchBluetooth();
				}
				break;
			}
			case R.id.set_pair_btn:// 配对
				startActivity(new Intent(getActivity(), SetUpZeActivity1.class));
				break;
			case R.id.next_page_btn:// 下一页
				MainActivity.toNextFragment(new SetUpZeBraceletActivity(),
						R.id.content_framelayout, null);
				break;
			default:
				break;
			}
		}
	}

	private void searchBluetooth() {
		// When the adapter is off the system is asked to enable it; the answer comes back through
		// mOnfragmentListener, which calls this method again on RESULT_OK.
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			// 请求用户打开蓝牙
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);// 1.打开蓝牙
			startActivityForResult(enableIntent, 1);
		} else {// 连接设备
			showDialog();
			connectDevice();
		}
	}

	// 连接设备
	private void connectDevice() {
		// Prefers the address saved under "ZeBracelet2" and falls back to the upper-case key. If
		// neither is stored the dialog is dismissed and no connection is attempted; otherwise
		// startConnect runs and the connect broadcast continues the flow.
		if(BluetoothUtils.isConnect){
			SENG_TYPE = GET_DEVICE_ID;
			mThreadStrat();
		}else{
			BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getActivity());
			if(bluetoothUtils.getDeviceAddress("ZeBracelet2") == null){
				bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZEBRACELET2"));
			}else{
				bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZeBracelet2"));
			}
			
			if(bluetoothUtils.getDeviceAddress("ZeBracelet2")==null&&bluetoothUtils.getDeviceAddress("ZEBRACELET2")==null){
				dismissDialog();
			}else{
				bluetoothUtils.startConnect();
			}

		}

	}

	private class mOnfragmentListener implements OnfragmentListener {
		@Override
		public void mListener(Object... args) {
			// Expects request code, result code and Intent in that order; only the result code is
			// acted on, so any OK result retries the search.
			if (args.length > 0) {
				int requestCode = (Integer) args[0] - 65536;
				int resultCode = (Integer) args[1];
				Intent intent = (Intent) args[2];
				if (resultCode == Activity.RESULT_OK) {
					searchBluetooth();// 搜索蓝牙
				}
			}
		}
	}

	
	private void mThreadStrat() {
		Log.e("", "-----------------------------------------------");
		// Keeps a single active poller. The old thread is flagged to stop before the new one
		// starts, and each poller gets its own tries.
		if(mThread!=null){
			mThread.istimeOut = true;
		}
		failure = 0;
		mThread = new ResetThread();
		mThread.start();
	}

	private class ResetThread extends Thread {
		boolean istimeOut = false;

		@Override
		public void run() {
			super.run();
			// Each pass sleeps two seconds before acting, so the first command goes out two
			// seconds after start; the flag is checked again after waking so a poller stopped
			// during the sleep sends nothing more.
			while (!istimeOut) {
				try {
					sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if(istimeOut){
					break;
				}
				if (SENG_TYPE == GET_DEVICE_ID) {
					// Device-info requests are capped: sends happen while failure is 0 to 3, and
					// on the fifth tick, about ten seconds in, a disconnect broadcast goes out
					// instead, which closes the dialog through the receiver. The restore command
					// below has no cap and repeats until a reply stops the poller.
					if (failure == 4) {
						getActivity().sendBroadcast(
								new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
						break;
					}
					failure++;
					WriteData.writeDeviceMsg(1);
				} else if (SENG_TYPE == RESET_DEVICE) {
					WriteData.writeRestore();
				}
			}

		}
	}

	/**
	 * 监听蓝牙广播
	 * 
	 */
	private class BlueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// All Bluetooth broadcasts are ignored while MyPushMsgService.sendOrderIndex is -1 or
			// greater; the flow runs only when it is below -1.
			if(MyPushMsgService.sendOrderIndex>=-1){
				return;
			}

			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {//蓝牙连接成功
				String address = intent.getExtras().getString("address");
				Log.e("", "连接成功===" + address);
				SENG_TYPE = GET_DEVICE_ID;
				mThreadStrat();
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {//收到数据
				byte[] data = intent.getExtras().getByteArray("data");
				// Any incoming data stops the current poller first; the branches below start a new
				// one only when the flow moves on.
				if (mThread != null) {
					mThread.istimeOut = true;
				}
				// A reply whose byte 2 is 4 carries the device ID as characters from byte 3 up to,
				// but not including, the last byte; a 10-byte reply gives bytes 3 to 8, six
				// characters. A match with the stored device ID moves on to the reset; a mismatch
				// ends the flow.
				if (data[2] == 4) {
					String id = "";
					for (int i = 3; i < data.length - 1; i++) {
						id += (char) data[i];
					}
					Log.e("设备类型", "产品ID:" + id);
					if (id.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
						SENG_TYPE = RESET_DEVICE;
						mThreadStrat();
					}else{
						dismissDialog();
						SENG_TYPE = -1;
						mThread.istimeOut = true;
					}

				} else if (data[3] == 17 && data[4] == 0) {
					// A reply with bytes 3 and 4 equal to 17 and 0 ends the restore polling and
					// sends the reset request to the server.
					SENG_TYPE = -1;
					mThread.istimeOut = true;
					resetDevice();
				} else if (data[3] == 87 && data[4] == 0) {

				} else if (data[3] == -79 && data[4] == 0) {

				}
				if (data[3] == 86 && data[4] == 0) {
					
				}
			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_DISCONECT)) {//连接断开
				// Losing the connection, including the broadcast the poller sends after four
				// unanswered requests, closes the progress dialog.
				dismissDialog();
				Log.e("", "----------------------断开连接-----------------------");
			} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {
				
			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_STARTCONNECT)) {//开始连接蓝牙
				intent.getExtras().getString("address");
			} else if (intent.getAction().equals(
					BluetoothUtils.BLUETOOTH_WRITE_ERROW)
					|| intent.getAction().equals(
							BluetoothUtils.BLUETOOTH_WRITE_OK)) {// 写入指令失败//写入指令成功

			}else if (intent
					.getAction()
					.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {// 连接状态改变
				Log.e("", "------------------蓝牙断开---------------------------------------");
				dismissDialog();
			}else if (intent
					.getAction()
					.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {// 连接上
				Log.e("", "11111111111111111111111111111111111");
			}else if (intent
					.getAction()
					.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {// 蓝牙状态改变
				Log.e("", "2222222222222222222222222222222222222");

			}else if (intent
					.getAction()
					.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {// 连接断开
				Log.e("", "333333333333333333333333333333333333");
			}
		}

	}

	private void resetDevice() {
		// Posts the account email and stored watch ID as a URL-encoded form body through
		// exchangeBase with request type "3"; the two overrides below act on the ExchangeBean
		// result.
		ExchangeBean getSport = new ExchangeBean();
		String watchID =  L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String url = "https://app.service.example/sport/api/reset_device?";
		String account = L30BandApplication.getInstance().user.getEmail();
		String postContent = "account=" + Uri.encode(account)
				+ "&watchId=" + Uri.encode(watchID);
		getSport.setUrl(url);
		getSport.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, getSport);
		
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println(result.getCallBackContent());
		// Parsing runs only when the server returned content; onAfterUIRun reads the parsed map.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.parsingJson(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		dismissDialog();
		// Missing content is treated as a busy server: a toast is shown and local state is kept.
		if(result.getCallBackContent()==null){
			
			ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.ServerBusy));
			return;
		}
		HashMap<String,String> map = (HashMap<String, String>) result.getParseBeanClass();
		
		// Only result "0" clears local data. Reminders are deleted by the current user's ID before
		// the user object is replaced, since the ID is read from that object; then the Bluetooth
		// client is shut down and the login screen replaces this activity.
		String state = map.get("result");
		if (state.equals("0")) {
			SQLService.deleteAllReminder(L30BandApplication.getInstance().user.getUserId());
			L30BandApplication.getInstance().deviceMsg = new DeviceMsg();
			L30BandApplication.getInstance().user = new User();
			BluetoothUtils.getInstance(getActivity()).shutdownClient();
			startActivity(new Intent(getActivity(),LoginAcitivity.class));
			getActivity().finish();
		  }
	}
}
