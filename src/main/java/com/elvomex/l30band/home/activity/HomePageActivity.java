/*
 * Shows one day's steps, distance, calories and sleep against the user's goals, with buttons to
 * move between days, the band's battery level and the last sync time. On first display it signs in
 * when no user id is known, then gets an access token, then the goals, then a week of step totals
 * and then sleep totals. Each request is started from the previous reply in onAfterUIRun, and the
 * shared POST_TYPE field tells which reply is arriving. Downloaded days are merged into dataList
 * by yyyyMMdd date, and setProgerss draws the entry for the day held in calendar. A separate
 * Bluetooth path asks the band for its id and firmware version, then opens a sync popup. When the
 * popup closes, locally stored step rows are uploaded in pages of 500, then sleep rows one at a
 * time, and the week is downloaded again.
 */
package com.elvomex.l30band.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.LogUtil;
import com.windwolf.common.utils.NetWorkUtils;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.home.activity.view.SyncPopWindow;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.Databean;
import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.TotalSleep;
import com.elvomex.l30band.settings.activity.SetUpZeWatchActivity;
import com.elvomex.l30band.utils.JacksonUtils;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 主界面显示的Fragment
 * 
 */
@SuppressLint("SimpleDateFormat")
public class HomePageActivity extends BaseFragment {
	private TextView battery_text,last_synced, distance_goal,
			calories_goal, num_distance, num_kcal, num_sleep, step_text;
	private Button The_Day_Before, The_Day_After;
	/**
	 * The day being displayed. getDate moves it, setProgerss and the download requests read it,
	 * and the record screens receive it as their starting day.
	 */
	private Calendar calendar;
	
	private ProgressBar steps_bar, distance_bar, calories_bar, sleep_bar;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private View view;
	private RelativeLayout title_activity;
	private ExchangeBean register_bean;
	private String TAG = getClass().getName();
	private BlueBroadcastReceiver broadcast;

	/**
	 * One calendar day's merged server data. date is a yyyyMMdd string matched against
	 * MovementDetails.getDay and TotalSleep.getDays. details or totalSleep stays null when only
	 * one kind of data arrived for that day.
	 */
	class DayData {
		String date;
		MovementDetails details;
		TotalSleep totalSleep;
	}

	/**
	 * The current command retry thread. mThreadStrat flags the previous one to stop before it
	 * starts a new one, so normally only the newest thread keeps writing.
	 */
	private SendThread mThread;

	/**
	 * Grows as weeks are downloaded and is only reset when the view is first inflated. The merge
	 * loops in onAfterUIRun check dates before adding, so each date is meant to appear once.
	 */
	private ArrayList<DayData> dataList;
	/**
	 * Offset in days of the displayed day from today: 0 is today and -1 is yesterday. getDate adds
	 * it to today's day of year.
	 */
	private int datePostion = 0;
	private ImageView electric_quantity;
	private ArrayList<Databean> sleepList;
	/**
	 * Index of the sleep row currently being uploaded. onDismiss resets it to 0 and the
	 * UP_LOAD_SLEEP reply advances it.
	 */
	private int upLoadSleepIndex = 0;
	/**
	 * Page number of the 500-row step upload in flight. -1 means the whole list went in one
	 * request, and -2 means the final, shorter page is in flight.
	 */
	private int upStepDataIndex = 0;
	private ArrayList<Databean> stepList;
	/**
	 * Page number of the final partial step page, kept so that page's rows can be deleted once the
	 * server confirms it.
	 */
	private int deleteIndex;
	private SyncPopWindow synPop;

	/**
	 * Runs on the main thread. Message -1, posted when parsing a reply throws, closes the progress
	 * dialog and shows a failure toast. Message 1 shows a success toast. The handler is also
	 * passed to SyncPopWindow, which can post to it.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:

				dismissDialog();
				Log.e(TAG, "------------mHandler:-1-------------");
				ToastUtils.showTextToast(getActivity(),
						getResourcesString(R.string.Failed));

				break;

			case 1:
				ToastUtils.showTextToast(getActivity(),
						getResources().getString(R.string.Successfully));
				break;
			}
		}

	};

	/**
	 * Chooses which command SendThread writes and how a BLUETOOTH_DATA reply is read. -1 means
	 * incoming data is ignored.
	 */
	private int SEND_TYEP;
	private int GET_DEVICE_ID = 1;
	private int GET_MSG = 2;
	/**
	 * Set only by a reload tap. After the version reply it decides whether the sync popup opens.
	 * onResume clears it so an earlier tap does not open the popup later.
	 */
	private boolean synFlag = false;
	/**
	 * True only while a connection started by connectDevice is pending, so that the
	 * BLUETOOTH_CONNECT broadcast starts the id query once.
	 */
	private boolean isConnect = false;
	/**
	 * Static and shared: every request overwrites it just around its start, and both
	 * onParseDataRun and onAfterUIRun branch on it. Only one request is expected in flight at a
	 * time.
	 */
	private static int POST_TYPE;
	private static int UP_LOAD = 1;
	private static int UP_DOWN = 2;
	private static int GET_TARGER = 3;
	private static int GET_TOKEN = 4;
	private static int UP_DOWN_SLEEP = 5;
	private static int UP_LOAD_SLEEP = 6;
	private static int UP_LOGIN = 7;
	private TextView date;
	private TextView mouth;
	private TextView steps_goal,sleep_goal;
	/**
	 * Counter compared with upDownIndex*6 in getDate to decide when another week must be
	 * downloaded. The goals reply starts it at 6, and the day buttons move it together with
	 * datePostion.
	 */
	private int dataPostion = 0;
	/**
	 * Today as a yyyyMMdd integer, so a later day compares greater. getDate uses it to refuse days
	 * in the future.
	 */
	private int todayTime;
	private DateFormat format;

	private DateFormat format2;

	/**
	 * How many extra weeks have been fetched while stepping back through days.
	 */
	private int upDownIndex;

	
	/**
	 * The displayed day as yyyyMMdd, updated by getDate.
	 */
	private String dateTime;
	/**
	 * Language code of the current locale. It picks the date formats used for the date labels and
	 * the last-sync text.
	 */
	String language;

	@Override
	public void onAttach(Activity activity) {
		// The listener is installed before any view exists, so callbacks routed through
		// BaseFragment reach this fragment from the start.
		super.onAttach(activity);
		setFragmentListener(new mOnfragmentListener());
	}

	private class mOnfragmentListener implements OnfragmentListener {
		@Override
		public void mListener(Object... object) {
			// The second argument is read as a result code. RESULT_OK starts the band id query
			// through searchBluetooth. Code 1 ends a sync: it clears the popup flag, tells
			// WriteData the sync is over and closes the popup.
			if (object.length > 0) {

				int resultCode = (Integer) object[1];
				if (resultCode == Activity.RESULT_OK) {
					SEND_TYEP = GET_DEVICE_ID;
					searchBluetooth();
				} else if (resultCode == 1) {
					MainActivity.isPopShow = false;
					WriteData.outSyning();
					synPop.dismiss();
				}

			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The child fragment manager is registered as the first entry of MainActivity's fragment
		// stack, so screens opened from here are managed under this fragment.
		fm = getChildFragmentManager();
		MainActivity.fragmentStackArray.get(0).setFragmentManager(fm);

		// Sets keep-screen-on on the whole activity window, not only on this fragment, so the flag
		// stays while other fragments are shown in the same activity.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is inflated and populated once. Later calls reuse the cached view, and the
		// setup below, including the network chain, does not run again.
		if (view == null) {
			view = inflater.inflate(R.layout.main_activity, null);
			SharedPreferences pref = L30BandApplication.sp;
			// Both version names are only logged.
			String oldVerName = pref.getString("OLD_VERNAME", "");
			String curVerName = getVersionName(getActivity());
			Log.e(TAG, "-------------oldVerName:" + oldVerName);
			Log.e(TAG, "-------------curVerName:" + curVerName);

			register_bean = new ExchangeBean();
			init(view);
			steps_bar.setProgress(0);
			distance_bar.setProgress(0);
			calories_bar.setProgress(0);
			sleep_bar.setProgress(0);
		
			upDownIndex=0;
			format2 = new SimpleDateFormat("yyyyMMdd");
			// format2 is also used by getDate, so it must be set before any day button can be
			// pressed.
			todayTime = Integer.parseInt(format2.format(calendar.getTime()));
			
			java.util.Calendar c = java.util.Calendar.getInstance();
			DateFormat d = new SimpleDateFormat("yyyyMMdd");
			dateTime = d.format(c.getTime());
			
			// Placeholder text that is replaced when a previous sync time was stored by the
			// popup's dismiss handler.
			last_synced.setText(getResourcesString(R.string.LastSynced) + "00:00");

			String lastSyn = L30BandApplication.sp.getString("lastSynTime", null);
			if (lastSyn != null) {
				last_synced.setText(getResources().getString(R.string.LastSynced) + " " + lastSyn);
			}

			dataList = new ArrayList<DayData>();
			datePostion = 0;

			// Starts the network chain at the first missing piece. No user id leads to a login
			// with stored credentials. No token leads to a token request. Otherwise the goals are
			// fetched. Each reply then starts the next step.
			if (L30BandApplication.getInstance().user.getUserId() == null) {

				String email = L30BandApplication.sp.getString("user_name", "");
				String password = L30BandApplication.sp.getString("password", "");
				loginData(email, password);
			} else {
				if (L30BandApplication.getInstance().user.getAccess_token() == null
						|| L30BandApplication.getInstance().user.getAccess_token().equals("")) {
					getAccess_token();
				} else {
					getTarget();
				}
			}
		} else {
			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null)
				viewgroup.removeView(view);
		}
		// When the Target singleton already holds goals, for example when returning to this
		// screen, the goals and cached days are drawn at once without waiting for the network.
		if (Target.Instance().getStep_target() != null) {
			setTarget(Target.Instance().getStep_target(),
					Target.Instance().getDistance_target(),
					Target.Instance().getCalories_target(),
					Target.Instance().getSleep_target());
			if (dataList != null && dataList.size() > 0) {
				setProgerss(dataList);
			}
		}
		return view;
	}

	/**
	 * Binds the views, picks a date format by language, shows the displayed day's label and sets
	 * the battery text and icon from the last stored battery value.
	 */
	private void init(View v) {

		battery_text = (TextView) v.findViewById(R.id.battery);
		electric_quantity = (ImageView) v
				.findViewById(R.id.electric_quantity);
		last_synced = (TextView) v.findViewById(R.id.last_synced);
		step_text = (TextView) v.findViewById(R.id.step_text);
		num_distance = (TextView) v.findViewById(R.id.num_distance);
		num_kcal = (TextView) v.findViewById(R.id.num_kcal);
		num_sleep = (TextView) v.findViewById(R.id.num_sleep);
		steps_goal = (TextView) v.findViewById(R.id.steps_goal);
		distance_goal = (TextView) v.findViewById(R.id.distance_goal);
		calories_goal = (TextView) v.findViewById(R.id.calories_goal);
		sleep_goal = (TextView) v.findViewById(R.id.sleep_goal);

		title_activity = (RelativeLayout) v.findViewById(R.id.title_activity);
		calendar = Calendar.getInstance();
		Locale locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        Log.e("", "language======="+language);
        // For "en" and other languages dateFormat replaces this formatter at once. Only the
        // Chinese branch keeps it for the month label.
        if (language.endsWith("zh"))
			format = new SimpleDateFormat("yyyy MMM,dd EEEE");
		else if (language.endsWith("en"))
			format = new SimpleDateFormat("EEE,MMM,dd  yyyy");
		else
			format = new SimpleDateFormat("dd,MMM  yyyy");

		steps_bar = (ProgressBar) v.findViewById(R.id.steps_bar);
		distance_bar = (ProgressBar) v.findViewById(R.id.distance_bar);
		calories_bar = (ProgressBar) v.findViewById(R.id.calories_bar);
		sleep_bar = (ProgressBar) v.findViewById(R.id.sleep_bar);

		steps_bar.setOnClickListener(new mOnClickListener());
		distance_bar.setOnClickListener(new mOnClickListener());
		calories_bar.setOnClickListener(new mOnClickListener());
		sleep_bar.setOnClickListener(new mOnClickListener());

		v.findViewById(R.id.rl_reload).setOnClickListener(new mOnClickListener());
		
		 The_Day_Before=(Button) v.findViewById(R.id.The_Day_Before);
		 The_Day_After=(Button) v.findViewById(R.id.The_Day_After);
		
		 The_Day_Before.setOnClickListener(new mOnClickListener());
		 The_Day_After.setOnClickListener(new mOnClickListener());
		
		date=(TextView) v.findViewById(R.id.date);
		mouth=(TextView) v.findViewById(R.id.mouth);
		dateFormat();

		// Bands: 0 shows the empty cell, 1 to 15 the 20 image, 16 to 45 the 40 image, 46 to 65 the
		// 60 image, 66 to 80 the 80 image and anything higher the 100 image. For example, 50 shows
		// battery_60. In the -86 case only the text changes and the icon keeps the layout's image.
		int battery = L30BandApplication.sp.getInt("battery", 0);

		// -86 即 0xAA，显示为满电
		if (battery == -86) {
			battery_text.setText(getResources().getString(R.string.Battery) + " 100%");
		} else if (battery == 0) {
			battery_text.setText(getResources().getString(R.string.Battery) + " " + battery + " %");
			electric_quantity.setBackgroundResource(R.drawable.cell);
		} else if (battery <= 15) {
			battery_text.setText(getResources().getString(R.string.Battery) + " " + battery + " %");
			electric_quantity.setBackgroundResource(R.drawable.battery_20);
		} else if (battery <= 45) {
			battery_text.setText(getResources().getString(R.string.Battery) + " " + battery + " %");
			electric_quantity.setBackgroundResource(R.drawable.battery_40);
		} else if (battery <= 65) {
			battery_text.setText(getResources().getString(R.string.Battery) + " " + battery + " %");
			electric_quantity.setBackgroundResource(R.drawable.battery_60);
		} else if (battery <= 80) {
			battery_text.setText(getResources().getString(R.string.Battery) + " " + battery + " %");
			electric_quantity.setBackgroundResource(R.drawable.battery_80);
		} else {
			battery_text.setText(getResources().getString(R.string.Battery) + " " + battery + " %");
			electric_quantity.setBackgroundResource(R.drawable.battery_100);
		}
	}

	
	/**
	 * Builds the month line with an English ordinal suffix. It formats "MMM,dd  yyyy" and cuts the
	 * day between the last comma and the character before the last space; the double space matters
	 * because lastIndexOf(" ") finds the second one. Day 21 gives "21", which ends in 1 but not
	 * 11, so it becomes "21st". Days 11, 12 and 13 get "th", and "03" gets "rd".
	 */
	private  void dateFormat(){
		if(language.endsWith("en")){
			format = new SimpleDateFormat("MMM,dd  yyyy");
			String date=format.format(calendar.getTime());
			String day=date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);
			if(day.endsWith("1")&&!day.endsWith("11")){
				format = new SimpleDateFormat("EEEE,MMM d'st', yyyy");
			}else if(day.endsWith("2") && !day.endsWith("12")){
				format = new SimpleDateFormat("EEEE,MMM d'nd', yyyy");
			}else if(day.endsWith("3") && !day.endsWith("13")){
				format = new SimpleDateFormat("EEEE,MMM d'rd', yyyy");
			}else{
				format = new SimpleDateFormat("EEEE,MMM d'th', yyyy");
			}
			mouth.setText(format.format(calendar.getTime()));
		}else if (language.equals("zh")) {
			mouth.setText(format.format(calendar.getTime()));
		}else{
			// The label uses the version without a comma, while format keeps the version with a
			// comma for later callers.
			format = new SimpleDateFormat("EEEE dd MMM yyyy");
			mouth.setText(format.format(calendar.getTime()));
			format = new SimpleDateFormat("EEEE dd MMM, yyyy");
		}
	}
	
	/**
	 * Goal strings must be whole numbers, since Integer.parseInt throws on text such as "5.5".
	 * Distance is a km goal, but distance_bar's maximum is in metres to match the metre progress
	 * in setProgerss: "5" gives 5000. Sleep's maximum is in minutes: "8" gives 480.
	 */
	private void setTarget(String step, String dis, String cal, String sleep) {
		steps_goal.setText(getResources().getString(R.string.Goal) + " "
				+ step + " " + getResourcesString(R.string.steps));
		// Height unit "1" shows miles, converting the km goal to metres first. "0" shows km. Any
		// other value leaves the distance goal text unchanged.
		if (L30BandApplication.getInstance().user.getHeight_unit()
				.equals("1")) {
			double d=MathUtils.mToMi(Double.parseDouble(dis) * 1000);
			distance_goal.setText(getResources().getString(R.string.Goal) + " "
					+d + "mi");
		} else if (L30BandApplication.getInstance().user.getHeight_unit()
				.equals("0")) {
			distance_goal.setText(getResources().getString(R.string.Goal) + " "
					+ dis + getResourcesString(R.string.km));
		}
		distance_bar.setMax(Integer.parseInt(dis) * 1000);
		Log.e("", "Integer.parseInt(dis)*1000===="+Integer.parseInt(dis) * 1000);
		calories_goal.setText(getResources().getString(R.string.Goal) + " "
				+ cal + getResourcesString(R.string.kcal));
		sleep_goal.setText(getResources().getString(R.string.Goal) + " "
				+ sleep+" " + getResources().getString(R.string.hours));

		
		steps_bar.setMax(Integer.parseInt(step));
		calories_bar.setMax(Integer.parseInt(cal));
		sleep_bar.setMax(Integer.parseInt(sleep) * 60);
	}

	private void LoadStep(ArrayList<MovementDetails> list) {
		if (list.size() > 500) {
			ArrayList<MovementDetails> mlist = new ArrayList<MovementDetails>(
					list.subList(upStepDataIndex * 500,
							(upStepDataIndex + 1) * 500));
			upLoadData(mlist);
		} else {
			upLoadData(list);
			upStepDataIndex = -1;
		}

	}

	/**
	 * More than 500 rows sends page upStepDataIndex, starting with rows 0 to 499, and the UP_LOAD
	 * reply sends the following pages. 500 rows or fewer go in one request, marked with -1.
	 */
	private void upLoadStep(ArrayList<Databean> list) {
		if (list.size() > 500) {
			ArrayList<Databean> mlist = new ArrayList<Databean>(list.subList(
					upStepDataIndex * 500, (upStepDataIndex + 1) * 500));
			upLoadData2(mlist);
		} else {
			upLoadData2(list);
			upStepDataIndex = -1;
		}

	}

	/**
	 * Builds a form body "sportDatas=" followed by a JSON object with the device id, fixed
	 * version, type and customer fields, and a values array. The array joins each row's raw
	 * getData() text with commas, so rows A and B give "values":[A,B]. A null or empty list sends
	 * nothing and opens no dialog.
	 */
	private void upLoadData2(ArrayList<Databean> mlist) {
		if (mlist != null && mlist.size() != 0) {
			showDialog();
			String watchID = L30BandApplication.getInstance().deviceMsg
					.getDeviceId();
			String hometech = "hometech";
			String url = "https://app.band-cloud.example:9001/comm/api/sportdataupload?";
			String conn = "sportDatas={\"watchId\":\"" + watchID
					+ "\",\"version\":\"1.0.0\",\"type\":\"L31\",\"customer\":\"" + hometech
					+ "\",\"values\":[";

			for (int i = 0; i < mlist.size(); i++) {
				if(i==mlist.size()-1)
				conn	+= mlist.get(i).getData();
				else
				conn	+=	mlist.get(i).getData()+",";
			}
			conn +="]}";
			// Set before starting the request so the reply is handled by the UP_LOAD branch.
			POST_TYPE = UP_LOAD;
			register_bean.setUrl(url);
			register_bean.setPostContent(conn);
			exchangeBase.setRequestType("3");
			exchangeBase.start(this, register_bean);
		}
	}

	/**
	 * With the adapter off, the user is asked to turn Bluetooth on under request code 1. Otherwise
	 * the progress dialog opens and connectDevice starts the query. The caller sets SEND_TYEP
	 * first.
	 */
	private void searchBluetooth() {
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			// 打开蓝牙配置功能
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {
			showDialog();

			connectDevice();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag means a sync requested before the fragment was paused does not open
		// the popup afterwards.
		synFlag = false;
		// The receiver is registered on every resume and unregistered in onPause, so Bluetooth and
		// call broadcasts are handled only while the fragment is resumed.
		initBroadcastReceiver();

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("", "---------注销广播-------------");
		// Unregisters the receiver created by the latest initBroadcastReceiver call. The two calls
		// must stay paired.
		getActivity().unregisterReceiver(broadcast);
	}

	private void initBroadcastReceiver() {
		Log.w("", "------------注册广播-----------");

		// A new receiver object is created each time, and the field keeps it for the matching
		// unregister in onPause.
		broadcast = new BlueBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
		filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);

		// Phone-state and outgoing-call broadcasts are included so that a call cancels a running
		// band query.
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");

		getActivity().registerReceiver(broadcast, filter);
	}

	/**
	 * Drives the band query: on connect it asks for the device id, and an id reply that matches
	 * the stored id leads to the version request. Phone events cancel the query.
	 */
	private class BlueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("", "=======================aaaaaaaaaaaa:"
					+ MyPushMsgService.sendOrderIndex);
			// While MyPushMsgService.sendOrderIndex is -1 or higher, every broadcast only closes
			// the progress dialog. Actions are dispatched only when it is below -1.
			if (MyPushMsgService.sendOrderIndex >= -1) {
				Log.e("", "=======================关闭对话框");
				dismissDialog();
			} else {
				if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
					String mac = intent.getExtras().getString("address");
					Log.e("", "连接成功===" + mac);
					// Only a connection started by connectDevice starts the id query, and the flag
					// is cleared so a repeated connect broadcast does not start it again.
					if (isConnect) {
						SEND_TYEP = GET_DEVICE_ID;
						mThreadStrat();
						isConnect = false;
					}

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
					// Data arriving when no query is pending is only logged.
					if (SEND_TYEP == -1) {
						Log.e("", "=======================bbbbbbb:"
								+ SEND_TYEP);

					} else {
						byte[] data = intent.getExtras().getByteArray("data");

						if (SEND_TYEP == GET_DEVICE_ID) {

							String id = "";
							// The id is built from the bytes from index 3 up to, but not
							// including, the last byte, each cast to a char. A 10-byte reply gives
							// a 6-character id.
							for (int i = 3; i < data.length - 1; i++) {
								id += (char) data[i];
							}

							Log.e("设备类型", "产品ID:" + id);
							// Any id reply stops the retry thread, whatever it contains.
							if (mThread != null)
								mThread.isTimeOut = true;

							dismissDialog();

							// Only an id equal to the stored device id continues to the version
							// request. The reply patterns checked next close the dialog without a
							// toast, and any other reply cancels the query and shows a failure
							// toast.
							if (id.equals(L30BandApplication.getInstance().deviceMsg
									.getDeviceId())) {
								SEND_TYEP = GET_MSG;
								mThreadStrat();

							} else if (data[3] == (byte) 0x57
									&& data[4] == (byte) 0x00) {
							
								if (mThread != null)
									mThread.isTimeOut = true;
								dismissDialog();
							} else if (data[3] == (byte) 0xB1
									&& data[4] == (byte) 0x00) {
								
								if (mThread != null)
									mThread.isTimeOut = true;
								dismissDialog();
							} else if (data[2] == 0x09) {
								
								if (mThread != null)
									mThread.isTimeOut = true;
								dismissDialog();
							} else if (data[3] == (byte) 0x56) {
								
								if (mThread != null)
									mThread.isTimeOut = true;
								dismissDialog();
							} else {
								SEND_TYEP = -1;
								
								if (mThread != null)
									mThread.isTimeOut = true;
								dismissDialog();
								Log.e(TAG, "----------------booth:532-----------------------");
								ToastUtils.showTextToast(getActivity(),
										getResources().getString(R.string.Failed));
							}
						} else if (SEND_TYEP == GET_MSG) {
							SEND_TYEP = -1;
							if (mThread != null)
								mThread.isTimeOut = true;
							// Bytes 3 and 4 are read as unsigned values and joined with a dot.
							// Bytes 1 and 10 give "1.10", which check() later parses as 1.1.
							int major = data[3] & 0xff;
							int minor = data[4] & 0xff;

							Log.e("", "--s1:"+major+"|s2:"+minor);
							String version = major + "." + minor;

							Log.e("软件版本", "软件版本号为:" + version);
							L30BandApplication.sp.edit().putString("bind.version", version)
									.commit();
							
							// Read here only for logging.
							String isshow = L30BandApplication.sp.getString("isshow", "1");

							// The popup opens only for a sync started by a reload tap. A query
							// started automatically just stores the version.
							if (synFlag) {
								synFlag = false;
								showPopWindow();
								Log.e("", "------注销广播------");
								Log.e(TAG, "----------------------isshow:"
										+ isshow);

							}
				
						}
					}
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_DISCONECT)) {
					// Also reached from SendThread after four unanswered writes. The client is
					// shut down and a failure toast is shown.
					BluetoothUtils.getInstance(getActivity()).shutdownClient();
					dismissDialog();
					ToastUtils.showTextToast(getActivity(),
							getResources().getString(R.string.Failed));
				} else if (intent.getAction()
						.equals(BluetoothUtils.BLUETOOTH_ERROW)) {
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
					String address = intent.getExtras().getString("address");
					Log.e("", "开始连接====="+address);
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_WRITE_OK)) {
				} else if (intent.getAction().equals(
						"android.intent.action.PHONE_STATE")) {// 来电拦截
					// A call ends the query: later data is ignored, the retry thread stops and the
					// dialog closes.
					SEND_TYEP = -1;
					if (mThread != null)
						mThread.isTimeOut = true;
					dismissDialog();
				} else if (intent.getAction().equals(
						"android.intent.action.NEW_OUTGOING_CALL")) {// 去电拦截
					SEND_TYEP = -1;
					if (mThread != null)
						mThread.isTimeOut = true;
					dismissDialog();
				}
			}

		}
	}

	/**
	 * Writes the current command every 2 seconds until a reply flags isTimeOut or four writes have
	 * gone out. For example, writes go out at about 0, 2, 4 and 6 seconds, and the loop ends after
	 * the fourth pause, near 8 seconds. A write is still counted when SEND_TYEP is -1 and nothing
	 * is sent.
	 */
	class SendThread extends Thread {
		public boolean isTimeOut = false;
		private int failure;

		@Override
		public void run() {

			while (true) {
				if (failure == 4 || isTimeOut)
					break;
				if (SEND_TYEP == GET_DEVICE_ID) {
					WriteData.writeDeviceMsg(1);
				} else if (SEND_TYEP == GET_MSG) {
					WriteData.writeDeviceMsg(3);
				}
				failure++;
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			// Four writes with no reply shut down the client and broadcast BLUETOOTH_DISCONECT,
			// which the receiver turns into a failure toast.
			if (failure == 4 && !isTimeOut) {
				BluetoothUtils.getInstance(getActivity()).shutdownClient();
				getActivity().sendBroadcast(
						new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
			}
		}
	}

	/**
	 * The old thread is only flagged, not joined. It stops at its next loop check, which can be up
	 * to 2 seconds later.
	 */
	private void mThreadStrat() {
		if (mThread != null) {
			mThread.isTimeOut = true;
		}
		mThread = new SendThread();
		mThread.start();
	}

	/**
	 * Opens the sync popup below the title bar. When it closes, its battery reading is shown and
	 * stored, unsent rows are reloaded from SQLService, and the upload chain starts.
	 */
	private void showPopWindow() {
		synPop = new SyncPopWindow(getActivity(), mHandler);
		synPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				LogUtil.e("", "----------------回调-----------------"
						+ synPop.mList.size());
				// Uses the same bands as init. Here -86 also sets the full icon, and the text uses
				// no space before "%".
				int battery = synPop.battery;

				if (battery == -86) {
					electric_quantity
							.setBackgroundResource(R.drawable.battery_100);
				} else if (battery == 0) {
					electric_quantity.setBackgroundResource(R.drawable.cell);
				} else if (battery <= 15) {
					electric_quantity.setBackgroundResource(R.drawable.battery_20);
				} else if (battery <= 45) {
					electric_quantity.setBackgroundResource(R.drawable.battery_40);
				} else if (battery <= 65) {
					electric_quantity.setBackgroundResource(R.drawable.battery_60);
				} else if (battery <= 80) {
					electric_quantity.setBackgroundResource(R.drawable.battery_80);
				} else {
					electric_quantity
							.setBackgroundResource(R.drawable.battery_100);
				}
				if (battery == -86) {
					battery_text.setText(getResources().getString(
							R.string.Battery) + " 100%");
				} else {
					battery_text.setText(getResources().getString(
							R.string.Battery) + " " + battery + "%");
				}
				
				L30BandApplication.sp.edit().putInt("battery", battery)
						.commit();

				// Both indexes restart at 0 because the upload chain reads them to pick the page
				// or row to send.
				upLoadSleepIndex = 0;
				upStepDataIndex = 0;
				Log.e("", "synPop.mList====="+synPop.mList.size());
				Log.e("", "synPop.sleepList======="+synPop.sleepList.size());
				
				stepList = SQLService.queryStep(L30BandApplication
						.getInstance().user.getUserId());
				sleepList = SQLService.querySleep(L30BandApplication
						.getInstance().user.getUserId());
				// Steps go first, and the UP_LOAD reply moves on to sleep when sleep rows exist.
				// Sleep alone starts the sleep upload. With neither, no upload runs and no
				// download is started here.
				if (stepList != null && stepList.size() != 0) {
					upLoadStep(stepList);
				} else if (sleepList.size() != 0) {
					upLoadSleepData(sleepList);
				}
				
				java.util.Calendar c = java.util.Calendar.getInstance();
				DateFormat d;
				// Date order follows the language: month first for "en", year first for "zh", day
				// first otherwise. The saved text is shown as it is on the next launch.
				if(language.equals("en")){
				d = new SimpleDateFormat("MM/dd/yyyy HH:mm");
				}else if(language.equals("zh")){
				d = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				}else{
					d = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				}
				
				last_synced.setText(getResources()
						.getString(R.string.LastSynced) + " "
						+ d.format(c.getTime()));

				L30BandApplication.sp.edit()
						.putString("lastSynTime", d.format(c.getTime()))
						.commit();

				// Cleared here and set just before showing, so MainActivity can tell whether the
				// popup is open.
				MainActivity.isPopShow = false;

			}

		});
		MainActivity.isPopShow = true;
		synPop.showAsDropDown(title_activity);
	}

	private void connectDevice() {

		// With a link already up, the query thread starts at once. Otherwise the connect broadcast
		// starts it.
		if (BluetoothUtils.isConnect) {
			mThreadStrat();
		} else {
			
			
			BluetoothUtils bluetoothUtils = BluetoothUtils
					.getInstance(getActivity().getApplicationContext());
			// The device address is looked up under two spellings of the same name, preferring the
			// mixed-case one. When neither is known, the attempt ends with a failure toast.
			if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null) {
				bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZEBRACELET2"));
			} else {
				bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZeBracelet2"));
			}

			if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null
					&& bluetoothUtils.getDeviceAddress("ZEBRACELET2") == null) {
				dismissDialog();
				Log.e(TAG, "---------------695-----------------");
				ToastUtils.showTextToast(getActivity(),
						getResources().getString(R.string.Failed));
			} else {
				isConnect = true;
				bluetoothUtils.startConnect();
			}
		}
	}

	/**
	 * Moves calendar to today's day of year plus postion. The default lenient Calendar carries
	 * days outside the year into the next or previous year, so day 3 with postion -5 lands near
	 * the end of the previous year. A day after today is refused.
	 */
	private void getDate(int postion) {

		java.util.Calendar c = java.util.Calendar.getInstance();
		DateFormat d = new SimpleDateFormat("yyyyMMdd");
		calendar.set(java.util.Calendar.YEAR, c.get(java.util.Calendar.YEAR));
		calendar.set(java.util.Calendar.DAY_OF_YEAR,
				c.get(java.util.Calendar.DAY_OF_YEAR) + postion);
		
		int time = Integer.parseInt(format2.format(calendar.getTime()));
		if (time > todayTime) {
			ToastUtils.showTextToast(getActivity(),
					getResources().getString(R.string.no_more_data));

			calendar.set(java.util.Calendar.YEAR, c.get(java.util.Calendar.YEAR));
			calendar.set(java.util.Calendar.DAY_OF_YEAR,
					c.get(java.util.Calendar.DAY_OF_YEAR));
			// Undoes the button's increment of both counters, so the display stays on today.
			datePostion--;
			dataPostion--;

		} else {
			// A new week is fetched after every seven steps back. Starting from 6 with upDownIndex
			// 0, the counter reaches -1 at offset -7, so the week ending there is fetched,
			// upDownIndex becomes 1 and the counter becomes 12. It then drops below 6 at offset
			// -14, and so on.
			if (dataPostion < upDownIndex*6) {
				upCutDownStepData(calendar,"1");
				upDownIndex++;
				dataPostion =upDownIndex*6+6;
			}
			
			// Redraws from cached data straight away. A download just started redraws again when
			// its sleep reply arrives.
			setProgerss(dataList);
			DateFormat dd = new SimpleDateFormat("EEEE");
			if (time == todayTime) {

				// Today gets the "Today" label. Other days get the upper-cased weekday name, and
				// the month line then has no weekday.
				date.setText(getResources().getString(R.string.Today));
				if(language.endsWith("en")){
					format = new SimpleDateFormat("EEEE,MMM,dd  yyyy");
					String date=format.format(calendar.getTime());
					// Same ordinal cut as in dateFormat: the day digits sit between the last comma
					// and the double space.
					String day=date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);		
					if(day.endsWith("1")&&!day.endsWith("11")){		
						format = new SimpleDateFormat("EEEE,MMM d'st', yyyy");	
					}else if(day.endsWith("2") && !day.endsWith("12")){
						format = new SimpleDateFormat("EEEE,MMM d'nd', yyyy");
					}else if(day.endsWith("3") && !day.endsWith("13")){
						format = new SimpleDateFormat("EEEE,MMM d'rd', yyyy");
					}else{
						format = new SimpleDateFormat("EEEE,MMM d'th', yyyy");
					}				
				mouth.setText(format.format(calendar.getTime()));
				}else if (language.equals("zh")){					
				format = new SimpleDateFormat("yyyy MMM,dd EEEE");
				
				mouth.setText(format.format(calendar.getTime()));
				}else{
					format = new SimpleDateFormat("EEEE,dd MMM yyyy");
					mouth.setText(format.format(calendar.getTime()));
					format = new SimpleDateFormat("EEEE,dd MMM, yyyy");
				}
			} else {

				date.setText(dd.format(calendar.getTime()).toUpperCase());

				if (language.endsWith("en")){
					format = new SimpleDateFormat("MMM,dd  yyyy");
					String date=format.format(calendar.getTime());
					String day=date.substring(date.lastIndexOf(",")+1, date.lastIndexOf(" ")-1);
					if(day.endsWith("1")&&!day.endsWith("11")){
						format = new SimpleDateFormat("MMM d'st', yyyy");
					}else if(day.endsWith("2") && !day.endsWith("12")){
						format = new SimpleDateFormat("MMM d'nd', yyyy");
					}else if(day.endsWith("3") && !day.endsWith("13")){
						format = new SimpleDateFormat("MMM d'rd', yyyy");
					}else{
						format = new SimpleDateFormat("MMM d'th', yyyy");
					}
				mouth.setText(format.format(calendar.getTime()));
				}
				else if (language.equals("zh")){
					format = new SimpleDateFormat("yyyy MMM,dd");
					mouth.setText(format.format(calendar.getTime()));
				}else{
					format = new SimpleDateFormat("dd MMM yyyy");
					mouth.setText(format.format(calendar.getTime()));
					format = new SimpleDateFormat("dd MMM, yyyy");
				}
			}
			
			// Keeps dateTime in step with the displayed day. A refused future day leaves it
			// unchanged.
			dateTime =d.format(calendar.getTime());
		}
		
	}

	/**
	 * Email and password are URL-encoded with Uri.encode, and watchId is sent empty. The UP_LOGIN
	 * reply fills in the user profile and requests a token.
	 */
	private void loginData(String email, String password) {
		showDialog();
		ExchangeBean loginBean = new ExchangeBean();
		String url = "https://app.band-cloud.example/sport/api/login?";
		String postContent = "account=" + Uri.encode(email) + "&password=" + Uri.encode(password)
				+ "&watchId=";
		loginBean.setUrl(url);
		loginBean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, loginBean);
		POST_TYPE = UP_LOGIN;
	}

	private void upLoadData(ArrayList<MovementDetails> mlist) {
		if (mlist != null && mlist.size() != 0) {
			showDialog();
			String watchID = L30BandApplication.getInstance().deviceMsg
					.getDeviceId();
			String hometech = "hometech";
			String url = "https://app.band-cloud.example:9001/comm/api/sportdataupload?";
			JacksonUtils jacksonUtils = JacksonUtils.shareJacksonUtils();
			String conn = "sportDatas={\"watchId\":\"" + watchID
					+ "\",\"version\":\"1.0.0\",\"type\":\"L30\",\"customer\":\"" + hometech
					+ "\",\"values\":[";

			for (int i = 0; i < mlist.size(); i++) {
				if(i==mlist.size()-1)
				conn	+= jacksonUtils.parseObj2Json(mlist.get(i));
				else
				conn	+= jacksonUtils.parseObj2Json(mlist.get(i))+",";
			}
			conn +="]}";
			POST_TYPE = UP_LOAD;
			register_bean.setUrl(url);
			register_bean.setPostContent(conn);
			exchangeBase.setRequestType("3");
			exchangeBase.start(this, register_bean);
		}
	}

	private void upLoadSleepData() {
		Log.e("", "---------------------------------------上传睡眠数据----------------------------"
				+ synPop.sleepList.size() + "  " + upLoadSleepIndex);
		showDialog();
		String url = "https://app.band-cloud.example/appscomm/api/sleep/record/upload?";
		 JacksonUtils jacksonUtils = JacksonUtils.shareJacksonUtils();
		String conn = "";
		conn +=  jacksonUtils.parseObj2Json(synPop.sleepList.get(upLoadSleepIndex));

		setAccess_token(L30BandApplication.getInstance().user.getAccess_token());
		register_bean.setUrl(url);
		register_bean.setPostContent(conn);
		exchangeBase.setRequestType("2");
		exchangeBase.start(this, register_bean);
		POST_TYPE = UP_LOAD_SLEEP;

	}

	/**
	 * Sends one sleep row per request: the row at upLoadSleepIndex, with every "-" removed, as the
	 * whole body. For example, "a-b" is sent as "ab". The UP_LOAD_SLEEP reply deletes that row
	 * locally and sends the next one.
	 */
	private void upLoadSleepData(ArrayList<Databean> list) {
		Log.e("", "---------------------------------------上传睡眠数据----------------------------"
				+ synPop.sleepList.size() + "  " + upLoadSleepIndex);
		showDialog();
		String url = "https://app.band-cloud.example/appscomm/api/sleep/record/upload?";
		String conn = "";
		conn += list.get(upLoadSleepIndex).getData().replace("-", "");

		// Passes the user's current token to setAccess_token before starting the request.
		setAccess_token(L30BandApplication.getInstance().user.getAccess_token());
		register_bean.setUrl(url);
		register_bean.setPostContent(conn);
		exchangeBase.setRequestType("2");
		exchangeBase.start(this, register_bean);
		POST_TYPE = UP_LOAD_SLEEP;

	}

	/**
	 * Asks for step totals from 00:00:00 seven days before the displayed day up to 23:59:59 on it,
	 * an eight-day span. It works on a clone so the displayed day is not moved. All callers pass
	 * queryType "1".
	 */
	private void upCutDownStepData(Calendar c, String type) {
		showDialog();
		TimeZone timeZone = TimeZone.getDefault();
		int offset = timeZone.getRawOffset();
		Calendar calendar = (Calendar) c.clone();
		// Adds the zone's raw offset, which leaves daylight saving out. When the clock time plus
		// the offset passes midnight, the end date moves to the next day; for example, 20:00 with
		// an offset of +8 hours gives the following day.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + offset);
		calendar.set(java.util.Calendar.HOUR_OF_DAY, 23);
		calendar.set(java.util.Calendar.MINUTE, 59);
		calendar.set(java.util.Calendar.SECOND, 59);

		DateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String endtime = d.format(calendar.getTime());
		
		calendar.set(java.util.Calendar.DAY_OF_YEAR,
				calendar.get(java.util.Calendar.DAY_OF_YEAR) - 7);
		calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
		calendar.set(java.util.Calendar.MINUTE, 0);
		calendar.set(java.util.Calendar.SECOND, 0);
		String startime = d.format(calendar.getTime());
		System.out.println("startime==" + startime + "  endtime==" + endtime);
		Log.e("", "------------------下载运动数据数据-------------------");
		String watchID = L30BandApplication.getInstance().deviceMsg
				.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L31";
		String startTime = startime;
		String endTime = endtime;
		String queryType = type;
		String postContent = "watchId=" + watchID + "&userId=" + userId
				+ "&watchType=" + watchType + "&startTime=" + startTime
				+ "&endTime=" + endTime + "&queryType=" + queryType;
		String url = "https://app.band-cloud.example/sport/api/get_sport_total?";
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, register_bean);
		// The UP_DOWN reply merges the step totals and then requests sleep totals for the same
		// span.
		POST_TYPE = UP_DOWN;
	}

	private void upAddDownStepData(Calendar c, String type) {
		showDialog();
		Calendar calendar = (Calendar) c.clone();
		DateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		String startime = d.format(calendar.getTime()) + " 23:59:59";
		calendar.set(java.util.Calendar.DAY_OF_YEAR,
				calendar.get(java.util.Calendar.DAY_OF_YEAR) + 7);
		String endtime = d.format(calendar.getTime()) + " 00:00:00";
		System.out.println("startime==" + startime + "  endtime==" + endtime);
		Log.e("", "------------------下载运动数据数据-------------------");
		String watchID = L30BandApplication.getInstance().deviceMsg
				.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L31";
		String startTime = startime;
		String endTime = endtime;
		String queryType = type;
		String postContent = "watchId=" + watchID + "&userId=" + userId
				+ "&watchType=" + watchType + "&startTime=" + startTime
				+ "&endTime=" + endTime + "&queryType=" + queryType;
		String url = "https://app.band-cloud.example/sport/api/get_sport_total?";
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, register_bean);
		POST_TYPE = UP_DOWN;
	}

	private void upDownStepData(String startime, String endtime, String type) {
		Log.e("", "------------------下载运动数据数据-------------------");
		String watchID = L30BandApplication.getInstance().deviceMsg
				.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L31";
		String startTime = startime;
		String endTime = endtime;
		String queryType = type;
		String postContent = "watchId=" + watchID + "&userId=" + userId
				+ "&watchType=" + watchType + "&startTime=" + startTime
				+ "&endTime=" + endTime + "&queryType=" + queryType;
		String url = "https://app.band-cloud.example/sport/api/get_sport_total?";
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, register_bean);
		POST_TYPE = UP_DOWN;
	}

	/**
	 * With gettype 1, the range runs from 00:00:00 seven days before the displayed day to 23:59:59
	 * on it. Any other value runs from the displayed day to 23:59:59 six days later. Both ends are
	 * sent as epoch milliseconds plus the zone's raw offset.
	 */
	private void upDownSleepData(Calendar c, String type,int gettype) {
		Calendar calendar = (Calendar) c.clone();
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset();
		String endtime;
		String stattime;
		if(gettype==1){
			calendar.set(java.util.Calendar.HOUR_OF_DAY, 23);
			calendar.set(java.util.Calendar.MINUTE, 59);
			calendar.set(java.util.Calendar.SECOND, 59);
			endtime = "" + (calendar.getTimeInMillis() + offset);
			System.out.println("endtime==" + format.format(calendar.getTime()));
			calendar.set(java.util.Calendar.DAY_OF_YEAR,
					calendar.get(java.util.Calendar.DAY_OF_YEAR) - 7);
			calendar.set(java.util.Calendar.SECOND, 0);
			calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
			calendar.set(java.util.Calendar.MINUTE, 0);
			stattime = "" + (calendar.getTimeInMillis() + offset);
			System.out.println("starttime==" + format.format(calendar.getTime()));	
		}else{
			calendar.set(java.util.Calendar.SECOND, 0);
			calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
			calendar.set(java.util.Calendar.MINUTE, 0);
			stattime = "" + (calendar.getTimeInMillis() + offset);
			System.out.println("starttime==" + format.format(calendar.getTime()));	
			calendar.set(java.util.Calendar.DAY_OF_YEAR,
					calendar.get(java.util.Calendar.DAY_OF_YEAR) + 6);
			calendar.set(java.util.Calendar.HOUR_OF_DAY, 23);
			calendar.set(java.util.Calendar.MINUTE, 59);
			calendar.set(java.util.Calendar.SECOND, 59);
			endtime = "" + (calendar.getTimeInMillis() + offset);
			System.out.println("endtime==" + format.format(calendar.getTime()));	
		}
		
		Log.e("", "------------------------下载睡眠数据-----------------");
		
		String watchType = "L31";
		// Every parameter, including the token, goes in the query string, and the body is empty.
		String postContent = "personId="
				+ L30BandApplication.getInstance().user.getUserId()
				+ "&deviceType=" + watchType + "&startDate=" + stattime
				+ "&endDate=" + endtime + "&qryType=" + type + "&access_token="
				+ L30BandApplication.getInstance().user.getAccess_token();
		String url = "https://app.band-cloud.example/appscomm/api/sleep/total?"
				+ postContent;
		register_bean.setUrl(url);
		register_bean.setPostContent("");
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, register_bean);

		POST_TYPE = UP_DOWN_SLEEP;
	}

	private void getAccess_token() {
		Log.e("", "------------------Access_token----------------------");
		showDialog();
		ExchangeBean loginBean = new ExchangeBean();
		// applyCode is the MD5 digest of the user id followed by the app id text that also appears
		// in the query.
		String md5 = MathUtils.encode(
				L30BandApplication.getInstance().user.getUserId()
						+ "YOUR_APP_ID", "MD5");
		String s = "personId="
				+ L30BandApplication.getInstance().user.getId()
				+ "?appId=YOUR_APP_ID&applyCode="
				+ md5 + "?";
		// The token path ends with the user id. The GET_TOKEN reply stores the token and requests
		// the goals.
		String url = "https://app.band-cloud.example/appscomm/api/token/"
				+ L30BandApplication.getInstance().user.getUserId()
				+ "?appId=YOUR_APP_ID&applyCode=" + md5;
		loginBean.setUrl(url);
		loginBean.setPostContent("");
		exchangeBase.setRequestType("2");
		exchangeBase.start(this, loginBean);
		POST_TYPE = GET_TOKEN;
	}

	private void getTarget() {
		Log.e("", "---------------------获取目标---------------");
		showDialog();
		ExchangeBean loginBean = new ExchangeBean();
		String s = "access_token="
				+ L30BandApplication.getInstance().user.getAccess_token();

		// Asks for the user's goals, passing the token as a query parameter. The GET_TARGER reply
		// applies them and starts the first week download.
		String url = "https://app.band-cloud.example/appscomm/api/sport-info/target/"
				+ L30BandApplication.getInstance().user.getUserId()
				+ "?access_token="
				+ L30BandApplication.getInstance().user.getAccess_token();
		loginBean.setUrl(url);
		loginBean.setPostContent("");
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, loginBean);
		POST_TYPE = GET_TARGER;

	}

	/**
	 * Chooses the MoreJsonPase parser by POST_TYPE. onAfterUIRun then reads what it produces
	 * through getParseBeanClass. Any exception posts -1, which closes the dialog with a failure
	 * toast, and a null reply is left to onAfterUIRun.
	 */
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("接收数据:" + result.getCallBackContent());
		Logger.msg(result.getCallBackContent());
		try {
			if (result.getCallBackContent() != null) {
				if (POST_TYPE == GET_TOKEN) {
					MoreJsonPase.access_token(result);
				} else if (POST_TYPE == UP_LOAD) {
					MoreJsonPase.upLoadData(result);
				} else if (POST_TYPE == UP_DOWN) {
					MoreJsonPase.upDownData(result);
				} else if (POST_TYPE == GET_TARGER) {
					MoreJsonPase.queryTarget(result);
				} else if (POST_TYPE == UP_DOWN_SLEEP) {
					MoreJsonPase.upDownSleepData(result);
				} else if (POST_TYPE == UP_LOGIN) {
					MoreJsonPase.loginData(result);
				} else if (POST_TYPE == UP_LOAD_SLEEP) {
					MoreJsonPase.parsingJson(result);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(-1);
		}

	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// A null reply ends the chain with a server-busy toast. In the branches below, a "result"
		// value of "0" means success.
		if (result.getCallBackContent() == null) {
			dismissDialog();
			ToastUtils.showTextToast(getActivity(),
					getResources().getString(R.string.ServerBusy));
		} else {
			if (POST_TYPE == UP_LOGIN) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) result
						.getParseBeanClass();
				if (map.get("result").equals("0")) {
					L30BandApplication.getInstance().user
							.setId(map.get("id"));
					// Keeps only the part before the first space of birthDate, for example the
					// date part of a "date time" value.
					String[] birthDate = map.get("birthDate").split(" ");
					L30BandApplication.sp.getString("user_name",
							"");
					// The password comes from stored preferences, not from the reply.
					String password = L30BandApplication.sp.getString("password",
							"");
					L30BandApplication.getInstance().user
							.setBirthday(birthDate[0]);
					L30BandApplication.getInstance().user.setEmail(map
							.get("mail"));
					L30BandApplication.getInstance().user.setGendar(map
							.get("gender"));
					L30BandApplication.getInstance().user.setHeight(map
							.get("height"));
					L30BandApplication.getInstance().user.setUserId(map.get("userId"));
					L30BandApplication.getInstance().user.setLast_syn_time(map
							.get("registerTime"));
					L30BandApplication.getInstance().user
							.setName(map.get("nickName"));
					L30BandApplication.getInstance().user
							.setWeight(map.get("weight"));
					L30BandApplication.getInstance().user
							.setHeight_unit(map.get("lengthUnit"));
					L30BandApplication.getInstance().user
							.setWeight_unit(map.get("weightUnit"));
					L30BandApplication.getInstance().user.setPassWord(password);
					// The device id comes from the reply's watchId, and id checks in the Bluetooth
					// receiver compare against it.
					L30BandApplication.getInstance().deviceMsg.setDeviceId(map.get("watchId"));

					getAccess_token();
				} else {
					dismissDialog();
					Log.e(TAG, "--------------1159-----------------");
					ToastUtils.showTextToast(getActivity(),
							getResources().getString(R.string.Failed));
				}
			} else if (POST_TYPE == GET_TOKEN) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) result
						.getParseBeanClass();
				if (map.get("result").equals("0")) {
					L30BandApplication.getInstance().user
							.setAccess_token(map.get("access_token"));
					getTarget();
				} else {
					dismissDialog();
					Log.e(TAG, "-----------------1169-------------------");
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
				}
			} else if (POST_TYPE == UP_LOAD) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) result
						.getParseBeanClass();
				if (map.get("result").equals("0")) {
					// Deletes the rows the server just confirmed, then sends the next page. With
					// 1200 rows: page 0 (0 to 499) is confirmed and deleted, and 1000 < 1200 sends
					// page 1 (500 to 999). After that, 1500 is not below 1200, so rows 1000 to
					// 1199 go out with -2, and their reply deletes from deleteIndex*500 to the
					// end.
					if (upStepDataIndex == -2) {
						ArrayList<Databean> mlist = new ArrayList<Databean>(stepList.subList(deleteIndex*500,stepList.size()));
						for (int i = 0; i < mlist.size(); i++) {
							SQLService.deleteStep(
									mlist.get(i).getUser_id(),
									mlist.get(i).getTime());
						}
					} else if (upStepDataIndex == -1) {
						for (int i = 0; i < stepList.size(); i++) {
							SQLService.deleteStep(
									stepList.get(i).getUser_id(),
									stepList.get(i).getTime());
						}
					} else {
						ArrayList<Databean> mlist = new ArrayList<Databean>(
								stepList.subList(upStepDataIndex * 500,
										(upStepDataIndex + 1) * 500));
						for (int i = 0; i < mlist.size(); i++) {
							SQLService.deleteStep(
									mlist.get(i).getUser_id(),
									mlist.get(i).getTime());
						}
					}
					
					// Once the last page is confirmed, sleep rows are uploaded if any exist.
					// Otherwise the week is downloaded again to refresh the display.
					if (upStepDataIndex == -2 || upStepDataIndex == -1) {
						Log.e("", "---------------------------上传睡眠数据-------------------------");
						if (sleepList != null && sleepList.size() != 0) {
							Log.e("", "sleepList===="+sleepList.size());
							upLoadSleepData(sleepList);
						}else{
							upCutDownStepData(calendar,"1");
						}
					} else if ((upStepDataIndex + 2) * 500 < stepList
							.size()) {
						upStepDataIndex++;
						ArrayList<Databean> mlist = new ArrayList<Databean>(stepList.subList(upStepDataIndex * 500,(upStepDataIndex + 1) * 500));
							upLoadData2(mlist);
					} else {
						upStepDataIndex++;
						deleteIndex=upStepDataIndex;
						ArrayList<Databean> mlist = new ArrayList<Databean>(
								stepList.subList(upStepDataIndex * 500,
										stepList.size()));

							upLoadData2(mlist);
						
						upStepDataIndex = -2;
					}
				
				} else {
					// On failure the rows stay in the local database, so the next sync sends them
					// again.
					dismissDialog();
					Log.e(TAG, "------------------1214---------------------");
					ToastUtils.showTextToast(getActivity(),
							getResources().getString(R.string.Failed));
				}
			} else if (POST_TYPE == UP_DOWN) {
				// Cleared at once so the reply is not handled again as UP_DOWN. data[0] is the
				// status map and data[1] the day list.
				POST_TYPE = -1;
				Object[] data = (Object[]) result.getParseBeanClass();
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) data[0];
				if (map.get("result").equals("0")) {
					@SuppressWarnings("unchecked")
					ArrayList<MovementDetails> mlist = (ArrayList<MovementDetails>) data[1];
					boolean ishave = false;
					// Only entries that existed before this reply are searched. A matching date
					// has its details replaced, and a new date is appended.
					int index=0;
					if(dataList.size() != 0){
						ishave = true;
						index = dataList.size();
					}
					for (int i = 0; i < mlist.size(); i++) {
						if (ishave) {

							boolean found = false;
							for (int j = 0; j < index; j++) {
								if (dataList.get(j).date != null &&dataList.get(j).date.equals(mlist.get(i).getDay())) {
									dataList.get(j).date = mlist.get(i).getDay();
									dataList.get(j).details = mlist.get(i);
									found = true;
									break;
								}
							}
							// 已有日期中没有该天时才新增
							if (!found) {
								DayData d = new DayData();
								d.date = mlist.get(i).getDay();
								d.details = mlist.get(i);
								dataList.add(d);
							}
							
						} else {
							DayData d = new DayData();
							d.date = mlist.get(i).getDay();
							d.details = mlist.get(i);
							Log.e("", "mlist.time==="+mlist.get(i).getDay());
							dataList.add(d);
						}

					}
					// The dialog stays open, since the sleep request for the same week follows and
					// its reply closes it.
					upDownSleepData(calendar, "1", 1);
				} else {
					dismissDialog();
					Log.e(TAG, "-----------------1261-------------------");
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
				}
			} else if (POST_TYPE == UP_DOWN_SLEEP) {
				dismissDialog();
				Object[] data = (Object[]) result.getParseBeanClass();
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) data[0];
				if (map.get("result").equals("0")) {
					@SuppressWarnings("unchecked")
					ArrayList<TotalSleep> mlist = (ArrayList<TotalSleep>) data[1];
					// First adds an empty DayData for every sleep day not yet in the list. Then
					// each TotalSleep is attached to the entry with the same date, so step-only
					// days keep a null totalSleep.
					if(dataList.size() != 0){
						int index = dataList.size();
						for (int i = 0; i < index; i++) {
							for (int j = 0; j < mlist.size(); j++) {
								if (!dataList.get(i).date.equals(mlist.get(j).getDays())) {
									boolean ishave = false;
									for (int k = 0; k < dataList.size(); k++) {
										if (dataList.get(k).date.equals(mlist.get(j).getDays())) {
											ishave = true;
											break;
										}
									}
									if (!ishave) {
										DayData d = new DayData();
										d.date = mlist.get(j).getDays();
										dataList.add(d);
									}
								}
							}
						}
						for (int i = 0; i < dataList.size(); i++) {
							for (int j = 0; j < mlist.size(); j++) {
								if (mlist.get(j).getDays().equals(dataList.get(i).date)) {
									dataList.get(i).totalSleep = mlist.get(j);
								}
							}
						}
					}else if(mlist.size() != 0){
						for (int i = 0; i < mlist.size(); i++) {
								DayData d = new DayData();
								d.date = mlist.get(i).getDays();
								d.totalSleep = mlist.get(i);
								dataList.add(d);
						}
					}
					
					setProgerss(dataList);
				} else {
					dismissDialog();
					Log.e(TAG, "----------------1326---------------------");
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
				}
			} else if (POST_TYPE == GET_TARGER) {
				Object[] data = (Object[]) result.getParseBeanClass();
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) data[0];
				if (map.get("result").equals("0")) {
					// With no goals stored on the server, the defaults are 7000 steps, 5 km, 350
					// kcal, 60 active minutes and 8 hours of sleep.
					if (data[1] != null)
						Target.setTarget((Target) data[1]);
					else {
						Target.Instance().setStep_target("7000");
						Target.Instance().setDistance_target("5");
						Target.Instance().setCalories_target("350");
						Target.Instance().setActive_minutes_target("60");
						Target.Instance().setSleep_target("8");
					}
					setTarget(Target.Instance().getStep_target(), Target
							.Instance().getDistance_target(), Target.Instance()
							.getCalories_target(), Target.Instance()
							.getSleep_target());
					// 6 is the starting value that getDate's week-fetch check counts down from.
					dataPostion=6;
					upCutDownStepData(calendar,"1");
				} else {
					dismissDialog();
					Log.e(TAG, "-----------------------1358----------------");
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
				}
			} else if (POST_TYPE == UP_LOAD_SLEEP) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
				// "1501" is logged as duplicate data and handled like success, so the local row is
				// deleted and the next row is sent.
				if (map.get("result").equals("0")
						|| map.get("result").equals("1501")) {
					if (map.get("result").equals("1501")) {
						Log.e("","============================重复数据=============================");
					}
					SQLService.deleteSleep(
							sleepList.get(upLoadSleepIndex).getUser_id(),
							sleepList.get(upLoadSleepIndex).getTime());

					upLoadSleepIndex++;

					// When every row has been sent, the week is downloaded to refresh the display.
					if (upLoadSleepIndex < sleepList.size()) {

						upLoadSleepData(sleepList);
					} else {
						upCutDownStepData(calendar,"1");
					}
				} else {
					// On failure the remaining sleep rows stay local, and the week is still
					// downloaded, which reopens the progress dialog.
					dismissDialog();
					upCutDownStepData(calendar,"1");
					Log.e(TAG, "----------------1383-------------------");
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
				}
			}
		}

	}

	/**
	 * Draws the day held in calendar from the first entry whose details match its yyyyMMdd date,
	 * or zeros when there is none. It then shows sleep the same way and may start the automatic
	 * firmware check.
	 */
	private void setProgerss(ArrayList<DayData> dayData) {
		
		DateFormat d = new SimpleDateFormat("yyyyMMdd");
		String dataTime = d.format(calendar.getTime());
		boolean isnot = true;
		for (int i = 0; i < dayData.size(); i++) {
			if (dayData.get(i).details != null && dataTime.equals(dayData.get(i).details.getDay())) {
				steps_bar.setProgress(Integer.parseInt(dayData.get(i).details
						.getSteps()));
				// Distance is in metres, matching the metre maximum set in setTarget. Calories are
				// divided by 1000 and truncated, so "123456" gives 123.
				distance_bar.setProgress((int) Double
						.parseDouble(dayData.get(i).details.getDist()));
				calories_bar
						.setProgress((int) (Double.parseDouble(dayData.get(i).details
								.getCal()) / 1000));
				step_text.setText(dayData.get(i).details.getSteps());
				if (L30BandApplication.getInstance().user.getHeight_unit().equals(
						"1")) {
					double dis = MathUtils.mToMi(Double.parseDouble(dayData
							.get(i).details.getDist()));

					num_distance.setText(dis + " mi");
				} else if (L30BandApplication.getInstance().user.getHeight_unit()
						.equals("0")) {
					
					Log.e("", "Double.parseDouble(dayData.get(i).details.getDist())=="+Double.parseDouble(dayData.get(i).details
							.getDist()));
					// Metres are divided by 1000 and kept to two decimals by
					// MathUtils.keepDecimal, so 3456 is shown as about 3.46 km.
					num_distance.setText(MathUtils.keepDecimal(
							Double.parseDouble(dayData.get(i).details.getDist()) / 1000, 2)
							+ getResourcesString(R.string.km));
				}
				num_kcal.setText((int) MathUtils.keepDecimal(Double.parseDouble(dayData.get(i).details
						.getCal()) / 1000, 2) + " ");
				isnot = false;
				break;
			}
		}
		
		// No step entry for the day resets every bar, including sleep. The sleep loop below may
		// set sleep again.
		if (isnot) {
			steps_bar.setProgress(0);
			distance_bar.setProgress(0);
			calories_bar.setProgress(0);
			sleep_bar.setProgress(0);
			step_text.setText("0");
			   if (L30BandApplication.getInstance().user.getHeight_unit().equals(
						"1")) {
					num_distance.setText("0 mi");
				} else if (L30BandApplication.getInstance().user.getHeight_unit()
						.equals("0")) {
					num_distance.setText("0"
							+ getResourcesString(R.string.km));
				}
			num_kcal.setText("0");
		}
		boolean isNotSleep = true;
		for (int i = 0; i < dayData.size(); i++) {
			if (dayData.get(i).totalSleep != null && dayData.get(i).totalSleep.getDays()
					.equals(dataTime)) {
				// Deep and light durations are added as hours. The integer part gives hours, and
				// the fractional part times 60, truncated, gives minutes. For example, 7.75 gives
				// 7 h 45 min and a progress of 465 against an 8-hour maximum of 480.
				double sleeptime = Double.parseDouble(dayData.get(i).totalSleep
						.getDeepDuration())
						+ Double.parseDouble(dayData.get(i).totalSleep
								.getLightDuration());

				int hours = (int) sleeptime;
				String m = sleeptime + "";
				String mi = "0" + m.substring(m.indexOf("."));
				int min = (int) (Double.parseDouble(mi) * 60);

				num_sleep.setText(hours+getResourcesString(R.string.h)+min+getResourcesString(R.string.min));

				int porgress = hours * 60 + min;

				sleep_bar.setProgress(porgress);
				Log.e("", "sleep_bar===="+sleep_bar.getMax());
				isNotSleep = false;
				break;
			}
		}
		if (isNotSleep) {
			num_sleep.setText("0"+getResourcesString(R.string.h)+"0"+getResourcesString(R.string.min));
			sleep_bar.setProgress(0);
		}
		
		String version = L30BandApplication.sp.getString("bind.version", "");
		
		String isshow = L30BandApplication.sp.getString("isshow", "1");
		Log.e(TAG, "----------------------isshow:"+isshow);
		// isshow stays "1" until check() writes "0". Until then each redraw either runs check()
		// with the stored firmware version or, with no version stored, queries the band, whose
		// reply stores one.
		if(isshow.equals("1")){
			if (!"".equals(version) ) {
				Log.i(TAG, "*********************111");
				check(version);
			} else {
				Log.i(TAG, "*********************222");
				SEND_TYEP = GET_DEVICE_ID;
				searchBluetooth();
			}
		}
		

	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_reload:
				// A sync needs a network connection and a device id that is not null, empty or the
				// text "null". Without an id, the setup screen opens with type 0.
				if (NetWorkUtils.isNetworkConnected(getActivity())) {
					if (L30BandApplication.getInstance().deviceMsg.getDeviceId()!= null
							&& !L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("")
							&& !L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("null")) {
						String version = L30BandApplication.sp.getString("bind.version", "");
						// Marks this as a user-requested sync so the version reply opens the
						// popup.
						synFlag = true;
						check(version);
					}else {
						Bundle b=new Bundle();
						b.putInt("type", 0);
						MainActivity.toNextFragment(new SetUpZeWatchActivity(), R.id.content_framelayout,b);
					}
				} else {
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Network_unavailable));
				}
				break;
			case R.id.The_Day_Before:
				// Both counters move together. getDate undoes them if the day would pass today.
				datePostion--;
				dataPostion--;
				getDate(datePostion);
				break;
			case R.id.The_Day_After:
				datePostion++;
				dataPostion++;
				getDate(datePostion);
				break;
			case R.id.steps_bar:
				Bundle steps = new Bundle();
				steps.putString("type", "steps");
				// The Calendar is passed through the Bundle as a Serializable, so the record
				// screen opens on the displayed day. The sleep bar's screen gets the day without a
				// type.
				steps.putSerializable("time", calendar);
				MainActivity.toNextFragment(new RecordActivity(),
						R.id.content_framelayout, steps);
				break;

			case R.id.distance_bar:
				Bundle distance = new Bundle();
				distance.putString("type", "distance");
				distance.putSerializable("time", calendar);
				MainActivity.toNextFragment(new RecordActivity(),
						R.id.content_framelayout, distance);
				break;
			case R.id.calories_bar:
				Bundle calories = new Bundle();
				calories.putString("type", "calories");
				calories.putSerializable("time", calendar);
				MainActivity.toNextFragment(new RecordActivity(),
						R.id.content_framelayout, calories);
				break;
			case R.id.sleep_bar:
				Bundle sleep = new Bundle();
				sleep.putSerializable("time", calendar);
				MainActivity.toNextFragment(new RecordSleepActivity(),
						R.id.content_framelayout, sleep);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Compares the band's firmware version with the server version stored in preferences. A
	 * missing or unparseable value on either side stays -1 and skips the prompt. Otherwise the
	 * user is asked to upgrade when the band is older, or when its version is exactly 0.5, 0.6 or
	 * 0.9.
	 */
	private void check(String version) {

		double sver = -1;
		double bver = -1;
		String server_version =  L30BandApplication.sp.getString(
				"server.firmware.version", "");

		try {
			if (!"".equals(server_version)) {
				sver = Double.parseDouble(server_version);
			}
			if (!"".equals(version)) {
				bver = Double.parseDouble(version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean alwaysUpgrade = false;
		if (bver == 0.5 || bver == 0.6 || bver == 0.9) {
			alwaysUpgrade = true;
		}
		Log.d(TAG, "--服务器固件最新版本为:" + server_version);
		Log.e(TAG, "----------------------bver:" + bver);
		// Example: server "1.2" and band "1.1" prompt, and so does band "1.10", because it parses
		// to 1.1.
		if ((bver < sver || alwaysUpgrade) && !(sver == -1 || bver == -1)) {
			Log.e(TAG, "***********************版本小于" + sver);

			new Dialog(getActivity());
			android.app.AlertDialog alertDialog = new AlertDialog.Builder(
					getActivity()).create();
			alertDialog
					.setMessage(getResourcesString(R.string.Firmware_upgrade_required));
			// The dialog cannot be dismissed with back. Download opens WebViewActivity, and cancel
			// goes on with the band query only when the user asked for a sync.
			alertDialog.setCancelable(false);
			alertDialog.setButton(
					getResourcesString(R.string.Download_now),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getActivity(),
									WebViewActivity.class);
							startActivity(intent);
						}
					});
			alertDialog.setButton2(getResourcesString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (synFlag) {
								SEND_TYEP = GET_DEVICE_ID;
								searchBluetooth();
							}
						}

					});
			// Writing "0" before showing stops setProgerss from running the automatic check again.
			L30BandApplication.sp.edit().putString("isshow", "0").commit();
			alertDialog.show();

		} else {
			// With no upgrade needed, the band is queried directly. synFlag decides whether the
			// sync popup opens afterwards.
			L30BandApplication.sp.edit().putString("isshow", "0").commit();
			SEND_TYEP = GET_DEVICE_ID;
			searchBluetooth();
		}

	}

	// 获取当前安装版本号
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns the installed version name, or an empty string when the package lookup fails.
	 * onCreateView only logs it.
	 */
	private String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
