/*
 * Lets the user view and change five goal values with wheel dialogs, loading them from the server
 * when the view is first built and saving all five back in one POST. The goals array holds the
 * values being edited, and Target.Instance() takes them only after the server confirms a save.
 * After that they are also sent to the band on a separate thread if Bluetooth is connected.
 * POST_TYPE records which request was started last, so onParseDataRun and onAfterUIRun know how to
 * read the reply.
 */
package com.elvomex.l30band.goals.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.exchange.Common;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.utils.DialogAttrSettingUtil;
import com.elvomex.l31band.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Goals tab: the five targets of Target.Instance() (steps, distance km, active minutes, calories,
 * sleep hours), read from the server, changed with wheel dialogs and saved to the server and,
 * when connected, to the band.
 */
public class GoalsActivity extends BaseFragment {
	private View view;
	/**
	 * Indexed like goals, units and RANGES; each button's tag holds its index, which the click
	 * listener uses to open the matching dialog.
	 */
	private Button[] goal_btns = new Button[5];
	/** step, distance, active minutes, calories, sleep: the values shown and saved. */
	private String[] goals = new String[5];
	/** Wheel range of each goal: min, max, step. */
	private static final int[][] RANGES = { { 1000, 50000, 500 }, { 1, 50, 1 },
			{ 10, 600, 10 }, { 50, 5000, 50 }, { 1, 16, 1 } };
	private int[] units = { R.string.steps, R.string.km, R.string.min, R.string.kcal, R.string.hours };
	/**
	 * A single field set just before each exchangeBase.start, so a reply is always read as the
	 * kind of request started most recently.
	 */
	private int POST_TYPE;
	private static final int GET_TARGET = 1;
	private static final int SET_TARGET = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.fragmentStackArray.get(1).setFragmentManager(getFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused, so getTarget runs only on the first build. On later
		// calls the view is detached from its old parent, because a view with a parent cannot be
		// added to a new one.
		if (view == null) {
			view = inflater.inflate(R.layout.goals_layout, null);
			int[] ids = { R.id.step_goal_btn, R.id.distance_goal_btn, R.id.minutes_goal_btn,
					R.id.calories_goal_btn, R.id.sleep_goal_btn };
			for (int i = 0; i < ids.length; i++) {
				goal_btns[i] = (Button) view.findViewById(ids[i]);
				goal_btns[i].setTag(i);
				goal_btns[i].setOnClickListener(new mOnClickListener());
			}
			view.findViewById(R.id.goals_save_btn).setOnClickListener(new mOnClickListener());
			getTarget();
		} else {
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);
			}
		}
		// Runs on every call, so a reused view shows the current Target values.
		showGoals();
		return view;
	}

	/** Copies Target.Instance() into the shown values. */
	private void showGoals() {
		Target t = Target.Instance();
		// Before Target has been filled, goals is left as it is, possibly still all null.
		if (t.getStep_target() == null) {
			return;
		}
		goals = new String[] { t.getStep_target(), t.getDistance_target(),
				t.getActive_minutes_target(), t.getCalories_target(), t.getSleep_target() };
		for (int i = 0; i < goals.length; i++) {
			setGoalText(i);
		}
	}

	private void setGoalText(int i) {
		goal_btns[i].setText(goals[i] + " " + getResourcesString(units[i]));
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.goals_save_btn) {
				// Saving does nothing while any goal is still null, for example before the GET
				// reply has filled Target.
				for (int i = 0; i < goals.length; i++) {
					if (goals[i] == null) {
						return;
					}
				}
				setTarget();
			} else {
				showWheelDialog((Integer) v.getTag());
			}
		}
	}

	/** Wheel dialog for goal i; save keeps the chosen value until the goals are saved. */
	private void showWheelDialog(final int i) {
		int[] r = RANGES[i];
		// Entry count: for steps, (50000 - 1000) / 500 + 1 = 99 entries, which are 1000, 1500,
		// ..., 50000.
		final String[] values = new String[(r[1] - r[0]) / r[2] + 1];
		int current = 0;
		for (int k = 0; k < values.length; k++) {
			int value = r[0] + k * r[2];
			values[k] = "" + value;
			// current ends on the last entry not above the present goal. For example, "7200" steps
			// selects 7000 (k = 12). A goal below the minimum leaves current at 0.
			if (goals[i] != null && value <= Integer.parseInt(goals[i])) {
				current = k;
			}
		}
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// The dialog is shown before its window content is set, because showing it creates the
		// dialog's own content, which would otherwise replace this layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.goal_dialog_layout);
		DialogAttrSettingUtil.setDialogShowStyle(window);
		final WheelView goal_wheel = (WheelView) window.findViewById(R.id.goal_wheel);
		goal_wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), values));
		goal_wheel.setCurrentItem(current);
		window.findViewById(R.id.save_goal_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only goals and the button text change here; nothing is sent until the save
				// button is pressed.
				goals[i] = values[goal_wheel.getCurrentItem()];
				setGoalText(i);
				dialog.dismiss();
			}
		});
		window.findViewById(R.id.cancel_goal_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** GET the account's targets, with the access token in the query like HomePage does. */
	private void getTarget() {
		showDialog();
		ExchangeBean bean = new ExchangeBean();
		// The user id is appended to the path, and the access token is passed as a query
		// parameter.
		bean.setUrl(Common.GET_USER_TARGET
				+ L30BandApplication.getInstance().user.getUserId() + "?access_token="
				+ L30BandApplication.getInstance().user.getAccess_token());
		bean.setPostContent("");
		POST_TYPE = GET_TARGET;
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, bean);
	}

	/** POST all five targets as JSON, keyed by Target's field names. */
	private void setTarget() {
		// A failed put is only printed, and the request is still sent with whatever keys were
		// added.
		JSONObject json = new JSONObject();
		try {
			json.put("step_target", goals[0]);
			json.put("distance_target", goals[1]);
			json.put("active_minutes_target", goals[2]);
			json.put("calories_target", goals[3]);
			json.put("sleep_target", goals[4]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showDialog();
		String token = L30BandApplication.getInstance().user.getAccess_token();
		setAccess_token(token);
		ExchangeBean bean = new ExchangeBean();
		bean.setUrl(Common.SET_ALL_TARGET + L30BandApplication.getInstance().user.getUserId()
				+ "?access_token=" + token);
		bean.setPostContent(json.toString());
		POST_TYPE = SET_TARGET;
		exchangeBase.setRequestType("2");
		exchangeBase.start(this, bean);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("--------------------" + result.getCallBackContent());
		try {
			if (result.getCallBackContent() != null) {
				// The parser is chosen by POST_TYPE. The parse result is read in onAfterUIRun
				// through getParseBeanClass, and any exception here is only printed.
				if (POST_TYPE == GET_TARGET) {
					MoreJsonPase.queryTarget(result);
				} else if (POST_TYPE == SET_TARGET) {
					MoreJsonPase.parsingJson(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		dismissDialog();
		// No reply at all shows ServerBusy; a reply without a parsed result shows Failed.
		if (result.getCallBackContent() == null) {
			ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
		} else if (result.getParseBeanClass() == null) {
			ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
		} else if (POST_TYPE == GET_TARGET) {
			// A GET reply parses to a map whose "result" is "0" on success, plus either a Target
			// or null.
			Object[] data = (Object[]) result.getParseBeanClass();
			HashMap<String, String> map = (HashMap<String, String>) data[0];
			if ("0".equals(map.get("result"))) {
				if (data[1] != null) {
					Target.setTarget((Target) data[1]);
				} else {
					// If the server has no targets, these defaults fill Target so the buttons and
					// wheels have values: 7000 steps, 5 km, 350 kcal, 60 minutes and 8 hours.
					Target.Instance().setStep_target("7000");
					Target.Instance().setDistance_target("5");
					Target.Instance().setCalories_target("350");
					Target.Instance().setActive_minutes_target("60");
					Target.Instance().setSleep_target("8");
				}
				showGoals();
			} else {
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
			}
		} else if (POST_TYPE == SET_TARGET) {
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
			if ("0".equals(map.get("result"))) {
				Target t = Target.Instance();
				t.setStep_target(goals[0]);
				t.setDistance_target(goals[1]);
				t.setActive_minutes_target(goals[2]);
				t.setCalories_target(goals[3]);
				t.setSleep_target(goals[4]);
				if (BluetoothUtils.isConnect) {
					// The clone fixes the values being written, so edits made in the dialog
					// afterwards cannot change them. The Bluetooth write runs on its own thread,
					// not on the caller's.
					final String[] g = goals.clone();
					new Thread() {
						@Override
						public void run() {
							WriteData.writeSetTarget(g[0], g[1], g[2], g[3], g[4]);
						}
					}.start();
				}
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
			} else {
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
			}
		}
	}
}
