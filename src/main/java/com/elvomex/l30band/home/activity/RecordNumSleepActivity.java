/*
 * Shows sleep totals for one day and lets the user step through days, fetching sleep data from a
 * web API in blocks of about a week. onCreateView reads the starting day from the "time" argument
 * and sends the first request. The parsed reply reaches onAfterUIRun, which merges per-day records
 * into recordlist, keyed by their yyyyMMdd date, and shows the record that matches calendar. The
 * Before and After buttons move calendar through getDate, which reads from recordlist and asks for
 * another block once sleepDataIndex drops below upDownIndex*6. A vertical swipe opens the weekly
 * view or goes back to the previous screen.
 */
package com.elvomex.l30band.home.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.FileUtils;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.home.activity.utils.RecordUtils;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.TotalSleep;
import com.elvomex.l30band.utils.ScreenShot2;
import com.elvomex.l31band.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class RecordNumSleepActivity extends BaseFragment{

	/**
	 * Inflated only once and then reused by later onCreateView calls, so the text views and paging
	 * state survive when the fragment comes back from the back stack.
	 */
	private View view;
	private FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * The day now on screen. It is cloned from the "time" argument, shifted by getDate, and used
	 * by onAfterUIRun both for RecordUtils and to pick the record to show.
	 */
	private Calendar calendar;
	private Button Before_btn, After_btn;
	/**
	 * format builds the header label (weekday, month, day); format2 builds yyyyMMdd, the key used
	 * to compare days and match records.
	 */
	private DateFormat format, format2;
	private TextView day, mouth, num_sleep_text, num_deepsleep_text,
			num_awake_for_text, num_fell_asleep_text, num_awake_text,
			num_total_sleep_text, awake_text;

	private boolean isTouch;
	/**
	 * TOUCH_TYPE becomes 1 for a horizontal drag and 2 for a vertical one once a gesture is
	 * classified, and -1 after release. upType is passed to RecordUtils.getSleepOneDayData: 1 for
	 * the first request on today, 3 for the first request on an earlier day, 2 for paging
	 * requests.
	 */
	private int TOUCH_TYPE, upType;
	private float x, y;
	private int dayPostion;
	/**
	 * Holds at most one record per date, gathered from every successful reply; it stays null until
	 * the first one.
	 */
	private ArrayList<RecordUtils> recordlist;
	/**
	 * Today as a yyyyMMdd integer. The digits run from year down to day, so integer order matches
	 * date order, and getDate uses this to stop at today.
	 */
	private int nowTime;
	
	private String today;
	private RelativeLayout bg_rl;
	private String deepTime;
	private String lightTime;
	private String totalTime;

	/**
	 * Starts at 6 and moves with each day step; getDate sends a new request once it drops below
	 * upDownIndex*6.
	 */
	private int sleepDataIndex;
	/**
	 * Allows only one navigation per touch gesture: it is set on ACTION_DOWN and cleared after
	 * navigating.
	 */
	private boolean isReplace = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On reuse, the cached view is detached from its old parent first, because a view can have
		// only one parent when it is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.sleep_record, null);
			view.setOnTouchListener(new mOnTouchListener());
			calendar = Calendar.getInstance();
			// Precondition: the arguments hold a Calendar under "time". It is cloned so that
			// stepping days does not change the caller's object.
			calendar = (Calendar) ((Calendar) this.getArguments()
					.getSerializable("time")).clone();
			format = new SimpleDateFormat("EE, MMM dd");
			format2 = new SimpleDateFormat("yyyyMMdd");
			Calendar c = Calendar.getInstance();
			today = format2.format(c.getTime());
			nowTime = Integer.parseInt(format2.format(c.getTime()));

			init(view);

			mouth.setText(format.format(calendar.getTime()));
			sleepDataIndex = 6;
			upType = 1;
			if (format2.format(calendar.getTime()).equals(today)) {
				day.setText(getResourcesString(R.string.Today));
				// With gettype 1 the request covers midnight seven days earlier through 23:59:59
				// today.
				upDownSleepData(calendar, "1", 1);
			} else {
				DateFormat dd = new SimpleDateFormat("EEEE");
				day.setText(dd.format(calendar.getTime()));
				Calendar totayC = Calendar.getInstance();
				totayC.set(Calendar.HOUR_OF_DAY, 23);
				totayC.set(Calendar.MINUTE, 59);
				totayC.set(Calendar.SECOND, 59);
				// For an earlier day, the range runs from midnight seven days before the selected
				// day to 23:59:59 of today, so days after the selected one also come back.
				String endtime = totayC.getTimeInMillis() + "";
				Calendar cc = (Calendar) calendar.clone();
				cc.set(Calendar.DAY_OF_YEAR, cc.get(Calendar.DAY_OF_YEAR) - 7);
				cc.set(Calendar.SECOND, 0);
				cc.set(Calendar.HOUR_OF_DAY, 0);
				cc.set(Calendar.MINUTE, 0);
				String starttime = cc.getTimeInMillis() + "";
				upType = 3;
				upDownSleepData(starttime, endtime);
			}
		} else {
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);
			}
		}
		return view;
	}
	/**
	 * 初始化
	 * @param v
	 */
	private void init(View v) {
		v.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_reload).setOnClickListener(
				new mOnClickListener());
		v.findViewById(R.id.rl_reload).setVisibility(View.GONE);
		day = (TextView) v.findViewById(R.id.day);
		mouth = (TextView) v.findViewById(R.id.mouth);
		bg_rl = (RelativeLayout) v.findViewById(R.id.bg_rl);
		bg_rl.setOnClickListener(new mOnClickListener());
		mouth = (TextView) v.findViewById(R.id.mouth);
		day.setOnClickListener(new mOnClickListener());
		mouth.setOnClickListener(new mOnClickListener());
		Before_btn = (Button) v.findViewById(R.id.Before_btn);
		After_btn = (Button) v.findViewById(R.id.After_btn);
		Before_btn.setOnClickListener(new mOnClickListener());
		After_btn.setOnClickListener(new mOnClickListener());

		num_sleep_text = (TextView) v.findViewById(R.id.num_sleep_text);
		num_awake_for_text = (TextView) v
				.findViewById(R.id.num_awake_for_text);
		num_deepsleep_text = (TextView) v
				.findViewById(R.id.num_deepsleep_text);
		num_fell_asleep_text = (TextView) v
				.findViewById(R.id.num_fell_asleep_text);
		num_awake_text = (TextView) v.findViewById(R.id.num_awake_text);
		num_total_sleep_text = (TextView) v
				.findViewById(R.id.num_total_sleep_text);
		awake_text = (TextView) v.findViewById(R.id.awake_text);

		// Only for languages ending in "zh" is the awake label swapped for the Awake1 string.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		Log.e("", "language=======" + language);
		if (language.endsWith("zh"))
			awake_text.setText(R.string.Awake1);
	}
	/**
	 * 设置数据
	 * @param totalsleep
	 */
	private void setData(TotalSleep totalsleep) {
		if (totalsleep != null) {
			// Durations are decimal hours. The whole part becomes hours and the fraction times 60,
			// truncated, becomes minutes: 7.75 gives "7 h 45 min", and 7.999 gives "7 h 59 min".
			double lightD = parseDouble(totalsleep.getLightDuration());
			lightTime = (int) lightD + " "+getResourcesString(R.string.h)+" "
					+ (int) ((lightD - (int) lightD) * 60)+" "+getResourcesString(R.string.min);
			num_sleep_text.setText(lightTime);

			// The "awake for" figure is the awake duration plus the sleep duration.
			double awake = parseDouble(totalsleep.getAwakeDuration())
					+ parseDouble(totalsleep.getSleepDuration());
			String awakeTime = (int) awake + " "+getResourcesString(R.string.h)+" "
					+ (int) ((awake - (int) awake) * 60)+" "+getResourcesString(R.string.min);
			num_awake_for_text.setText(awakeTime);

			double deep = parseDouble(totalsleep.getDeepDuration());
			deepTime = (int) deep + " "+getResourcesString(R.string.h)+" "
					+ (int) ((deep - (int) deep) * 60)+" "+getResourcesString(R.string.min);
			num_deepsleep_text.setText(deepTime);

			double asleep = parseDouble(totalsleep.getSleepDuration());
			String asleepTime = (int) asleep + " "+getResourcesString(R.string.h)+" "
					+ (int) ((asleep - (int) asleep) * 60)+" "+getResourcesString(R.string.min);
			num_fell_asleep_text.setText(asleepTime);

			num_awake_text.setText(totalsleep.getAwakeCount() + " "
					+ getResourcesString(R.string.times));

			Log.e("", "totalsleep===" + totalsleep.getDays());

			// The total adds all four durations, so it is at least each single figure shown above.
			double total = parseDouble(totalsleep.getLightDuration())
					+ parseDouble(totalsleep.getDeepDuration())
					+ parseDouble(totalsleep.getSleepDuration())
					+ parseDouble(totalsleep.getAwakeDuration());
			int hours = (int) total;
			int min = (int) ((total - hours) * 60);
			totalTime = hours + " "+getResourcesString(R.string.h)+" " + min + " "+getResourcesString(R.string.min)+"";
			num_total_sleep_text.setText(totalTime);
		} else {
			// With no record, every field shows zero hours and minutes and zero times.
			num_sleep_text.setText("0 "+getResourcesString(R.string.h)+" 0 "+getResourcesString(R.string.min)+"");
			num_awake_for_text
					.setText("0 "+getResourcesString(R.string.h)+" 0 "+getResourcesString(R.string.min)+"");
			num_deepsleep_text.setText("0 "+getResourcesString(R.string.h)+" 0 "+getResourcesString(R.string.min)+"");
			num_fell_asleep_text.setText("0 "+getResourcesString(R.string.h)+" 0 "+getResourcesString(R.string.min)+"");
			num_awake_text.setText("0 "+getResourcesString(R.string.times)+"");
			num_total_sleep_text.setText("0 "+getResourcesString(R.string.h)+" 0 "+getResourcesString(R.string.min)+"");
		}
	}
	/**
	 * 日期处理
	 * @param postion
	 */
	private void getDate(int postion) {
		// Calendar is lenient by default, so going past the bounds of the year rolls into the next
		// or previous year; day 1 minus one gives the last day of the previous year.
		calendar.set(Calendar.DAY_OF_YEAR,
				calendar.get(Calendar.DAY_OF_YEAR) + postion);
		int time = Integer.parseInt(format2.format(calendar.getTime()));
		Log.e("", "11111111111111111111111111111111");
		// Only days up to today are shown; a step into the future is undone in the else branch.
		if (time <= nowTime) {
			Log.e("", "3333333333333333333333333333333");
			// Trace: sleepDataIndex starts at 6 and upDownIndex at 0. After seven Before presses
			// it reaches -1, which is below 0, so upDownIndex becomes 1, the index is set to 12,
			// and the week ending on the new day is requested. Seven more presses bring it to 5,
			// below 6, and the next block is requested.
			if (sleepDataIndex < upDownIndex * 6) {
				upDownIndex++;
				sleepDataIndex = upDownIndex * 6 + 6;
				upType = 2;
				upDownSleepData(calendar, "1", 1);
			}

			// Nothing has been loaded yet while the first request is pending
			if (recordlist != null) {
				// If no record matches, setData is not called and the fields keep their previous
				// figures until onAfterUIRun shows the match.
				for (int i = 0; i < recordlist.size(); i++) {
					if (recordlist.get(i).getDate()
							.equals(format2.format(calendar.getTime()))) {
						setData(recordlist.get(i).getTotalSleep());
						break;
					}
				}
			}

			mouth.setText(format.format(calendar.getTime()));
			DateFormat dd = new SimpleDateFormat("EEEE");
			String nowDay = format2.format(calendar.getTime());
			if (nowDay.equals(today)) {
				day.setText(getResourcesString(R.string.Today));
			} else {
				day.setText(dd.format(calendar.getTime()));
			}

		} else {
			Log.e("", "222222222222222222222222222222222");
			// Undoes the step. The day of calendar goes back to today's, and the header is left as
			// it was.
			dayPostion--;
			Calendar c = Calendar.getInstance();
			calendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
			calendar.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR));
			sleepDataIndex--;
		}
	}
	/**
	 * Counts the extra blocks requested while paging back; it starts at 0.
	 */
	int upDownIndex;

	/**
	 * 下载睡眠数据
	 * @param c
	 * @param type
	 * @param gettype
	 */
	private void upDownSleepData(Calendar c, String type, int gettype) {
		ExchangeBean register_bean = new ExchangeBean();
		String endtime, stattime;
		// Works on a clone so that fixing the times does not move the fragment's calendar.
		Calendar calendar = (Calendar) c.clone();
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset leaves out daylight saving. Both bounds get it added, so at UTC+8 each
		// gains 28,800,000 ms.
		int offset = tz.getRawOffset();
		// gettype 1 asks for the eight calendar days ending on the given day; any other value asks
		// for the seven days starting on it. Milliseconds are not reset, so they carry over from
		// c.
		if (gettype == 1) {
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			endtime = (calendar.getTimeInMillis()+offset) + "";
			System.out.println("endtime==" + format.format(calendar.getTime()));
			calendar.set(Calendar.DAY_OF_YEAR,
					calendar.get(Calendar.DAY_OF_YEAR) - 7);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			stattime =( calendar.getTimeInMillis()+offset) + "";
			System.out.println("starttime=="
					+ format.format(calendar.getTime()));
		} else {
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			stattime = (calendar.getTimeInMillis()+offset) + "";
			System.out.println("starttime=="
					+ format.format(calendar.getTime()));
			calendar.set(Calendar.DAY_OF_YEAR,
					calendar.get(Calendar.DAY_OF_YEAR) + 6);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			endtime =( calendar.getTimeInMillis()+offset) + "";
			System.out.println("endtime==" + format.format(calendar.getTime()));
		}

		Log.e("", "------------------------下载睡眠数据-----------------");
		String watchType = "L31";
		String postContent = "personId="
				+ L30BandApplication.getInstance().user.getUserId()
				+ "&deviceType=" + watchType + "&startDate=" + stattime
				+ "&endDate=" + endtime + "&qryType=" + type + "&access_token="
				+ L30BandApplication.getInstance().user.getAccess_token();
		String url = "https://app.example/band/api/sleep/total?" + postContent;
		register_bean.setUrl(url);
		register_bean.setPostContent("");
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, register_bean);
		// The progress dialog shown here is dismissed in onAfterUIRun.
		showDialog();
	}
	
	/**
	 * 下载睡眠数据（按起止时间）
	 * @param start
	 * @param end
	 */
	private void upDownSleepData(String start,String end) {
		// The bounds are sent exactly as given, with no time-zone offset added, and qryType is
		// always 1.
		ExchangeBean register_bean = new ExchangeBean();
		String endtime = end;
		String stattime = start;
		Log.e("", "------------------------下载睡眠数据-----------------");
		String watchType = "L31";
		String postContent = "personId="
				+ L30BandApplication.getInstance().user.getUserId()
				+ "&deviceType=" + watchType + "&startDate=" + stattime
				+ "&endDate=" + endtime + "&qryType=1&access_token="
				+ L30BandApplication.getInstance().user.getAccess_token();
		String url = "https://app.example/band/api/sleep/total?" + postContent;
		register_bean.setUrl(url);
		register_bean.setPostContent("");
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, register_bean);
		showDialog();
	}
	
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("返回数据:" + result.getCallBackContent());
		// The reply is parsed only when there is content; onAfterUIRun reads the parsed result
		// back through getParseBeanClass.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.upDownSleepData(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result.getCallBackContent() == null) {
			dismissDialog();
			ToastUtils.showTextToast(getActivity(),
					getResources().getString(R.string.ServerBusy));
		} else {
			// data[0] is a map whose "result" equals "0" on success; data[1] is the list of
			// TotalSleep entries.
			Object[] data = (Object[]) result.getParseBeanClass();
			HashMap<String, String> map = (HashMap<String, String>) data[0];
			String resultString = map.get("result");
			if (resultString.equals("0")) {
				@SuppressWarnings("unchecked")
				ArrayList<TotalSleep> mlist = (ArrayList<TotalSleep>) data[1];
				ArrayList<RecordUtils> list = RecordUtils.getSleepOneDayData(
						calendar, mlist, upType);

				if (recordlist == null) {
					recordlist = new ArrayList<RecordUtils>();
				}
				// Merges the new records by date: a date already present is replaced by the newer
				// record, and any other date is appended, so repeated overlapping ranges never
				// create duplicates.
				for (int i = 0; i < list.size(); i++) {
					if (recordlist.size() > 0) {
						boolean isHave = false;
						for (int j = 0; j < recordlist.size(); j++) {
							if (recordlist.get(j).getDate()
									.equals(list.get(i).getDate())) {
								recordlist.set(j, list.get(i));
								isHave = true;
								break;
							}
						}
						if (!isHave) {
							recordlist.add(list.get(i));
						}
					} else {
						recordlist.add(list.get(i));
					}

				}
				// After the merge, the record for the day now on screen is shown, which also fills
				// in a day that getDate found missing.
				for (int i = 0; i < recordlist.size(); i++) {
					if (recordlist.get(i).getDate()
							.equals(format2.format(calendar.getTime()))) {
						setData(recordlist.get(i).getTotalSleep());
						break;
					}
				}
			} else {
				ToastUtils.showTextToast(getActivity(),
						getResourcesString(R.string.ServerBusy));
			}

			dismissDialog();
		}

	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			// init hides rl_reload, but its handler is still registered.
			case R.id.rl_reload:
				showDialog();
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						Calendar c = Calendar.getInstance();
						DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
						String time = d.format(c.getTime());
						// The screenshot is taken off the UI thread and named with a
						// yyyyMMddHHmmss stamp; onPostExecute rebuilds the same path from that
						// stamp.
						ScreenShot2.shoot(getActivity(), new File(
								FileUtils.getSDPATH()
										+ "ZeWatch2/" + time
										+ ".png"));

						return time;
					}

					@Override
					protected void onPostExecute(String result) {
						// The share screen opens only if the progress dialog is still showing,
						// that is, if nothing dismissed it while the shot was being taken.
						if (isDialogShow()) {
							dismissDialog();
							Bundle b = new Bundle();
							b.putString("path", FileUtils.getSDPATH()
									+ "ZeWatch2/" + result
									+ ".png");
							MainActivity.toNextFragment(new ShareActivity(),
									R.id.content_framelayout, b);
						}
					}
				}.execute();
				break;
			case R.id.Before_btn:
				// Each step moves the day counters together, and getDate reverts them if the step
				// would pass today.
				dayPostion--;
				sleepDataIndex--;
				getDate(-1);
				break;
			case R.id.After_btn:
				dayPostion++;
				sleepDataIndex++;
				getDate(1);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 触摸事件
	 */
	private class mOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On ACTION_DOWN the start point is stored and a new gesture may navigate once.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouch = true;
				y = event.getY();
				x = event.getX();
				isReplace = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (isTouch) {
					// Each gesture is classified only once: horizontal if it moves more than 30 px
					// sideways, otherwise vertical once it moves more than 10 px up or down.
					if (Math.abs(x - event.getX()) > 30) {
						TOUCH_TYPE = 1;
						isTouch = false;
					} else if (Math.abs(y - event.getY()) > 10) {
						TOUCH_TYPE = 2;
						isTouch = false;
					}
				}
				if (TOUCH_TYPE == 2) {
					// A positive difference means the finger moved up; more than 100 px up opens
					// the weekly view, and more than 100 px down goes back.
					if (y - event.getY() > 100) {
						if (isReplace) {
							MainActivity.toNextFragment(
									new RecordSleepWeekActivity(),
									R.id.content_framelayout, null);
							isReplace = false;
						}
					} else if (y - event.getY() < -100 && isReplace) {
						MainActivity.popBackStack();
						isReplace = false;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Resets the state so that the next gesture starts unclassified.
				isTouch = true;
				TOUCH_TYPE = -1;
			}
			// Returning true consumes every event, so this view keeps receiving the ACTION_MOVE
			// and ACTION_UP of each gesture.
			return true;
		}
	}
}
