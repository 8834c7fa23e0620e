package com.elvomex.l30band.home.activity.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.model.Databean;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shown while the band syncs. Asks the band for its battery, its step records of today and the two
 * days before, and its sleep records; stores each record as a row for the current user, then has
 * the band delete what it handed over. Posts 1 to the handler when done, or -1 when the band stops
 * answering or the link drops, and dismisses itself. Dismissing it (also from Back) ends the sync.
 *
 * Band replies (6e 01 type ... 8f): 05 battery; 30 a step record: year (low, high), month, day,
 * hour, minute, steps, metres, cal (3 bytes each, low first); 31 a sleep record: the same start
 * time, a segment count, then status and minutes (2 bytes, low first) per segment; 01 command 00
 * ends a request.
 */
public class SyncPopWindow extends PopupWindow {
	private static final String TAG = "SyncPopWindow";
	private static final int TIMEOUT = 6000;
	// The requests in order: battery, step records of day 1..3, sleep records, delete steps, delete sleep.
	private static final int BATTERY = 0, SLEEP = 4, DELETE_STEPS = 5, DELETE_SLEEP = 6, DONE = 7;

	public ArrayList<Databean> mList = new ArrayList<Databean>();
	public ArrayList<Databean> sleepList = new ArrayList<Databean>();
	public int battery;

	private Context context;
	private Handler handler;
	private Handler timer = new Handler(Looper.getMainLooper());
	private TextView progress;
	private int step = -1;
	private boolean registered;

	public SyncPopWindow(Context context, Handler handler) {
		super(LayoutInflater.from(context).inflate(R.layout.sync_pop, null), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.context = context;
		this.handler = handler;
		progress = (TextView) getContentView().findViewById(R.id.sync_progress);
		showProgress();
		IntentFilter filter = new IntentFilter(BluetoothUtils.BLUETOOTH_DATA);
		filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
		context.registerReceiver(receiver, filter);
		registered = true;
		next();
	}

	private void next() {
		step++;
		timer.removeCallbacks(timeout);
		if (step == DONE) {
			handler.sendEmptyMessage(1);
			dismiss();
			return;
		}
		if (step == BATTERY) {
			WriteData.writeGetBattery();
		} else if (step < SLEEP) {
			WriteData.writeGetDataSum(step);
		} else if (step == SLEEP) {
			WriteData.writeGetSleepData();
		} else {
			WriteData.writeDeleteData(step == DELETE_STEPS ? 1 : 2);
		}
		timer.postDelayed(timeout, TIMEOUT);
	}

	private Runnable timeout = new Runnable() {
		public void run() {
			Log.e(TAG, "no answer from the band, step " + step);
			fail();
		}
	};

	private void fail() {
		handler.sendEmptyMessage(-1);
		dismiss();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// !registered: a read queued before dismiss, after which the home screen has taken the rows
			if (!registered || MyPushMsgService.sendOrderIndex >= -1) {
				return;
			}
			if (!intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
				fail();
				return;
			}
			byte[] data = intent.getByteArrayExtra("data");
			Log.d(TAG, "step " + step + " got " + MathUtils.bytesToHexString(data));
			if (data == null || data.length < 6) {
				return;
			}
			int type = data[2] & 0xff;
			if (step == BATTERY && type == 0x05) {
				battery = data[3];
				next();
			} else if (type == 0x30 && step > BATTERY && step < SLEEP && data.length >= 19) {
				addStep(data);
			} else if (type == 0x31 && step == SLEEP && data.length >= 11) {
				addSleep(data);
			} else if (type == 0x01 && data[4] == 0 && (data[3] == 0x30 && step > BATTERY && step < SLEEP
					|| data[3] == 0x31 && step == SLEEP || data[3] == 0x32 && step > SLEEP)) {
				next();
			}
		}
	};

	private void addStep(byte[] data) {
		String json = String.format(Locale.US, "{\"day\":\"%04d%02d%02d\",\"hour\":\"%d\",\"steps\":\"%d\",\"dist\":\"%d\",\"cal\":\"%d\"}",
				le(data, 3, 2), data[5], data[6], data[7], le(data, 9, 3), le(data, 12, 3), le(data, 15, 3));
		mList.add(store(data, json, false));
	}

	private void addSleep(byte[] data) {
		StringBuilder json = new StringBuilder(String.format(Locale.US,
				"{\"startTime\":\"%04d-%02d-%02d %02d:%02d:00\",\"details\":[", le(data, 3, 2), data[5], data[6],
				data[7], data[8]));
		int n = data[9] & 0xff;
		for (int i = 0; i < n && 12 + i * 3 < data.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"status\":\"").append(data[10 + i * 3])
					.append("\",\"length\":").append(le(data, 11 + i * 3, 2)).append("}");
		}
		json.append("]}");
		sleepList.add(store(data, json.toString(), true));
	}

	// The row's time is the record's start, yyyyMMddHHmm.
	private Databean store(byte[] data, String json, boolean sleep) {
		Databean d = new Databean();
		d.setUser_id(L30BandApplication.getInstance().user.getUserId());
		d.setTime(String.format(Locale.US, "%04d%02d%02d%02d%02d", le(data, 3, 2), data[5], data[6], data[7], data[8]));
		d.setData(json);
		if (sleep) {
			SQLService.addSleep(d);
		} else {
			SQLService.addStep(d);
		}
		timer.removeCallbacks(timeout);
		timer.postDelayed(timeout, TIMEOUT);
		showProgress();
		return d;
	}

	private static int le(byte[] data, int at, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = v << 8 | data[at + i] & 0xff;
		}
		return v;
	}

	private void showProgress() {
		progress.setText(context.getString(R.string.sync_progress, mList.size(), sleepList.size()));
	}

	@Override
	public void dismiss() {
		timer.removeCallbacks(timeout);
		if (registered) {
			registered = false;
			context.unregisterReceiver(receiver);
		}
		super.dismiss();
	}
}
