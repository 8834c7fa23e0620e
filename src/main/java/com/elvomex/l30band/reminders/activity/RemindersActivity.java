/*
 * Lists the user's reminders and keeps them in step across a local database, a remote server and a
 * Bluetooth band. Creating the view reads reminders through SQLService and asks the server only
 * when none are stored; each server reply passes through onParseDataRun and then onAfterUIRun,
 * both dispatched on the static SEND_TYPE. Turning a reminder on or off, or deleting one that is
 * on, writes to the band from a retrying thread. BlueBroadcastReceiver then reads the band's
 * reply, updates the local row and calls the server. changeReminder and deletePostion carry the
 * list position from the click to that later reply, so a second click before the reply replaces
 * them.
 */
package com.elvomex.l30band.reminders.activity;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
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
import com.elvomex.l30band.home.activity.WebViewActivity;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.reminders.activity.adapter.ReminderAdapter;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Fragment for one tab. Its child fragment manager is registered in MainActivity's stack at index
 * 2, so the add and edit screens open and pop inside this tab.
 */
public class RemindersActivity extends BaseFragment {

	/*********************************************** 页面控件 ****************************************************************/
	/** 添加按钮 */
	private Button add_btn;
	/** 编辑按钮 */
	private Button edit_btn;
	/** 保存按钮 */
	private Button save_btn;

	/** 返回按钮 */
	private Button back_btn;
	/** 历史提醒列表 */
	private ListView reminders_list;
	/** 没有提醒时显示的布局 */
	private RelativeLayout rl1;
	/** 添加布局 */
	private RelativeLayout add_layout;
	/** 布局 */
	private View view;
	/** 年月日 */
	private TextView date;
	/** 年月日 */
	private TextView mouth;
	/** 前一天 */
	private Button The_Day_Before;
	/** 后一天 */
	private Button The_Day_After;

	/**
	 * Position in mList of the reminder last toggled or deleted. The 0x08 and 0x09 branches of the
	 * receiver use it to pick the row to update or delete.
	 */
	private int changeReminder;

	/*********************************************** 资源 ****************************************************************/
	/** 日期格式 */
	private DateFormat format;
	/** 日期格式 */
	private DateFormat format2;
	private ReminderAdapter adapter;

	private String TAG = getClass().getName();
	/*********************************************** 逻辑 ****************************************************************/
	private int datePostion = 0;
	/**
	 * Static and shared by every instance. Each server request method sets it, and both result
	 * callbacks read it to choose a parser and a UI branch. It records only the most recent
	 * request.
	 */
	public static int SEND_TYPE = -1;
	/**
	 * Values for SEND_TYPE. GET_DEVICE_ID below also has the value 1, but it is only ever compared
	 * with SENG_TYPE.
	 */
	private int GET_REMINDER = 1;
	private int MODIFY_REMIND_STATUS = 2;
	private int DELETE_REMIND = 3;

	private FragmentTransaction ft;
	private FragmentManager fm;
	/**
	 * Static list shown by the adapter. The row views carry a position in their tag that indexes
	 * into this list, so removing an entry shifts the positions of every later row.
	 */
	public static ArrayList<Reminder> mList;

	/**
	 * Current band polling thread. It is stopped by setting istimeOut, never by interrupting it.
	 */
	private DeviceStatus mThread;
	/**
	 * Chooses which request DeviceStatus writes to the band; -1 means none.
	 */
	private int SENG_TYPE;
	private int GET_DEVICE_ID = 1;
	private int SET_REMINDER = 2;
	private Calendar calendar;
	/**
	 * Today's date as digits from format2 parsed into an int.
	 */
	private int todayTime;
	private int EDIT_REMINDER = 3;
	private BlueBroadcastReceiver blueBR;
	private EditRemind editThread;
	private int isOpenReminder;
	private int DELETE_REMINDER = 4;
	/**
	 * Set to 1 by DeleteThread on every send, and to 0 when a switch is changed. When the band
	 * answers with an 0x09 frame, 1 means go on to the server delete and reset to 0; any other
	 * value means the reminder was switched off.
	 */
	private int isDeleteReminder;
	private DeleteThread deleteThread;
	/**
	 * Position recorded by the row delete click. onAfterUIRun removes this entry from the database
	 * and from mList when the server confirms the delete.
	 */
	private int deletePostion;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Receives result codes from child screens: code 5 reloads the list, and RESULT_OK starts
		// the Bluetooth search again.
		setFragmentListener(new mOnfragmentListener());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getChildFragmentManager();
		// onResume checks the size of this same stack entry to decide whether to register the
		// receiver.
		MainActivity.fragmentStackArray.get(2).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.reminders_empty, null);
		init(view);
		date.setText(getResourcesString(R.string.Today));
		mouth.setText(format.format(calendar.getTime()));
		// "yyyMMdd" prints the full year, then the month and day as two digits each, so the parsed
		// int orders by date.
		format2 = new SimpleDateFormat("yyyMMdd");
		todayTime = Integer.parseInt(format2.format(calendar.getTime()));
		add_layout = (RelativeLayout) view.findViewById(R.id.add_layout);
		add_layout.setOnClickListener(new mOnClickListener());
		// 查询本地数据
		mList = SQLService.queryReminder(L30BandApplication.getInstance().user
				.getUserId());
		// A null or empty local result triggers a server query, and onAfterUIRun fills the list
		// later. Otherwise the stored reminders appear at once with no server call.
		if (mList == null || mList.size() == 0) {
			// 本地没有数据时从服务器获取
			queryRemindInfo();
		}else{
				rl1.setVisibility(View.GONE);
				edit_btn.setVisibility(View.VISIBLE);
				reminders_list.setVisibility(View.VISIBLE);
				adapter.setList(mList);
				adapter.notifyDataSetChanged();
		}
		return view;
	}

	/**
	 * 初始控件
	 */
	private void init(View v) {
		// Calendar fixed at the moment the view is created, so the header shows that day until the
		// view is rebuilt.
		calendar = Calendar.getInstance();
		rl1 = (RelativeLayout) v.findViewById(R.id.r1);
		format = new SimpleDateFormat("EE,MMM,dd  yyyy");
		The_Day_Before = (Button) v.findViewById(R.id.The_Day_Before);
		The_Day_After = (Button) v.findViewById(R.id.The_Day_After);
		The_Day_Before.setOnClickListener(new mOnClickListener());

		edit_btn = (Button) v.findViewById(R.id.edit_btn);
		edit_btn.setOnClickListener(new mOnClickListener());

		add_btn = (Button) v.findViewById(R.id.add_btn);
		add_btn.setOnClickListener(new mOnClickListener());

		save_btn = (Button) v.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new mOnClickListener());

		back_btn = (Button) v.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new mOnClickListener());

		The_Day_After.setOnClickListener(new mOnClickListener());

		date = (TextView) v.findViewById(R.id.date);

		mouth = (TextView) v.findViewById(R.id.mouth);

		mouth.setText(format.format(calendar.getTime()));

		reminders_list = (ListView) v.findViewById(R.id.reminders_list);
		adapter = new ReminderAdapter(getActivity());
		adapter.setmOnCheckedChangeListener(new mOnCheckedChangeListener());
		adapter.setmOnClickListener(new mAdapterOnClickListener());
		reminders_list.setAdapter(adapter);

	}


	/**
	 * 删除提醒 双模及蓝牙删除
	 * 
	 * @param r
	 */
	private void deleteReminder(Reminder r) {
		// Stops the previous delete thread by flag before starting another. The old thread exits
		// only at its next loop check, so it can send one more write.
		if (deleteThread!=null) {
			deleteThread.isTimeOut=true;
		}
		deleteThread=new DeleteThread();
		deleteThread.r=r;
		deleteThread.start();
	}

	/**
	 * 通过蓝牙开启或关闭提醒
	 * 
	 * @param r
	 * @param isDelete 1:关闭提醒，其他:开启提醒
	 */
	private void setRemind(Reminder r, int isDelete) {

			// 蓝牙开启提醒
			if(editThread!=null){
				editThread.isStop=true;
			}
			editThread = new EditRemind();
			// A delete the band never answered leaves the flag at 1; an 0x09 answer now is a switch-off.
			isDeleteReminder=0;
			editThread.r=r;
			editThread.isDelete=isDelete;
			editThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause. The add buttons also unregister early, so
		// onPause wraps its unregister in a try block to absorb the second call. While the add or
		// edit form is open, its band replies are not the tab's, so the tab waits for result code 5.
		if (MainActivity.fragmentStackArray.get(2).getFragmentSize() == 0) {
			initReceiver();
		}
	}

	/**
	 * Same action set as the re-registration in mOnfragmentListener. Each call makes a new
	 * receiver instance, so blueBR always refers to the latest one.
	 */
	private void initReceiver() {
		Log.e("", "-----------------注册广播------------");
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
		Log.e("", "-----------------注销 广播------------");
		try {
			getActivity().unregisterReceiver(blueBR);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stops device polling so that no writes continue while the tab is paused.
		if(mThread!=null){
			mThread.istimeOut=true;
		}
	}

	/**
	 * If the adapter is off, this asks the system to enable it; the RESULT_OK branch of the
	 * fragment listener then calls this method again. If the adapter is on, it shows the progress
	 * dialog and connects.
	 */
	private void searchBluetooth() {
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
	 * 连接设备
	 */
	private void connectDevice() {
		// 判断是否连接
		if (BluetoothUtils.isConnect) {
			// When already connected, this only checks that the band is the bound device. The 0x04
			// reply compares its ID with deviceMsg.
			SENG_TYPE = GET_DEVICE_ID;
			mThreadStrat();
		} else {
			BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getActivity());
			// Looks up the device address under two spellings of the same name and uses the first
			// spelling when it has an address.
			if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null) {
				bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZEBRACELET2"));
			} else {
				bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZeBracelet2"));
			}

			// With neither spelling known, there is nothing to connect to, so the dialog closes
			// with a failure toast.
			if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null
					&& bluetoothUtils.getDeviceAddress("ZEBRACELET2") == null) {
				dismissDialog();
				Log.e(TAG, "-------------------544---------------------");
				ToastUtils.showTextToast(getActivity(), getResources()
						.getString(R.string.Failed));
				return;
			}
			// A successful connection arrives as BLUETOOTH_CONNECT, and the receiver then starts
			// the device ID poll.
			bluetoothUtils.startConnect();
		}
	}

	/**
	 * 线程开启
	 */
	private void mThreadStrat() {
		// Stops any older poller so that only one thread writes requests.
		if (mThread != null) {
			mThread.istimeOut = true;
		}
		mThread = new DeviceStatus();
		mThread.start();
	}
	/**
	 * True only while the code flips a checkbox itself. The checked listener then returns early,
	 * so the flip does not reopen this dialog.
	 */
	private boolean isCheck=false;
	/**
	 * 同步提醒开关的确认对话框
	 */
	private void showReminderDialog(final Reminder r,final CheckBox check) {
		// The positive slot carries the No label and undoes the user's toggle. The negative slot
		// carries Yes and applies the toggle.
		new AlertDialog.Builder(getActivity())
				.setTitle(getResourcesString(R.string.tips))
				.setMessage(getResourcesString(R.string.synchronizedPedometer))
				.setPositiveButton(getResourcesString(R.string.No),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isCheck=true;
								// Restores the switch to its state before the tap, with isCheck
								// guarding the listener.
								check.setChecked(!check.isChecked());
								isCheck=false;
							}
						})
				.setNegativeButton(getResourcesString(R.string.Yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								boolean alwaysUpgrade = false;
								// 判断蓝牙是否已连接
								if (BluetoothUtils.isConnect) {
									String bind_version = L30BandApplication.getInstance().sp.getString("bind.version", "");
									String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "");
									// Empty version strings become "0", as for a delete, so
									// parsing cannot throw. Bound version 1.2 against server
									// version 1.3 shows the upgrade prompt.
									if (TextUtils.isEmpty(bind_version)) {
										bind_version = "0";
									}
									if (TextUtils.isEmpty(server_version)) {
										server_version = "0";
									}
									try {
										double	sver=Double.parseDouble(server_version);
										double	bver=Double.parseDouble(bind_version);
										// These three bound versions force the upgrade prompt
										// whatever the server version is. For example, bound 0.9
										// with server 0 still prompts.
										if(bver==0.5||bver==0.6||bver==0.9){
											alwaysUpgrade=true;
										}
										if (bver < sver||alwaysUpgrade) {
											Log.e(TAG, ("***********************版本小于" + sver));
											dismissDialog();
											AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
											alertDialog.setMessage(getResourcesString(R.string.Firmware_upgrade_required));
											alertDialog.setCancelable(false);
											alertDialog.setButton(getResourcesString(R.string.Download_now), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(getActivity(), WebViewActivity.class);
													startActivity(intent);
												}
											});
											// Cancelling the upgrade prompt still applies the
											// change, exactly as the branch with no prompt does.
											alertDialog.setButton2(getResourcesString(android.R.string.cancel), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The checkbox already shows the user's new choice,
													// so checked means enable with setRemind(r, 2). The
													// in-memory state changes now; it is saved only when
													// the band replies.
													if(check.isChecked()){
														setRemind(r, 2);
														r.setState("1");
													}else{
														setRemind(r, 1);
														r.setState("0");
													}
												}
											});
											alertDialog.show();
										} else {
											if(check.isChecked()){
												setRemind(r, 2);
												r.setState("1");
											}else{
												setRemind(r, 1);
												r.setState("0");
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// With no connection, the switch is reverted to match the band
									// and a connection is started. The user must toggle again once
									// connected.
									isCheck=true;
									check.setChecked(!check.isChecked());
									isCheck=false;
									if (BluetoothUtils.isConnect) {
										showDialog();
										SENG_TYPE = GET_DEVICE_ID;
										mThreadStrat();
									} else {
										searchBluetooth();
									}
								}
							}
						}).show();

	}





	/**
	 * Deletes by list position; the 0x09 reply calls it with changeReminder. The id goes into a
	 * one-element JSON array in the form body.
	 */
	private void deleteRemindInfo(int postion) {
		showDialog();
		ExchangeBean bean = new ExchangeBean();
		String url = "https://api.example/sport/api/delete_remind_info?";
		String postContent = "userId="
				+ L30BandApplication.getInstance().user.getId() + "&watchId="
				+ L30BandApplication.getInstance().deviceMsg.getDeviceId()
				+ "&id=[{\"id\":\""+mList.get(postion).getId()
				+ "\"}]";
		bean.setAction("MODIFY_REMIND_STATUS_URL");
		bean.setUrl(url);
		bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, bean);
		SEND_TYPE = DELETE_REMIND;
	}private void deleteRemindInfo(Reminder r) {
		showDialog();
		ExchangeBean bean = new ExchangeBean();
		String url = "https://api.example/sport/api/delete_remind_info?";
		String postContent = "userId="
				+ L30BandApplication.getInstance().user.getId() + "&watchId="
				+ L30BandApplication.getInstance().deviceMsg.getDeviceId()
				+ "&id=[{\"id\":\""+r.getId()
				+ "\"}]";
		bean.setAction("MODIFY_REMIND_STATUS_URL");
		bean.setUrl(url);
		bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, bean);
		SEND_TYPE = DELETE_REMIND;
	}

	/**
	 * 查询提醒
	 */
	private void queryRemindInfo() {
		ExchangeBean bean = new ExchangeBean();
		String url = "https://api.example/sport/api/get_remind_info?";
		String postContent = "userId="
				+ L30BandApplication.getInstance().user.getId() + "&watchId="
				+ L30BandApplication.getInstance().deviceMsg.getDeviceId();
		bean.setUrl(url);
		bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, bean);
		SEND_TYPE = GET_REMINDER;
		showDialog();
	}

	/**
	 * 修改服务器上的提醒状态
	 */
	private void editeRemindStatus(int position) {
		ExchangeBean bean = new ExchangeBean();
		String url = "https://api.example/sport/api/modify_remind_status?";
		String postContent = "id="
				+ mList.get(position).getId()
				+ "&status="
				+ mList.get(position).getState();
		SEND_TYPE = MODIFY_REMIND_STATUS;
		bean.setUrl(url);
		bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, bean);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("-----------------" + result.getCallBackContent());
		if (result.getCallBackContent() != null) {
			if (SEND_TYPE == GET_REMINDER) {
				MoreJsonPase.getReminder(result);
			} else if (SEND_TYPE == MODIFY_REMIND_STATUS) {
				MoreJsonPase.editReminder(result);
			} else if(SEND_TYPE==DELETE_REMIND){
				MoreJsonPase.parsingJson(result);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		dismissDialog();
		if (result.getCallBackContent() == null) {
			ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.ServerBusy));
		} else if (SEND_TYPE == GET_REMINDER) {
			// 获取提醒
			Object[] d = (Object[]) result.getParseBeanClass();
			if(((HashMap<String, String>) d[0])
					.get("result").equals("0")){
				mList = (ArrayList<Reminder>) d[1];
					if(mList!=null&&mList.size()!=0){
						// Each fetched reminder is saved locally, so the next view creation reads
						// from the database instead of the server.
						for (int i = 0; i < mList.size(); i++) {
							SQLService.addReminder(mList.get(i), L30BandApplication.getInstance().user.getUserId());
						}
						adapter.setList(mList);
						adapter.notifyDataSetChanged();
						rl1.setVisibility(View.GONE);
						edit_btn.setVisibility(View.VISIBLE);
						reminders_list.setVisibility(View.VISIBLE);
					} else {
						rl1.setVisibility(View.VISIBLE);
						reminders_list.setVisibility(View.GONE);
					}
			}else{
				Log.e(TAG, "-------------------796---------------------");
				ToastUtils.showTextToast(getActivity(),
						getResourcesString(R.string.Failed));
			}
		} else if (SEND_TYPE == MODIFY_REMIND_STATUS) {
			// 编辑提醒
			HashMap<String, String> r = (HashMap<String, String>) result
					.getParseBeanClass();
			// Both outcomes show the server's message; the local row was already saved when the
			// band replied.
			if(r.get("result").equals("0")){
				ToastUtils.showTextToast(getActivity(), r.get("message"));
			}else{
				ToastUtils.showTextToast(getActivity(), r.get("message"));
			}
		} else if(SEND_TYPE==DELETE_REMIND){
			//删除提醒
			HashMap<String, String> r = (HashMap<String, String>) result
					.getParseBeanClass();
			if (r.get("result").equals("0")) {
				// Removes the entry at the position recorded by the delete click, first from the
				// database and then from mList.
				SQLService.deleteReminder(mList.get(deletePostion),
						L30BandApplication.getInstance().user.getUserId());
				mList.remove(deletePostion);
				adapter.notifyDataSetChanged();
				if (mList != null && mList.size() != 0) {
					adapter.setList(mList);
					adapter.notifyDataSetChanged();
				} else {
					// With the list empty, the empty layout shows and the edit, save and back
					// buttons all end hidden.
					rl1.setVisibility(View.VISIBLE);
					reminders_list.setVisibility(View.GONE);
					edit_btn.setVisibility(View.VISIBLE);
					save_btn.setVisibility(View.GONE);
					back_btn.setVisibility(View.GONE);
					edit_btn.setVisibility(View.GONE);
					save_btn.setVisibility(View.GONE);
				}
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
			} else {
				ToastUtils.showTextToast(getActivity(), r.get("message"));
			}
		}
	}


	/**
	 * Click handler for the header buttons and the empty-list area. Its delete_text case removes
	 * the row only from mList, with no database or server call.
	 */
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_note_btn:
				// 编辑
				edit_btn.setVisibility(View.GONE);
				MainActivity.toNextFragment(new AddNewReminderActivity(),R.id.content_framelayout, null);
				break;
			case R.id.delete_text:
				// 删除提醒
				int tag = (Integer) v.getTag();
				mList.remove(tag);
				adapter.notifyDataSetChanged();
				if (mList != null && mList.size() != 0) {
					rl1.setVisibility(View.GONE);
					edit_btn.setVisibility(View.GONE);
					reminders_list.setVisibility(View.VISIBLE);
					back_btn.setVisibility(View.GONE);
					save_btn.setVisibility(View.VISIBLE);
				} else {
					rl1.setVisibility(View.VISIBLE);
					reminders_list.setVisibility(View.GONE);
					back_btn.setVisibility(View.GONE);
					edit_btn.setVisibility(View.GONE);
					save_btn.setVisibility(View.GONE);
				}
				break;
			case R.id.add_btn:
				// 添加一条新的提醒
				try {
					// The receiver is unregistered before the add form opens. It is registered
					// again when the form returns result code 5.
					getActivity().unregisterReceiver(blueBR);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MainActivity.toNextFragment(new AddNewReminderActivity(), R.id.content_framelayout, null);
				break;
			case R.id.edit_btn:// 编辑提醒
				// Edit mode is adapter state 1; save and back both return it to 0.
				adapter.setSTATE(1);
				adapter.notifyDataSetChanged();
				edit_btn.setVisibility(View.GONE);
				save_btn.setVisibility(View.VISIBLE);
				back_btn.setVisibility(View.VISIBLE);
				break;
			case R.id.save_btn:
				adapter.setSTATE(0);
				adapter.notifyDataSetChanged();
				back_btn.setVisibility(View.GONE);
				edit_btn.setVisibility(View.VISIBLE);
				save_btn.setVisibility(View.GONE);
				break;
			case R.id.back_btn:
				adapter.setSTATE(0);
				adapter.notifyDataSetChanged();
				back_btn.setVisibility(View.GONE);
				edit_btn.setVisibility(View.VISIBLE);
				save_btn.setVisibility(View.GONE);
				// Back also pops this tab's child fragment stack.
				MainActivity.popBackStack();
				break;
			case R.id.add_layout:
				// 添加一条新的提醒
				try {
					getActivity().unregisterReceiver(blueBR);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MainActivity.toNextFragment(new AddNewReminderActivity(), R.id.content_framelayout, null);
				break;
			default:
				break;
			}
		}
	}

	private class mOnCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(final CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.switch_btn:
				// A flip made by the code itself is ignored here, which stops the dialog from
				// reopening.
				if(isCheck){
					break;
				}
				int postion=(Integer)buttonView.getTag();
				// Records the position so that the band's reply updates the same row.
				changeReminder=postion;
				Reminder r = mList.get((Integer) buttonView.getTag());
				showReminderDialog(r,(CheckBox) buttonView);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Click handler set on the adapter's row buttons. The row position comes from the view tag.
	 */
	private class mAdapterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_note_btn:
				// As for the add buttons: while the form is open its band replies are not the tab's.
				try {
					// This case only unregisters the receiver.
					getActivity().unregisterReceiver(blueBR);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.delete_text:
				final int postion = (Integer) v.getTag();
				changeReminder=postion;
				// Both fields are set because the 0x09 reply deletes by changeReminder, while the
				// server result removes at deletePostion.
				deletePostion = postion;
				final Reminder r = mList.get(postion);
				Log.e("", "--------------------------删除----------------------"+r.getId());
				String bind_version = L30BandApplication.getInstance().sp.getString("bind.version", "");
				String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "");
				try {
					boolean alwaysUpgrade = false;
					if (TextUtils.isEmpty(bind_version)) {
						bind_version = "0";
					}
					if (TextUtils.isEmpty(server_version)) {
						server_version = "0";
					}
					double sver = Double.parseDouble(server_version);
					double bver = Double.parseDouble(bind_version);
					if (bver == 0.5 || bver == 0.6 || bver == 0.9) {
						alwaysUpgrade = true;
					}
					if (bver < sver || alwaysUpgrade) {
						Log.e(TAG, ("***********************版本小于" + sver));
						dismissDialog();
						AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
						alertDialog .setMessage(getResourcesString(R.string.Firmware_upgrade_required));
						alertDialog.setCancelable(false);
						alertDialog.setButton(getResourcesString(R.string.Download_now), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getActivity(), WebViewActivity.class);
								startActivity(intent);
							}
						});
						alertDialog.setButton2(getResourcesString(android.R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A reminder that is on ("1") is removed from the band first; its
								// 0x09 reply with isDeleteReminder at 1 then deletes it on the
								// server. A reminder that is off goes straight to the server.
								if(r.getState().equals("1")){
									showDialog();
									if(BluetoothUtils.isConnect){
										deleteReminder(r);
									}else{
										// Without a connection this only connects; the delete is
										// not repeated afterwards, so the user taps again.
										searchBluetooth();
									}
								}else{
									deleteRemindInfo(mList.get(postion));
								}
							}
						});
						alertDialog.show();
					} else {
						if(r.getState().equals("1")){
							showDialog();
							if(BluetoothUtils.isConnect){
								deleteReminder(r);
							}else{
								searchBluetooth();
							}
						}else{
							deleteRemindInfo(mList.get(postion));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showTextToast(mContext,getString(R.string.Failed));
				}
				break;
			default:
				break;
			}
		}
	}

	private class mOnfragmentListener implements OnfragmentListener {
		@Override
		public void mListener(Object... object) {
			// The listener receives the request code first and the result code second.
			int requestCode = (Integer) object[0];
			int resultCode = (Integer) object[1];
			// Code 5 means a child screen finished. The list is reloaded from the database and the
			// receiver, which that screen's opener unregistered, is registered again.
			if (resultCode == 5) {
				mList = SQLService.queryReminder(L30BandApplication
						.getInstance().user.getUserId());
				adapter.setList(mList);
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
				if (mList != null && mList.size() != 0) {
					rl1.setVisibility(View.GONE);
					reminders_list.setVisibility(View.VISIBLE);
					edit_btn.setVisibility(View.VISIBLE);
					save_btn.setVisibility(View.GONE);
					back_btn.setVisibility(View.GONE);
					adapter.setSTATE(0);
					adapter.notifyDataSetChanged();
					// Scrolls to the end so that a newly added reminder is visible.
					reminders_list.setSelection(mList.size());
				} else {
					rl1.setVisibility(View.VISIBLE);
					reminders_list.setVisibility(View.GONE);
					edit_btn.setVisibility(View.GONE);
				}
			} else if (resultCode == Activity.RESULT_OK) {
				searchBluetooth();
			}
		}
	}

	/**
	 * 设备连接状态
	 */
	private class DeviceStatus extends Thread {
		boolean istimeOut = false;
		int failure = 0;
		@Override
		public void run() {
			super.run();
			while (!istimeOut) {
				Log.e("", "11111111111111111111111111111");
				if (istimeOut){
					break;
				}
				Log.e("", "2222222222222222222222222");
				if (failure != 4) {
					if (SENG_TYPE == GET_DEVICE_ID) {
						// 获取设备类型
						WriteData.writeDeviceMsg(1);
					} else if (SENG_TYPE == SET_REMINDER) {
						// 获取设备开关状态
						WriteData.writeGetDeviceSwitch();
					} else if (SENG_TYPE == EDIT_REMINDER) {
						// 设置设备开关
						WriteData.writeDeviceSet(1, 1, 1, 1, 1);
					}
					failure++;
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// The receiver handles this broadcast by shutting the client down and showing
					// a failure toast.
					mContext.sendBroadcast(
							new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					return;
				}
			}
		}
	}

	/**
	 * Dispatches band replies by frame bytes. Any data frame stops both the delete and polling
	 * threads before the frame is examined.
	 */
	private class BlueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Every broadcast is ignored unless MyPushMsgService.sendOrderIndex is below -1.
				if (MyPushMsgService.sendOrderIndex < -1){
					if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
						String address = intent.getExtras().getString("address");
						Log.e("", "连接成功===" + address);
						SENG_TYPE = GET_DEVICE_ID;
						mThreadStrat();
					} else if (intent.getAction().equals(
							BluetoothUtils.BLUETOOTH_DATA)) {
						// 接受经过处理的数据
						byte[] data = intent.getExtras().getByteArray("data");
						
						if(deleteThread!=null){
							deleteThread.isTimeOut=true;
						}
						if (mThread != null) {
							mThread.istimeOut = true;
						}
						// Frame byte 2 equal to 0x04 carries the device ID. Bytes from index 3 up
						// to, but not including, the last byte become one char each; a frame of
						// length 8 gives four chars from indices 3 to 6.
						if (data[2] == 0x04) {
							String id = "";
							for (int i = 3; i < data.length - 1; i++) {
								id += (char) data[i];
							}
							Log.e("设备类型", "产品ID:" + id);
							if (id.equals(L30BandApplication.getInstance().deviceMsg
									.getDeviceId())) {
								dismissDialog();
							} else {
								dismissDialog();
								SENG_TYPE = -1;
								// A foreign device ID ends polling and closes the connection.
								mThread.istimeOut = true;
								BluetoothUtils
										.getInstance(getActivity()).shutdownClient();
								Log.e(TAG, "----------------441-------------------");
								ToastUtils.showTextToast(getActivity(),
										getResources().getString(R.string.Failed));
								return;
							}
						} else if (data[2] == 0x18) {
							SENG_TYPE = -1;
							mThread.istimeOut = true;
							dismissDialog();
						} else if (data[3] == 0x08 && data[4] == 0x00) {
							// 开启提醒成功，保存到本地
							if(editThread!=null){
								editThread.isStop=true;
							}
							mList.get(changeReminder).setState("1");
							SQLService.editReminder(mList.get(changeReminder), L30BandApplication.getInstance().user
									.getUserId());
							editeRemindStatus(changeReminder);
							ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
						} else if (data[3] == 0x09 && data[4] == 0x00) {
							// 删除蓝牙提醒

							// 删除服务器提醒
							if(editThread!=null){
								editThread.isStop=true;
							}
							
							// A pending delete goes on to the server delete. Otherwise the row is
							// stored as off ("0") and the server is updated.
							if(isDeleteReminder==1){
								isDeleteReminder=0;
								deleteRemindInfo(changeReminder);
							}else{
								// 关闭提醒成功，保存到本地
								mList.get(changeReminder).setState("0");
								SQLService.editReminder(mList.get(changeReminder), L30BandApplication.getInstance().user
										.getUserId());
								editeRemindStatus(changeReminder);
								ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
							}
						} else if ((data[3] == 0x0A && data[4] == 0x00)
								|| (data[3] == 'W' && data[4] == 0x00)
								|| (data[3] == -79 && data[4] == 0x00)
								|| data[4] == 0x00) {
						} else {
							// A frame with byte 4 not zero stops the edit retries and closes the
							// dialog.
							if(editThread!=null){
								editThread.isStop=true;
							}
							dismissDialog();
							try {
								Log.e(TAG, "--------------479-----------------");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (intent.getAction().equals(
							BluetoothUtils.BLUETOOTH_DISCONECT)) {
						// 中断连接
						BluetoothUtils.getInstance(getActivity()).shutdownClient();
						dismissDialog();
						Log.e(TAG, "----------------489--------------------");
						ToastUtils.showTextToast(getActivity(), getResources()
								.getString(R.string.Failed));
					} else if (intent.getAction().equals(
							BluetoothUtils.BLUETOOTH_ERROW)) {
					} else if (intent.getAction().equals(
							BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
						String address = intent.getExtras().getString("address");
					} else if (intent.getAction().equals(
							BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
					} else if (intent.getAction().equals(
							BluetoothUtils.BLUETOOTH_WRITE_OK)) {
					} else if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) {
						dismissDialog();
					} else if (intent.getAction().equals(
							"android.bluetooth.device.action.ACL_CONNECTED")) {
					} else if (intent.getAction().equals(
							"android.bluetooth.adapter.action.STATE_CHANGED")) {
					} else if (intent.getAction().equals(
							"android.bluetooth.device.action.ACL_DISCONNECTED")) {
					}
				}
			} catch (Exception e) {
				// Exceptions here, such as indexing a frame that is too short, are swallowed so
				// that the receiver keeps running.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes an enable or disable frame every 1.5 seconds until isStop is set by a band reply or
	 * by the next setRemind. Trace: time counts 0 to 4 give five writes, and on the sixth pass
	 * BLUETOOTH_DISCONECT is sent about 7.5 seconds in.
	 */
	private class EditRemind extends Thread {
		public Reminder r;
		public int isDelete;
		int time;
		public boolean isStop=false;
		@Override
		public void run() {
			super.run();
			while (!isStop) {
				if(isStop){
					return;
				}
				if (time == 5) {
					mContext.sendBroadcast(
							new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					return;
				}
				// This local array hides the counter field, which is why the increment below uses
				// this.time. A time of "07:30" splits into hour "07" and minute "30".
				String[] time = r.getTime().split(":");
				if (isDelete == 1) {
					// 关闭提醒
					WriteData.writeDeleteRemind(time[0], time[1]);
				} else {
					Log.e("ReminderActivity", "r.getWeek()=====" + r.getWeek());
					WriteData.writeAddRemind(r.getType(), time[0],
							time[1], r.getWeek(), r.getNote());
				}
				this.time++;
				try {
					sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same retry pattern as EditRemind, but it only writes delete frames. The receiver stops it on
	 * the first data frame of any kind.
	 */
	private class DeleteThread extends Thread {
		private Reminder r;
		private boolean isTimeOut = false;
		private int timeout = 0;

		@Override
		public void run() {
			super.run();
			while (!isTimeOut) {
				if(isTimeOut){
					return;
				}
					if (timeout == 5) {
						mContext.sendBroadcast(
								new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
						return;
					}

					String[] time = r.getTime().split(":");
					// Set before every write so that a 0x09 reply at any point leads to the server
					// delete.
					isDeleteReminder=1;
					WriteData.writeDeleteRemind(time[0], time[1]);
					timeout++;

				try {
					sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
