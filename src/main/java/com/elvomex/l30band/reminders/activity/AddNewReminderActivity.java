/*
 * Runs a fragment screen that creates a new reminder or edits an existing one, then stores it on
 * the server and, if the user chooses, on the paired band over Bluetooth. Radio, checkbox and text
 * listeners keep a shared Reminder, the cycle string, the note and the time in step, and the save
 * button validates them and checks RemindersActivity.mList for a clashing time. Syncing runs as a
 * chain: connect if needed, a DeviceStatus thread asks for the device ID, an AddRemind or
 * EditRemind thread asks for the firmware version and then writes the reminder, and
 * BlueBroadcastReceiver moves between these steps through the shared SENG_TYPE and NEXT_OPT_TYPE
 * fields. A band reply then leads to addRemindInfo or modifyRemindStatus, whose server result in
 * onAfterUIRun stores the reminder locally and leaves the screen.
 */
package com.elvomex.l30band.reminders.activity;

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
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.elvomex.l30band.utils.DialogAttrSettingUtil;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class AddNewReminderActivity extends BaseFragment {
	private View view;
	private String TAG = this.getClass().getName();
	private Button save_btn;// 保存
	private EditText note_edit;// 备注
	private TextView time_text;// 时间
	private ArrayList<Reminder> mList;
	private RadioGroup radioGroup;
	private String week = "";
	// 运动、睡眠、吃饭、吃药、起床、自定义 对应的设备类型码
	private int[] img = { 3, 4, 1, 2, 5, 128 };
	/*** 重复周期（周日至周六） **/
	private String cycle = "00000000";
	/** 类型（1是编辑，0是添加） **/
	private String type = "0";
	private Reminder reminder;
	private RelativeLayout bg_rl;
	private FragmentTransaction ft;
	private FragmentManager fm;
	private String beforeID;// 编辑之前的提醒类型
	private String beforeTime;// 编辑之前的提醒时间
	private RadioButton sport_img;
	private RadioButton eat_img;
	private RadioButton defined_img;
	private RadioButton medicine_img;
	private RadioButton wake_up_img;
	private RadioButton sleep_img;
	/** 0是运动，1是睡眠，2是吃饭，3是吃药，4是起床，5是用户自己定义 **/
	private String[] note;
	private CheckBox check_on_btn1, check_on_btn2, check_on_btn3,
			check_on_btn4, check_on_btn5, check_on_btn6, check_on_btn7;
	/**
	 * Ordered btn1 to btn7; setReminder maps position i of cycle (1 to 7) to checkBox[7 - i], so
	 * position 7 is btn1 and position 1 is btn7.
	 */
	private CheckBox[] checkBox = null;
	/**
	 * Day labels from the weeklist array, indexed like the checkboxes: date[0] goes with
	 * check_on_btn1.
	 */
	private String[] date;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		MainActivity.fragmentStackArray.get(2).setFragmentManager(fm);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation; only the first pass reads arguments
		// and wires listeners, and later passes just detach it from its old parent so it can be
		// returned again.
		if (view == null) {
			Bundle b = getArguments();
			if (b != null) {
				// Works on the clone() of the passed Reminder, so form changes go to that object;
				// type "1" selects edit mode, and without arguments type stays "0" (add).
				reminder = (Reminder) ((Reminder) b.getSerializable("Reminder"))
						.clone();
				type = b.getString("type");

			}
			note = new String[] { getResourcesString(R.string.Sport),
					getResourcesString(R.string.Sleep),
					getResourcesString(R.string.Eat),
					getResourcesString(R.string.Medicine),
					getResourcesString(R.string.WakeUp),
					getResourcesString(R.string.Defined) };

			view = inflater.inflate(R.layout.add_a_new_reminder, null);
			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());
			date = getResources().getStringArray(R.array.weeklist);
			init();
			checkBox = new CheckBox[] { check_on_btn1, check_on_btn2,
					check_on_btn3, check_on_btn4, check_on_btn5, check_on_btn6,
					check_on_btn7 };
			// The save check refuses a null or empty type, so a fresh Reminder cannot be saved
			// until a radio button sets one.
			if (reminder == null)
				reminder = new Reminder();
			// The pre-edit type and time are kept because EditRemind sends them to the band with
			// the new values, and the duplicate-time checks let the reminder keep its own time. In
			// add mode both stay null.
			if (type.equals("1")) {
				beforeID = reminder.getType();
				beforeTime = reminder.getTime();
			}
			blueBR = new BlueBroadcastReceiver();
			filter = new IntentFilter();
			filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
			filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
			filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
			filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
			// Registered in onResume and unregistered in onPause, so the kept view listens again
			// after a pause (the Bluetooth request, another screen).
			// This needs init() and the checkBox array to exist first. Checking a radio button
			// fires the group listener, which overwrites the note with a default, so the saved
			// note is set after the radio check.
			setReminder();
		} else {
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);
			}
		}
		return view;
	}

	/**
	 * In edit mode fills the form from the reminder; in add mode only presets the time.
	 */
	private void setReminder() {
		if (type.equals("1")) {
			// These codes mirror the img array: "3" sport, "4" sleep, "1" eat, "2" medicine, "5"
			// wake-up, "128" custom.
			if (reminder.getType().equals("3"))
				radioGroup.check(R.id.sport_img);
			else if (reminder.getType().equals("4"))
				radioGroup.check(R.id.sleep_img);
			else if (reminder.getType().equals("1"))
				radioGroup.check(R.id.eat_img);
			else if (reminder.getType().equals("2"))
				radioGroup.check(R.id.medicine_img);
			else if (reminder.getType().equals("5"))
				radioGroup.check(R.id.wake_up_img);
			else if (reminder.getType().equals("128"))
				radioGroup.check(R.id.defined_img);

			cycle = reminder.getWeek();
			// Position 0 of cycle is skipped. For cycle "01000001", i = 1 checks checkBox[6]
			// (btn7) and i = 7 checks checkBox[0] (btn1); each setChecked fires
			// monCheckClickListener, which writes the same position back into cycle.
			for (int i = 1; i < cycle.length(); i++) {
				if (cycle.substring(i, i + 1).equals("1")) {
					checkBox[checkBox.length - i].setChecked(true);
				}
			}
			note_edit.setText(reminder.getNote());
			time_text.setText(reminder.getTime());
		} else {

			// 当前时间
			Calendar calendar = Calendar.getInstance();
			// 格式化输出
			DateFormat format = new SimpleDateFormat("HH:mm");
			// New reminders start at the current time as zero-padded HH:mm, such as "07:05"; the
			// time dialog later parses this text.
			time_text.setText(format.format(calendar.getTime()));
		}
	}

	private void init() {
		save_btn = (Button) view.findViewById(R.id.save_btn);
		note_edit = (EditText) view.findViewById(R.id.note_edit);
		time_text = (TextView) view.findViewById(R.id.time_text);
		time_text.setOnClickListener(new mOnClickListener());
		save_btn.setOnClickListener(new mOnClickListener());
		note_edit.addTextChangedListener(new mTextWatcher());

		check_on_btn1 = (CheckBox) view.findViewById(R.id.check_on_btn1);
		check_on_btn2 = (CheckBox) view.findViewById(R.id.check_on_btn2);
		check_on_btn3 = (CheckBox) view.findViewById(R.id.check_on_btn3);
		check_on_btn4 = (CheckBox) view.findViewById(R.id.check_on_btn4);
		check_on_btn5 = (CheckBox) view.findViewById(R.id.check_on_btn5);
		check_on_btn6 = (CheckBox) view.findViewById(R.id.check_on_btn6);
		check_on_btn7 = (CheckBox) view.findViewById(R.id.check_on_btn7);

		// All seven boxes share one listener class, which tells them apart by view ID.
		check_on_btn1.setOnCheckedChangeListener(new monCheckClickListener());
		check_on_btn2.setOnCheckedChangeListener(new monCheckClickListener());
		check_on_btn3.setOnCheckedChangeListener(new monCheckClickListener());
		check_on_btn4.setOnCheckedChangeListener(new monCheckClickListener());
		check_on_btn5.setOnCheckedChangeListener(new monCheckClickListener());
		check_on_btn6.setOnCheckedChangeListener(new monCheckClickListener());
		check_on_btn7.setOnCheckedChangeListener(new monCheckClickListener());

		// 选择类型时设置类型码和默认备注
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		// Each type sets the band type code from img and a default note. The custom type clears
		// a default note.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// RadioGroup.check() also reports the button it unchecks; only the checked one counts.
				if (!((RadioButton) group.findViewById(checkedId)).isChecked())
					return;
				switch (checkedId) {
				case R.id.sport_img:
					reminder.setType(img[0] + "");
					note_edit.setText(note[0]);
					break;
				case R.id.sleep_img:
					reminder.setType(img[1] + "");
					note_edit.setText(note[1]);
					break;
				case R.id.eat_img:
					reminder.setType(img[2] + "");
					note_edit.setText(note[2]);
					break;
				case R.id.medicine_img:
					reminder.setType(img[3] + "");
					note_edit.setText(note[3]);
					break;
				case R.id.wake_up_img:
					reminder.setType(img[4] + "");
					note_edit.setText(note[4]);
					break;
				case R.id.defined_img:
					reminder.setType(img[5] + "");
					// Only a default note is cleared; text the user typed stays.
					for (int i = 0; i < 5; i++) {
						if (note_edit.getText().toString().equals(note[i]))
							note_edit.setText("");
					}
					break;

				}
			}
		});

	}

	/**
	 * Caps the note at 8 chars and keeps the type radio in step with the text.
	 */
	private class mTextWatcher implements TextWatcher {
		/**
		 * Last text that passed the cap, restored when an edit goes over it.
		 */
		String mStrText = "";

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = note_edit.getText().toString();
			// Over the cap, the text goes back to mStrText, or to the first 8 chars of the new
			// text when mStrText is not 8 long, and the cursor moves to the end. Example: with
			// mStrText "abcdefgh", typing "X" gives "abcdefghX", which is put back to "abcdefgh".
			// That setText fires this watcher again with the shorter text, which then runs the
			// else branch.
			if (str.length() > 8) {
				// 超过自己定义的数量
				if (mStrText.length() != 8) {
					mStrText = str.substring(0, 8);
				}
				note_edit.setText(mStrText);
				Editable etext = note_edit.getText();
				Selection.setSelection(etext, mStrText.length());
			} else {
				// 没有超过自己定义的数量 都可以改变
				mStrText = str;
				// Text equal to a default note selects that type; any other text, empty included,
				// selects the custom type.
				if (note_edit.getText().toString().equals(note[0])) {
					radioGroup.check(R.id.sport_img);
				} else if (note_edit.getText().toString().equals(note[1])) {
					radioGroup.check(R.id.sleep_img);
				} else if (note_edit.getText().toString().equals(note[2])) {
					radioGroup.check(R.id.eat_img);
				} else if (note_edit.getText().toString().equals(note[3])) {
					radioGroup.check(R.id.medicine_img);
				} else if (note_edit.getText().toString().equals(note[4])) {
					radioGroup.check(R.id.wake_up_img);
				} else {
					radioGroup.check(R.id.defined_img);
				}
			}

		}

	}

	/**
	 * btn1 writes position 7 of cycle down to btn7 writing position 1, the reverse of their array
	 * order, matching how setReminder reads cycle back. No box passes index 0.
	 */
	private class monCheckClickListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.check_on_btn1:
				if (isChecked) {
					week = week + date[0] + " ";
					cycle = MathUtils.replaceIndex(7, cycle, "1");
				} else {
					week.replace(date[0] + " ", "");
					cycle = MathUtils.replaceIndex(7, cycle, "0");
				}
				break;
			case R.id.check_on_btn2:
				if (isChecked) {
					week = week + date[1] + " ";
					cycle = MathUtils.replaceIndex(6, cycle, "1");
				} else {
					week.replace(date[1] + " ", "");
					cycle = MathUtils.replaceIndex(6, cycle, "0");
				}
				break;
			case R.id.check_on_btn3:
				if (isChecked) {
					week = week + date[2] + " ";
					cycle = MathUtils.replaceIndex(5, cycle, "1");
				} else {
					week.replace(date[2] + " ", "");
					cycle = MathUtils.replaceIndex(5, cycle, "0");
				}
				break;
			case R.id.check_on_btn4:
				if (isChecked) {
					week = week + date[3] + " ";
					cycle = MathUtils.replaceIndex(4, cycle, "1");
				} else {
					week.replace(date[3] + " ", "");
					cycle = MathUtils.replaceIndex(4, cycle, "0");
				}
				break;
			case R.id.check_on_btn5:
				if (isChecked) {
					week = week + date[4] + " ";
					cycle = MathUtils.replaceIndex(3, cycle, "1");
				} else {
					week.replace(date[4] + " ", "");
					cycle = MathUtils.replaceIndex(3, cycle, "0");
				}
				break;
			case R.id.check_on_btn6:
				if (isChecked) {
					week = week + date[5] + " ";
					cycle = MathUtils.replaceIndex(2, cycle, "1");
				} else {
					week.replace(date[5] + " ", "");
					cycle = MathUtils.replaceIndex(2, cycle, "0");
				}
				break;
			case R.id.check_on_btn7:
				if (isChecked) {
					week = week + date[6] + " ";
					cycle = MathUtils.replaceIndex(1, cycle, "1");
				} else {
					week.replace(date[6] + " ", "");
					cycle = MathUtils.replaceIndex(1, cycle, "0");
				}
				break;
			}
			Log.e("", "cycle====="+cycle);
		}
	}

	/**
	 * Handles the time field, the back button and the save button.
	 */
	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.time_text: {
				final AlertDialog dialog = new AlertDialog.Builder(
						getActivity()).create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.time_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window);
				final WheelView hours = (WheelView) window.findViewById(R.id.hour);
				final WheelView min = (WheelView) window.findViewById(R.id.min);
				Button save_time_btn = (Button) window
						.findViewById(R.id.save_time_btn);
				Button cancle_time_btn = (Button) window
						.findViewById(R.id.cancle_time_btn);

				// 设置时间
				cancle_time_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The hour wheel offers 0-23 and the minute wheel 0-59; the current text is split
				// on ":" and parsed to preselect them, so time_text must stay in H:mm or HH:mm
				// form.
				NumericWheelAdapter h = new NumericWheelAdapter(getActivity(),
						0, 23);
				hours.setViewAdapter(h);
				NumericWheelAdapter m = new NumericWheelAdapter(getActivity(),
						0, 59);
				min.setViewAdapter(m);
				String[] time = time_text.getText().toString().split(":");
				int hour = Integer.parseInt(time[0]);
				int minute = Integer.parseInt(time[1]);
				hours.setCurrentItem(hour);
				min.setCurrentItem(minute);
				save_time_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Writes the hour unpadded and pads the minute, so hour 7 and minute 5
						// give "7:05", not "07:05".
						time_text.setText(hours.getCurrentItem()
								+ ":"
								+ (min.getCurrentItem() < 10 ? "0"
										+ min.getCurrentItem() : min
										.getCurrentItem()));
						dialog.dismiss();
					}
				});
				break;
			}
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.save_btn:
				// Note and time go into the reminder before validation, so they stay set there
				// even when a check below rejects the save.
				reminder.setNote(note_edit.getText().toString());
				reminder.setTime(time_text.getText().toString());
				// Checks in order: a type is chosen, at least one day is set (cycle not all
				// zeros), the note is not empty, and its weighted length() is at most 8. The
				// watcher caps chars, not weight: five chars from length()'s wide range pass it
				// but weigh 10 here and are refused.
				if (reminder.getType() == null || reminder.getType().equals(""))
					ToastUtils.showTextToast(
							getActivity(),
							getResources().getString(
									R.string.SelectTypeEvent));
				else if (cycle.equals("00000000"))
					ToastUtils
							.showTextToast(
									getActivity(),
									getResources()
											.getString(
													R.string.SelectReminderWeek));
				else if (note_edit.getText().toString().equals("")) {
					ToastUtils
							.showTextToast(getActivity(), getResources()
									.getString(R.string.InputContent));
				} else if (length(note_edit.getText().toString()) > 8) {
					ToastUtils.showTextToast(getActivity(), getResources()
							.getString(R.string.Lengthtoolong));
				} else {
					reminder.setWeek(cycle);
					Log.e("", "重复周期================="+cycle);
					// Refuses a time already in RemindersActivity.mList, except in edit mode when
					// it is the reminder's own pre-edit time. Example: editing an 08:00 reminder
					// and keeping 08:00 passes; moving it to 09:00 when another reminder holds
					// 09:00 is refused. Times are compared as plain strings.
					for (int i = 0; i < RemindersActivity.mList.size(); i++) {
						String time = RemindersActivity.mList.get(i).getTime();
						if (reminder.getTime().equals(time)) {
							Log.e("", "1111111111111111111111111111111");
							if(beforeTime!=null){
								if (!reminder.getTime().equals(beforeTime)){
									ToastUtils.showTextToast(
											getActivity(),
											getResources()
													.getString(
															R.string.TimeReminders));
									return;	
								}
							}else{
								ToastUtils.showTextToast(
										getActivity(),
										getResources()
												.getString(
														R.string.TimeReminders));
								return;
							}
							
						}
					}
					showReminderDialog(reminder);
					

				}
				break;
			}
		}
	}

	/**
	 * Weighted length: each char from U+0391 to U+FFE5 counts 2 and any other counts 1, so "ab"
	 * gives 2, and two chars from that range give 4. An empty string gives 0.
	 */
	public static int length(String value) {
		int valueLength = 0;
		String chinese = "[\u0391-\uFFE5]";
		/* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
		for (int i = 0; i < value.length(); i++) {
			/* 获取一个字符 */
			String temp = value.substring(i, i + 1);
			/* 判断是否为中文字符 */
			if (temp.matches(chinese)) {
				/* 中文字符长度为2 */
				valueLength += 2;
			} else {
				/* 其他字符长度为1 */
				valueLength += 1;
			}
		}
		Log.d("", "--length=" + valueLength);
		return valueLength;
	}

	/**
	 * SENG_TYPE holds the step that the threads and the receiver act on now, and NEXT_OPT_TYPE
	 * holds the write to do after the firmware version check. GET_DEVICE_ID asks for the device
	 * ID, GET_MSG asks for the firmware version, and SET_REMIND and EDIT_REMIND write the
	 * reminder; the receiver sets SENG_TYPE to -1 to end a step.
	 */
	private int NEXT_OPT_TYPE;
	private int GET_DEVICE_ID = 1;
	private int GET_MSG = 2;
	private int SENG_TYPE;
	private int SET_REMIND = 3;
	private int EDIT_REMIND = 4;
	private AddRemind addThread;
	private EditRemind editThread;

	/**
	 * Flags any running add thread to stop before starting a new one for r; the old thread ends at
	 * its next loop check.
	 */
	private void setRemind(Reminder r) {
		if (addThread != null) {
			addThread.isStop = true;
		}
		addThread = new AddRemind();
		addThread.r = r;
		addThread.start();
	}
	/**
	 * Asks whether to sync with the band. The button labelled No only saves to the server with
	 * state "0"; the one labelled Yes goes over Bluetooth first, and the receiver makes the server
	 * call after the band replies.
	 */
	private void showReminderDialog(final Reminder reminder){
		new AlertDialog.Builder(getActivity())
		.setTitle(getResourcesString(R.string.tips))
		.setMessage(getResourcesString(R.string.synchronizedPedometer))
		.setPositiveButton(getResourcesString(R.string.No),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						showDialog();
						// Edit mode updates the existing server record by id; add mode creates
						// one.
						if (type.equals("1")) {
							reminder.setState("0");
							modifyRemindStatus();
						} else {
							reminder.setState("0");
							addRemindInfo();
						}

					}
				}).setNegativeButton(getResourcesString(R.string.Yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("", "reminder======"+reminder.getWeek());
						// Add mode (type null or not "1") refuses any time already listed, then
						// writes to the band if connected or connects first.
						if (type == null || !type.equals("1")) {
							boolean isHave = false;
							for (int i = 0; i < RemindersActivity.mList.size(); i++) {
								String time = RemindersActivity.mList.get(i)
										.getTime();
								if (reminder.getTime().equals(time)) {
									Log.e("", "3333333333333333333333333333333");
									ToastUtils.showTextToast(
											getActivity(),
											getResources().getString(
													R.string.TimeReminders));
									isHave = true;
									return;
								}
							}
							if (!isHave) {
								if (BluetoothUtils.isConnect) {
									showDialog();
									reminder.setState("1");
									SENG_TYPE = GET_MSG;
									setRemind(reminder);
								} else {
									searchBluetooth();
								}
							}
						} else {
							// In edit mode, a reminder whose state is not "1" (the value this code
							// sets when it sends to the band) is added to the band as new, after
							// the same duplicate check but ignoring its own pre-edit time. A
							// reminder in state "1" is edited on the band in place.
							if (!reminder.getState().equals("1")) {
								boolean isHave = false;
								for (int i = 0; i < RemindersActivity.mList
										.size(); i++) {
									String time = RemindersActivity.mList.get(
											i).getTime();
									// Its own unchanged time is no duplicate.
									if (reminder.getTime().equals(time) && !time.equals(beforeTime)) {
										Log.e("", "2222222222222222222222222222222");
										ToastUtils
												.showTextToast(
														getActivity(),
														getResources()
																.getString(
																		R.string.TimeReminders));
										isHave = true;
										return;
									}
								}
								if (!isHave) {
									if (BluetoothUtils.isConnect) {
										showDialog();
										reminder.setState("1");
										SENG_TYPE = GET_MSG;
										setRemind(reminder);
									} else {
										searchBluetooth();
									}
								}
							} else {
								if (BluetoothUtils.isConnect) {
									showDialog();
									SENG_TYPE = GET_MSG;
									edtiRemind();
								} else {
									searchBluetooth();
								}
							}
						}			
					}
				}).show();
	}

	/**
	 * Sends the current step's command up to 5 times, 1.5 s apart. GET_MSG asks for the firmware
	 * version and sets NEXT_OPT_TYPE so that checkVersion continues with the add; SET_REMIND
	 * writes the reminder with hour and minute split from its time. A data reply handled by the
	 * receiver stops it. If none comes, after the fifth send and sleep (about 7.5 s) it broadcasts
	 * BLUETOOTH_DISCONECT, which the receiver reports as a failure.
	 */
	private class AddRemind extends Thread {
		public Reminder r;
		public boolean isStop = false;
		int time;

		@Override
		public void run() {
			super.run();
			while (!isStop) {
				if (time != 5) {
					if (SENG_TYPE == GET_MSG) {
						NEXT_OPT_TYPE = SET_REMIND;
						WriteData.writeDeviceMsg(3);
					} else if (SENG_TYPE == SET_REMIND) {
						String[] time = r.getTime().split(":");
						WriteData.writeAddRemind(r.getType(), time[0], time[1],
								r.getWeek(), r.getNote());
					}
					time++;
					try {
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					mContext.sendBroadcast(
							new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					break;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(blueBR, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregisterReceiver throws when the receiver is not registered; the catch keeps onPause
		// from failing then.
		try {
			getActivity().unregisterReceiver(blueBR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The device version is stored before comparing. An empty server value (none stored yet, as
	 * before a first log-in) counts as "0", so no prompt is needed. If either version fails to
	 * parse, the exception is caught and neither the prompt nor the pending add or edit runs.
	 */
	private void checkVersion(String version) {
		Log.e("软件版本", "软件版本号为:" + version);
		L30BandApplication
				.getInstance()
				.sp.edit()
				.putString("bind.version", version).commit();

		String server_version = L30BandApplication
				.getInstance().sp.getString("server.firmware.version", "");
		if (server_version.equals(""))
			server_version = "0";
		try {
			// Versions compare as doubles. Device bytes 1 and 2 give "1.2" = 1.2, so a server
			// value of "1.3" shows the prompt, while a server value of "1.2" or lower goes
			// straight on.
			double serverVersion = Double.parseDouble(server_version);
			double deviceVersion = Double.parseDouble(version);
			// 这几个固件版本始终需要升级
			boolean alwaysUpgrade = false;
			if (deviceVersion == 0.5 || deviceVersion == 0.6
					|| deviceVersion == 0.9)
				alwaysUpgrade = true;

			if (deviceVersion < serverVersion || alwaysUpgrade) {
				// 需要升级
				Log.e(TAG, "***********************版本小于" + serverVersion);
				dismissDialog();
				AlertDialog alertDialog = new AlertDialog.Builder(
						getActivity()).create();
				alertDialog.setMessage(getResourcesString(R.string.Firmware_upgrade_required));
				alertDialog.setCancelable(false);
				// Download now only opens WebViewActivity; this button does not resume the pending
				// add or edit.
				alertDialog.setButton(getResourcesString(R.string.Download_now),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(getActivity(),
										WebViewActivity.class);
								startActivity(intent);
							}
						});
				alertDialog.setButton2(getResourcesString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 不升级，继续添加或编辑提醒
								if (NEXT_OPT_TYPE == SET_REMIND) {
									SENG_TYPE = SET_REMIND;
									setRemind(reminder);
								} else if (NEXT_OPT_TYPE == EDIT_REMIND) {
									SENG_TYPE = EDIT_REMIND;
									edtiRemind();
								}
							}
						});
				alertDialog.show();
			} else {

				// No upgrade is needed, so the write chosen by NEXT_OPT_TYPE runs; the add or edit
				// thread set that value when it asked for the version.
				if (NEXT_OPT_TYPE == SET_REMIND) {
					SENG_TYPE = SET_REMIND;
					setRemind(reminder);
				} else if (NEXT_OPT_TYPE == EDIT_REMIND) {
					SENG_TYPE = EDIT_REMIND;
					edtiRemind();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same retry scheme as AddRemind (5 sends 1.5 s apart, then BLUETOOTH_DISCONECT), but
	 * for editing: the band entry is named by beforeID and beforeTime and gets the new type, time,
	 * days and note. It sets state "1" on each EDIT_REMIND send, before any reply, and needs
	 * beforeTime, which only edit mode sets.
	 */
	private class EditRemind extends Thread {
		public boolean isStop = false;
		private int time = 0;

		@Override
		public void run() {
			super.run();
			while (!isStop) {
				if (time != 5) {
					if (SENG_TYPE == GET_MSG) {
						// 获取固件版本
						NEXT_OPT_TYPE = EDIT_REMIND;
						WriteData.writeDeviceMsg(3);
					} else if (SENG_TYPE == EDIT_REMIND) {
						// 编辑提醒
						String[] time = beforeTime.split(":");
						String[] aftertime = reminder.getTime().split(":");
						WriteData.writeEditRemind(beforeID, time[0], time[1],
								reminder.getType(), aftertime[0], aftertime[1],
								reminder.getWeek(), reminder.getNote());
						reminder.setState("1");
					}
					time++;
					try {
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					mContext.sendBroadcast(
							new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					break;
				}
			}
		}
	}

	/**
	 * Flags any running edit thread to stop and starts a new one, which reads the shared reminder
	 * and SENG_TYPE.
	 */
	private void edtiRemind() {
		if (editThread != null) {
			editThread.isStop = true;
		}
		editThread = new EditRemind();
		editThread.start();
	}

	/** 搜索蓝牙设备 **/
	private void searchBluetooth() {
		// If Bluetooth is off, asks the user to turn it on (request code 1) and does not connect
		// now; otherwise shows the progress dialog and connects.
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		} else {
			showDialog();
			// 连接设备
			connectDevice();
		}
	}

	private DeviceStatus mThread;

	private void connectDevice() {
		// When already connected, goes straight to the device-ID check. Otherwise looks up the
		// saved address under either spelling of the band name and connects; BLUETOOTH_CONNECT
		// then starts the same check from the receiver.
		if (BluetoothUtils.isConnect) {
			SENG_TYPE = GET_DEVICE_ID;
			mThreadStrat();
		} else {
			BluetoothUtils bluetoothUtils = BluetoothUtils
					.getInstance(getActivity());
			if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null)
				bluetoothUtils.getBlueDevice(bluetoothUtils
						.getDeviceAddress("ZEBRACELET2"));
			else
				bluetoothUtils.getBlueDevice(bluetoothUtils
						.getDeviceAddress("ZeBracelet2"));

			if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null
					&& bluetoothUtils.getDeviceAddress("ZEBRACELET2") == null) {
				dismissDialog();
				Log.e(TAG, "------------------817----------------------");
				ToastUtils.showTextToast(getActivity(),
						getResources().getString(R.string.Failed));
			} else {
				bluetoothUtils.startConnect();
			}

		}
	}

	private void mThreadStrat() {
		Log.e("", "---------------启动线程---------------------");
		if (mThread != null) {
			mThread.istimeOut = true;
		}
		mThread = new DeviceStatus();
		mThread.start();

	}

	/**
	 * Asks for the device ID every 2 s while SENG_TYPE is GET_DEVICE_ID. failure counts loops, not
	 * just sends; after four loops (about 8 s) with no stop, the next pass broadcasts
	 * BLUETOOTH_DISCONECT.
	 */
	private class DeviceStatus extends Thread {
		boolean istimeOut = false;
		private int failure = 0;

		@Override
		public void run() {
			super.run();
			failure = 0;

			while (!istimeOut) {
				if (failure == 4) {
					mContext.sendBroadcast(
							new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					break;
				}
				if (SENG_TYPE == GET_DEVICE_ID) {
					WriteData.writeDeviceMsg(1);
				}
				failure++;

				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private BlueBroadcastReceiver blueBR;
	private IntentFilter filter;

	/**
	 * Drives the sync chain from Bluetooth events; it handles nothing unless
	 * MyPushMsgService.sendOrderIndex is below -1.
	 */
	private class BlueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MyPushMsgService.sendOrderIndex < -1) {
				if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
					String address = intent.getExtras().getString("address");
					Log.e("", "连接成功===" + address);
					// 连接成功 再启动线程去判断时候 与服务器的设备一致
					SENG_TYPE = GET_DEVICE_ID;
					mThreadStrat();

				} else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {

					// Any data reply first stops all three retry threads, so none keeps resending
					// once the band has answered.
					byte[] data = intent.getExtras().getByteArray("data");
					if (mThread != null) {
						mThread.istimeOut = true;
					}
					if (editThread != null) {
						editThread.isStop = true;
					}
					if (addThread != null) {
						addThread.isStop = true;
					}
					// A reply with 0x04 at index 2 carries the device ID as chars in bytes 3 to
					// length-2, with the last byte left out. Only a match with the stored device
					// ID goes on to the firmware check; any other ID drops the connection and
					// reports failure.
					if (data[2] == 0x04) {
						String id = "";
						for (int i = 3; i < data.length - 1; i++) {
							id += (char) data[i];
						}

						Log.e("设备类型", "产品ID:" + id);
						if (id.equals(L30BandApplication
								.getInstance().deviceMsg.getDeviceId())) {
							if (type != null && type.equals("1")) {
								SENG_TYPE = GET_MSG;
								edtiRemind();
							} else {
								Log.e("", "---------添加提醒----------------");
								reminder.setState("1");
								SENG_TYPE = GET_MSG;
								setRemind(reminder);
							}
						} else {
							dismissDialog();
							SENG_TYPE = -1;
							mThread.istimeOut = true;
							BluetoothUtils.getInstance(getActivity())
									.shutdownClient();
							Log.e(TAG, "------------------690------------------------");
							ToastUtils.showTextToast(getActivity(),
									getResources().getString(R.string.Failed));
						}
					} else if (SENG_TYPE == GET_MSG) {
						// The version reply is recognised by SENG_TYPE rather than by its bytes,
						// and this check runs before the byte patterns. Setting SENG_TYPE to -1
						// sends the next reply, the answer to the write, to the pattern branches.
						// Bytes 3 and 4 are read unsigned as major and minor, so 1 and 2 give
						// "1.2".
						SENG_TYPE = -1;
						// 停止编辑提醒
						if (editThread != null) {
							editThread.isStop = true;
						}
						if (addThread != null) {
							addThread.isStop = true;
						}
						int major = data[3] & 0xFF;
						int minor = data[4] & 0xFF;
						Log.e("", "--s1:" + major + "|s2:" + minor);
						String version = major + "." + minor;
						checkVersion(version);
					} else if (data[3] == 0x0A && data[4] == 0x00) {
						// Updates the server record with the reminder's current state.
						modifyRemindStatus();
					} else if (data[3] == 0x08 && data[4] == 0x00) {
						// Saves with state "1": edit mode updates the server record and add mode
						// creates it.
						if (type.equals("1")) {
							reminder.setState("1");
							modifyRemindStatus();
						} else {
							reminder.setState("1");
							addRemindInfo();
						}
					} else if (data[3] == 0x57 && data[4] == 0x00
							|| data[3] == (byte) 0xB1 && data[4] == 0x00
							|| data[3] == 0x56 && data[4] == 0x00) {

					} else {
						dismissDialog();
						try {
							
							Log.e(TAG, "-----------------711-----------------");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_DISCONECT)) {
					// Shuts the link down and reports failure; the retry threads' timeouts also
					// end the flow here.
					BluetoothUtils.getInstance(getActivity()).shutdownClient();
					dismissDialog();
					Log.e(TAG, "--------------------721-------------------");
					ToastUtils.showTextToast(getActivity(),
							getResources().getString(R.string.Failed));
				} else if (intent.getAction().equals(
						BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
					String address = intent.getExtras().getString("address");
				} else if (intent
						.getAction()
						.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
					dismissDialog();
				}
			}
		}
	}

	/** 后台添加提醒 **/
	private ExchangeBean bean;
	/**
	 * Sends the new reminder to the server. repeat is cycle without position 0, so "01000001" goes
	 * as "1000001", and the note goes as detail. onParseDataRun and onAfterUIRun tell requests
	 * apart by the bean field, so a later request replaces the earlier one there.
	 */
	private void addRemindInfo(){
		bean = new ExchangeBean();
		String url = "https://api.reminder-service.example/sport/api/add_remind_info?";
		String postContent = "userId=" + L30BandApplication
				.getInstance().user.getId() + "&watchId="
				+ L30BandApplication
						.getInstance().deviceMsg.getDeviceId() + "&repeat="
				+ reminder.getWeek().substring(1) + "&time="
				+ reminder.getTime() + "&type=" + reminder.getType()
				+ "&text=&detail=" + reminder.getNote() + "&status="
				+ reminder.getState() + "&doType=1";

		bean.setAction("ADD_REMIND_INFO_URL");
		bean.setUrl(url);
		bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, bean);
	}
	/** 修改提醒 **/
	private void modifyRemindStatus(){
		// Picks the record by reminder.getId(); repeat drops position 0 of cycle as in
		// addRemindInfo.
		bean = new ExchangeBean();
		String url = "https://api.reminder-service.example/sport/api/modify_remind_status?";
		// The edited time, type, days and note go with the state, so the server keeps the edit.
		String postContent = "id=" + reminder.getId() + "&status=" + reminder.getState()
				+ "&repeat=" + reminder.getWeek().substring(1) + "&time=" + reminder.getTime()
				+ "&type=" + reminder.getType() + "&detail=" + reminder.getNote();

		bean.setAction("MODIFY_REMIND_STATUS_URL");
		bean.setUrl(url);
		bean.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, bean);

	}
	/**
	 * Parses a non-null reply with the parser for the last request's action; onAfterUIRun then
	 * reads the result as a map from getParseBeanClass.
	 */
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("-----------------------"
				+ result.getCallBackContent());
		if (result.getCallBackContent() != null) {
			if (bean.getAction().equals("ADD_REMIND_INFO_URL")) {
				MoreJsonPase.addRemindInfoData(result);
			} else if (bean.getAction().equals("MODIFY_REMIND_STATUS_URL")) {
				MoreJsonPase.forgetPasswdData(result);
			} 
		}
	}
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// The progress dialog is hidden for every reply; a null reply shows ServerBusy, and a
		// "result" of "0" counts as success.
		dismissDialog();
		if (result.getCallBackContent() == null) {
			ToastUtils.showTextToast(getActivity(), getResources()
					.getString(R.string.ServerBusy));		
		} else {
			if (bean.getAction().equals("ADD_REMIND_INFO_URL")) {

				HashMap<String, String> map = (HashMap<String, String>) result
						.getParseBeanClass();
				// On success, the server's id is stored on the reminder before the reminder is
				// added to RemindersActivity.mList and the local database, so modifyRemindStatus
				// can later name it by that id.
				if (map.get("result").equals("0")) {
					String id = map.get("id");
					reminder.setId(id);
					Log.e("", "reminder========="+reminder.getState());
					RemindersActivity.mList.add(reminder);
					SQLService.addReminder(reminder,
							L30BandApplication.getInstance().user.getUserId());
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Successfully));
					// Leaves the screen and, if MainActivity returns a listener, notifies it with
					// codes 0 and 5.
					MainActivity.popBackStack();
					OnfragmentListener mListener = MainActivity
							.onBackListener(getActivity());
					if (mListener != null) {
						mListener.mListener(0, 5, new Intent());
					}
				} else {
					Log.e(TAG, "------------------930--------------------");
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
				}
			} else if (bean.getAction().equals("MODIFY_REMIND_STATUS_URL")) {
				HashMap<String, String> map = (HashMap<String, String>) result
						.getParseBeanClass();
				// On edit success, writes the reminder to the local database, then leaves as the
				// add case does.
				if (map.get("result").equals("0")) {
					SQLService.editReminder(reminder, L30BandApplication
							.getInstance().user.getUserId());
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Successfully));

					MainActivity.popBackStack();
					OnfragmentListener mListener = MainActivity
							.onBackListener(getActivity());
					if (mListener != null) {
						mListener.mListener(0, 5, new Intent());
					}
					
				} else {
					Log.e(TAG, "-------------------944------------------");
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.Failed));
				}

			} 
		}

	}
}
