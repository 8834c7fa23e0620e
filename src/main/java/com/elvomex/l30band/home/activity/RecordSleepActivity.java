/*
 * Shows one day's sleep record: bed time, wake time, total sleep, the share of the sleep target
 * reached, and a chart drawn by StatisticalSleepView. onCreateView builds the view once and sends
 * a week-long record request through exchangeBase. onParseDataRun hands the reply to MoreJsonPase,
 * and onAfterUIRun merges the per-day RecordUtils into recordUtilslist, keyed by yyyyMMdd date.
 * setUIDate then picks the entry for the shared calendar field and passes its SleepStatus to
 * initUI. The day buttons move calendar through getDate, which requests another week when paging
 * back runs past the loaded range; drags on the chart move its marker or switch pages.
 */
package com.elvomex.l30band.home.activity;

import android.annotation.SuppressLint;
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.FileUtils;
import com.windwolf.common.utils.ToastUtils;
import com.windwolf.common.utils.WindowUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.home.activity.utils.RecordUtils;
import com.elvomex.l30band.home.activity.view.StatisticalSleepView;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.SleepStatus;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.TotalSleep;
import com.elvomex.l30band.utils.MathUtils;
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

public class RecordSleepActivity extends BaseFragment {
	private String TAG = getClass().getName();
	/**
	 * Locale-dependent display pattern; dateFormat replaces it on every call, so its value depends
	 * on the last day shown.
	 */
	private DateFormat format;
	/**
	 * yyyyMMdd key used to compare days, to match RecordUtils.getDate(), and (parsed to int) to
	 * order days numerically.
	 */
	private DateFormat format2;
	private FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * Gesture state: x and y hold the ACTION_DOWN point, isTouch stays true until the move is
	 * classified, and TOUCH_TYPE is 1 for horizontal, 2 for vertical, -1 after ACTION_UP.
	 */
	private float y;
	private float x;
	private boolean isTouch;
	private int TOUCH_TYPE;
	/**
	 * Lets a vertical swipe navigate at most once per gesture; it is set on ACTION_DOWN and
	 * cleared after navigating.
	 */
	private boolean isReplace = false;
	private View view;
	private TextView bed_time_text;
	private TextView wake_text_time_text;
	private TextView sleep_time_text;
	private TextView sleep_goal_text;
	private Button record_switch_btn;
	private TextView title_syn;
	private RelativeLayout viewRl;
	private Calendar calendar;
	/**
	 * Size of viewRl, captured once by the layout listener in init and zero until then; initUI
	 * sizes the chart from it.
	 */
	private int view_width;
	private int view_height;
	/**
	 * Today as a yyyyMMdd integer, so a later day compares greater with a plain integer
	 * comparison.
	 */
	private int nowTime;
	String language;
	private String text;

	private TextView day;
	private TextView mouth;
	private Button Before_btn;
	private Button After_btn;
	private String today;
	private StatisticalSleepView sv;
	private ArrayList<Integer> data;
	/**
	 * Per-day records merged from all replies, holding at most one entry per date.
	 */
	private ArrayList<RecordUtils> recordUtilslist;

	/**
	 * Passed to RecordUtils.getSleepRecordData: 1 when opened on today, 3 when opened on a past
	 * day, 2 after paging back triggers a fetch.
	 */
	private int upDownDataType;

	/**
	 * sleepViewIndex starts at 6 and follows the day buttons; upDownIndex counts extra weeks
	 * fetched; getDate compares them to decide when to fetch.
	 */
	private int sleepViewIndex;
	int upDownIndex;
	private int dayPostion;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused when the fragment comes back from the back stack.
		if (view == null) {
			view = inflater.inflate(R.layout.record_sleep_layout, null);
			Bundle bundle = getArguments();
			// Requires an argument "time" holding a Calendar; it is cloned so day navigation does
			// not change the caller's object.
			calendar = (Calendar) ((Calendar) bundle.getSerializable("time")).clone();

			Locale locale = getResources().getConfiguration().locale;
			language = locale.getLanguage();
			if (language.endsWith("zh"))
				format = new SimpleDateFormat("MMM dd EE yyyy");
			else if (language.endsWith("en"))
				format = new SimpleDateFormat("EE,MMM dd yyyy");
			else
				format = new SimpleDateFormat("EE,dd MMM yyyy");
			format2 = new SimpleDateFormat("yyyyMMdd");

			// swallow clicks so they do not reach the views underneath
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			upDownDataType = 1;
			sleepViewIndex = 6;

			// Must run before the date labels below are set, since it looks up day and mouth.
			init(view);

			// This local shadows the field, so the code below uses this.calendar for the day being
			// shown.
			Calendar calendar = Calendar.getInstance();
			nowTime = Integer.parseInt(format2.format(calendar.getTime()));
			today = format2.format(calendar.getTime());
			String nowDay = format2.format(this.calendar.getTime());
			if (nowDay.equals(today)) {
				day.setText(getResources().getString(R.string.Today));
			} else {
				DateFormat dayFormat = new SimpleDateFormat("EEEE");
				day.setText(dayFormat.format(this.calendar.getTime())
						.toUpperCase());
			}
			dateFormat(nowDay);

			recordUtilslist = new ArrayList<RecordUtils>();

			String date = format2.format(this.calendar.getTime());
			// Past day: the range runs from midnight seven days before the shown day up to
			// 23:59:59 today, so one request covers everything up to now.
			if (!date.equals(today)) {
				// endtime
				int offset = TimeZone.getDefault().getRawOffset();
				DateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
				Calendar totayC = Calendar.getInstance();
				totayC.set(Calendar.HOUR_OF_DAY, 23);
				totayC.set(Calendar.MINUTE, 59);
				totayC.set(Calendar.SECOND, 59);
				String endtime = (totayC.getTimeInMillis() + offset) + "";
				System.out.println("endtime==" + format.format(totayC.getTime()));

				// starttime
				Calendar startCal = (Calendar) this.calendar.clone();
				startCal.set(Calendar.DAY_OF_YEAR,
						startCal.get(Calendar.DAY_OF_YEAR) - 7);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.HOUR_OF_DAY, 0);
				startCal.set(Calendar.MINUTE, 0);
				String starttime = (startCal.getTimeInMillis() + offset) + "";
				System.out.println("starttime==" + format.format(startCal.getTime()));
				upDownDataType = 3;
				sleepRecord(starttime,endtime);
			} else {
				sleepRecord(this.calendar, 1);
			}
		} else {
			// A view may have only one parent, and adding it to a new container while still
			// attached throws, so it is detached first.
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Changes the given Calendar to midnight in place and returns that instant in epoch seconds,
	 * cut to int.
	 */
	public static int getTimesMorning(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND,0);
		return (int) (cal.getTimeInMillis() / 1000);
	}

	/**
	 * Sets the mouth label for the shown day; day is that day's yyyyMMdd key, used to add the
	 * weekday name when it equals today.
	 */
	private void dateFormat(String day) {
		String date = format.format(this.calendar.getTime());
		if (language.endsWith("en")) {
			// The text between the first and last spaces is the day number, both for the initial
			// "EE,MMM dd yyyy" and the "MMM dd yyyy" pattern set after each English call.
			String string = date.substring(date.indexOf(" ") + 1,
					date.lastIndexOf(" "));
			if (day.equals(today)) {
				// Ordinal suffix: a day ending in 1 gets "st" unless it ends in 11, so 21 gives
				// "21st" and 11 gives "11th"; 2 and 3 follow the same rule.
				if (string.endsWith("1") && !string.endsWith("11"))
					format = new SimpleDateFormat("EEEE MMM dd'st' yyyy");
				else if (string.endsWith("2") && !string.endsWith("12"))
					format = new SimpleDateFormat("EEEE MMM dd'nd' yyyy");
				else if (string.endsWith("3") && !string.endsWith("13"))
					format = new SimpleDateFormat("EEEE MMM dd'rd' yyyy");
				else
					format = new SimpleDateFormat("EEEE MMM dd'th' yyyy");
			} else {
				if (string.endsWith("1") && !string.endsWith("11"))
					format = new SimpleDateFormat("MMM dd'st' yyyy");
				else if (string.endsWith("2") && !string.endsWith("12"))
					format = new SimpleDateFormat("MMM dd'nd' yyyy");
				else if (string.endsWith("3") && !string.endsWith("13"))
					format = new SimpleDateFormat("MMM dd'rd' yyyy");
				else
					format = new SimpleDateFormat("MMM dd'th' yyyy");
			}
			mouth.setText(format.format(this.calendar.getTime()));
			// Resets the pattern so the next call can again cut out the day number.
			format = new SimpleDateFormat("MMM dd yyyy");
		} else if (language.equals("zh")) {
			if (day.equals(today)) {
				format = new SimpleDateFormat("yyyy MMM,dd EEEE");
			} else {
				format = new SimpleDateFormat("yyyy MMM,dd");
			}
			mouth.setText(format.format(this.calendar.getTime()));
		} else {
			if (day.equals(today)) {
				format = new SimpleDateFormat("EEEE dd MMM yyyy");
			} else {
				format = new SimpleDateFormat("dd MMM yyyy");
			}
			mouth.setText(format.format(this.calendar.getTime()));
		}
	}

	private void init(View v) {
		bed_time_text = (TextView) v.findViewById(R.id.bed_time_text);
		wake_text_time_text = (TextView) v
				.findViewById(R.id.wake_text_time_text);
		sleep_goal_text = (TextView) v.findViewById(R.id.sleep_goal_text);
		sleep_time_text = (TextView) v.findViewById(R.id.sleep_time_text);
		record_switch_btn = (Button) v.findViewById(R.id.record_switch_btn);
		record_switch_btn.setOnClickListener(new mOnClickListener());
		// A new instance of the same listener is attached to each clickable view; onClick switches
		// on the view id.
		v.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		title_syn = (TextView) v.findViewById(R.id.title_syn);
		title_syn.setBackgroundResource(R.drawable.ico_share);
		v.findViewById(R.id.rl_reload).setOnClickListener(
				new mOnClickListener());
		v.findViewById(R.id.rl_reload).setVisibility(View.GONE);
		day = (TextView) v.findViewById(R.id.day);
		mouth = (TextView) v.findViewById(R.id.mouth);
		day.setOnClickListener(new mOnClickListener());
		mouth.setOnClickListener(new mOnClickListener());
		Before_btn = (Button) v.findViewById(R.id.Before_btn);
		After_btn = (Button) v.findViewById(R.id.After_btn);
		Before_btn.setOnClickListener(new mOnClickListener());
		After_btn.setOnClickListener(new mOnClickListener());
		viewRl = (RelativeLayout) v.findViewById(R.id.viewRl);
		ViewTreeObserver vto = viewRl.getViewTreeObserver();
		// Records viewRl's size on the first layout pass with a non-zero-size guard, then removes
		// itself.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (view_width == 0) {
					viewRl.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);
					view_width = viewRl.getWidth();
					view_height = viewRl.getHeight();
				}
			}
		});
	}

	/**
	 * Fills the labels from sleepStatus, or zeros when it is null, then rebuilds the chart.
	 */
	private void initUI(SleepStatus sleepStatus) {
		if (sleepStatus != null) {
			bed_time_text.setText(sleepStatus.getStartSleepTime());
			wake_text_time_text.setText(sleepStatus.getEndSleepTime());
			int lenght = 0;
			// Only segments with status "0" or "1" add to the total; other statuses are left out.
			for (int i = 0; i < sleepStatus.getList().size(); i++) {
				if (sleepStatus.getList().get(i).status.equals("0")) {
					lenght = lenght + sleepStatus.getList().get(i).length;
				} else if (sleepStatus.getList().get(i).status.equals("1")) {
					lenght = lenght + sleepStatus.getList().get(i).length;
				}
			}
			// The total is in minutes: 425 shows as 7 h and 5 min.
			sleep_time_text.setText(  (lenght/ 60) + getResourcesString(R.string.h)+ (lenght % 60)
							+ getResourcesString(R.string.min));
			// 计算睡眠目标达到多少
			int target = Integer.parseInt(Target.Instance().getSleep_target());
			int targetmin = target * 60;
			sleep_goal_text.setText(MathUtils.keepDecimal(lenght * 1.0
					/ (targetmin * 1.0) * 100.0, 2)
					+ "%" + getResourcesString(R.string.Goal));
		} else {
			bed_time_text.setText("0"+getResourcesString(R.string.h));
			wake_text_time_text.setText("0"+getResourcesString(R.string.h));
			sleep_time_text.setText("0"+getResourcesString(R.string.h) + "0" + getResourcesString(R.string.min));
			sleep_goal_text.setText("0%"+getResourcesString(R.string.Goal));
		}

		// Each call replaces the previous chart rather than updating it.
		viewRl.removeAllViews();

		sv = new StatisticalSleepView(getActivity(), view_width, view_height);
		sv.setOnTouchListener(new mOnTouchListener());
		int space = 0;
		sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));
		if (sleepStatus == null) {
			sleepStatus = new SleepStatus();
		} else {
			String time = sleepStatus.getStartSleepTime();
			// The start time is split on the localized hour unit, matching the "H'h'm" pattern
			// built in onAfterUIRun, so "23h15" gives 23 × 60 + 15 = 1395 minutes.
			String[] timer = time.split(getResourcesString(R.string.h));
			int hour = Integer.parseInt(timer[0]);
			int min = Integer.parseInt(timer[1]);
			sv.setStarttime(hour * 60 + min);
		}
		// Chart bars use 80% of the container height.
		sv.initView(sleepStatus.getList(), 0, (int) (view_height * 0.8));
		sv.setDATE_TYEP(3);
		sv.setSpace(space);
		viewRl.addView(sv);
		sv.postInvalidate();
	}

	/**
	 * 获取具体第几天的数据
	 */
	private void getDate(int postion) {

		Calendar cal = Calendar.getInstance();
		DateFormat d = new SimpleDateFormat("yyyyMMdd");
		// Adding to DAY_OF_YEAR lets the lenient Calendar carry over into the next or previous
		// year.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)
				+ postion);
		int time = Integer.parseInt(d.format(calendar.getTime()));
		Log.e("", "");
		// Going past today resets calendar to today's year and day and undoes the counter steps
		// the After button made.
		if (time > nowTime) {
			ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.no_more_data));
			calendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));
			calendar.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
			dayPostion--;
			sleepViewIndex--;
		} else {
			DateFormat dayFormat = new SimpleDateFormat("EEEE");
			String nowDay = format2.format(calendar.getTime());
			// Fetches a week each time paging back passes the loaded range: from 6 it fires at -1
			// after seven presses, jumps to 12, then fires again at 5 seven presses later, and so
			// on.
			if (sleepViewIndex < upDownIndex * 6) {
				upDownIndex++;
				sleepViewIndex = upDownIndex * 6 + 6;
				upDownDataType = 2;
				sleepRecord(calendar, 1);
			}
			// Shows the day from cached records right away; a reply from the fetch above merges in
			// and redraws later.
			setUIDate();
			dateFormat(nowDay);
			if (nowDay.equals(today))
				day.setText(getResourcesString(R.string.Today));
			else
				day.setText(dayFormat.format(this.calendar.getTime()).toUpperCase());

		}
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				// Back returns to the previous fragment.
				MainActivity.popBackStack();
				break;
			case R.id.rl_reload:

				showDialog();
				// Takes the screenshot off the UI thread, naming the file by yyyyMMddHHmmss, and
				// opens the share page with its path only if the progress dialog is still showing.
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						Calendar c = Calendar.getInstance();
						DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
						String time = d.format(c.getTime());
						ScreenShot2.shoot(getActivity(), new File(FileUtils
								.getSDPATH() + "ZeWatch2/" + time + ".png"));
						return time;
					}

					@Override
					protected void onPostExecute(String result) {
						if (isDialogShow()) {
							dismissDialog();
							Bundle bundle = new Bundle();
							bundle.putString("path", FileUtils.getSDPATH()
									+ "ZeWatch2/" + result + ".png");
							MainActivity
									.toNextFragment(new ShareActivity(),
											R.id.content_framelayout, bundle);

						}
					};
				}.execute();

				break;
			case R.id.Before_btn:
				// Counters change before getDate so its fetch check sees the new index; getDate
				// undoes them when the day would pass today.
				dayPostion--;
				sleepViewIndex--;
				getDate(-1);
				break;
			case R.id.After_btn:
				dayPostion++;
				sleepViewIndex++;
				getDate(1);
				break;
			default:
				break;
			}
		}
	}

	private class mOnTouchListener implements View.OnTouchListener {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int index;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouch = true;
				y = event.getY();
				x = event.getX();
				isReplace = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (isTouch) {
					// Classifies once per gesture: horizontal when x moves more than 30 px,
					// checked first, otherwise vertical when y moves more than 10 px.
					if (Math.abs(x - event.getX()) > 30) {
						TOUCH_TYPE = 1;
						isTouch = false;
					} else if (Math.abs(y - event.getY()) > 10) {
						TOUCH_TYPE = 2;
						isTouch = false;
					}
				}
				if (TOUCH_TYPE == 1) {
					float relX = event.getX() - sv.getStartSite();
					index = (int) (relX / (sv.getRect_width() + sv.getSpace()));
					// A horizontal drag moves the chart's marker to the finger.
					sv.setX(event.getX());
					sv.setText(text);
					sv.postInvalidate();
				} else if (TOUCH_TYPE == 2) {
					// An upward swipe of more than 100 px opens RecordNumSleepActivity for the
					// shown day; a downward one of more than 100 px goes back.
					if (y - event.getY() > 100) {
						if (isReplace) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("time", calendar);
							MainActivity.toNextFragment(
									new RecordNumSleepActivity(),
									R.id.content_framelayout, bundle);
							isReplace = false;
						}
					} else if (y - event.getY() < -100 && isReplace) {
						MainActivity.popBackStack();
						isReplace = false;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Re-arms classification for the next gesture.
				isTouch = true;
				TOUCH_TYPE = -1;
			}
			// Consuming every event keeps the chart receiving the rest of the gesture.
			return true;
		}

	}

	/**
	 * Sends a sleep-record request for the given range, with user id, device type and access token
	 * in the query string; the reply arrives through onParseDataRun and onAfterUIRun.
	 */
	private void sleepRecord(String starttime,String endtime) {
		ExchangeBean register_bean = new ExchangeBean();
		String watchType = "L31";
		String postContent = "personId="
		+ L30BandApplication.getInstance().user.getUserId()
		+ "&deviceType=" + watchType + 
		"&startDate=" + starttime + 
		"&endDate=" + endtime + 
		"&access_token="
		+ L30BandApplication.getInstance().user.getAccess_token();
		String url = "https://band-api.example/appscomm/api/sleep/record?" + postContent;
		register_bean.setUrl(url);
		register_bean.setPostContent("");
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, register_bean);
		// The dialog shown here is dismissed in onAfterUIRun on every path.
		showDialog();
	}

	/**
	 * Computes a range around the given day and sends the same request as the other overload; type
	 * 1 ends at the day, any other type starts at it.
	 */
	private void sleepRecord(Calendar calendar, int type) {
		Calendar cloneC;
		cloneC = (Calendar) calendar.clone();
		DateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset();
		String endtime;
		String starttime;
		if (type == 1) {
			// the seven days before the given day, up to its end
			cloneC.set(Calendar.HOUR_OF_DAY, 23);
			cloneC.set(Calendar.MINUTE, 59);
			cloneC.set(Calendar.SECOND, 59);
			endtime = (cloneC.getTimeInMillis() + offset) + "";
			System.out.println("endtime==" + format.format(cloneC.getTime()));

			// The start is midnight seven days earlier, so the range spans eight calendar days,
			// including the given one.
			cloneC.set(Calendar.DAY_OF_YEAR, cloneC.get(Calendar.DAY_OF_YEAR) - 7);
			cloneC.set(Calendar.SECOND, 0);
			cloneC.set(Calendar.HOUR_OF_DAY, 0);
			cloneC.set(Calendar.MINUTE, 0);
			starttime = (cloneC.getTimeInMillis() + offset) + "";
			System.out.println("starttime==" + format.format(cloneC.getTime()));
		} else {
			// seven days starting at the given day
			cloneC.set(Calendar.SECOND, 0);
			cloneC.set(Calendar.HOUR_OF_DAY, 0);
			cloneC.set(Calendar.MINUTE, 0);
			starttime = (cloneC.getTimeInMillis() + offset) + "";
			System.out.println("starttime=="+ format.format(cloneC.getTime()));

			// Day plus six, ending at 23:59:59, gives seven calendar days.
			cloneC.set(Calendar.DAY_OF_YEAR, cloneC.get(Calendar.DAY_OF_YEAR) + 6);
			cloneC.set(Calendar.HOUR_OF_DAY, 23);
			cloneC.set(Calendar.MINUTE, 59);
			cloneC.set(Calendar.SECOND, 59);
			endtime = (cloneC.getTimeInMillis() + offset) + "";
			System.out.println("endtime==" + format.format(cloneC.getTime()));
		}

		ExchangeBean register_bean = new ExchangeBean();
		String watchType = "L31";
		String postContent = "personId="
				+ L30BandApplication.getInstance().user.getUserId()
				+ "&deviceType=" + watchType + "&startDate=" + starttime
				+ "&endDate=" + endtime + "&access_token="
				+ L30BandApplication.getInstance().user.getAccess_token();
		String url = "https://band-api.example/appscomm/api/sleep/record?" + postContent;
		register_bean.setUrl(url);
		register_bean.setPostContent("");
		exchangeBase.setRequestType("1");
		exchangeBase.start(this, register_bean);
		showDialog();
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("-------------------------" + result.getCallBackContent());
		// Parses only when a reply arrived; onAfterUIRun then reads the parsed Object[] of a
		// result map and a TotalSleep list.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.sleepRecord(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// With no reply, records are built from an empty list for the shown day before the
		// server-busy toast is shown.
		if (result.getCallBackContent() == null) {
			dismissDialog();
			ArrayList<TotalSleep> mlist = new ArrayList<TotalSleep>();
			DateFormat timeFormat = new SimpleDateFormat("H'"+getResourcesString(R.string.h)+"'m");
			recordUtilslist = RecordUtils.getSleepRecordData(calendar, mlist,
					upDownDataType ,timeFormat);
			setUIDate();
			ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.ServerBusy));
			return;
		}else{
			Object[] data = (Object[]) result.getParseBeanClass();
			HashMap<String, String> hashMap = (HashMap<String, String>) data[0];
			// A result of "0" marks success; anything else only shows a failure toast.
			if (hashMap.get("result").equals("0")) {
				@SuppressWarnings("unchecked")
				ArrayList<TotalSleep> mlist = (ArrayList<TotalSleep>) data[1];
				DateFormat timeFormat = new SimpleDateFormat("H'"+getResourcesString(R.string.h)+"'m");
				ArrayList<RecordUtils> dlist = RecordUtils.getSleepRecordData(calendar, mlist,
						upDownDataType, timeFormat);
				// Merges by date: an entry with the same date is replaced and a new one is
				// appended, so each date appears once.
				for (int i = 0; i < dlist.size(); i++) {
					if (recordUtilslist.size() > 0) {
						boolean isHave = false;
						for (int j = 0; j < recordUtilslist.size(); j++) {
							if (recordUtilslist.get(j).getDate()
									.equals(dlist.get(i).getDate())) {
								recordUtilslist.set(j, dlist.get(i));
								isHave = true;
								break;
							}
						}
						if (!isHave) {
							recordUtilslist.add(dlist.get(i));
						}
					} else {
						recordUtilslist.add(dlist.get(i));
					}

				}
				setUIDate();
				dismissDialog();
			}else{
				dismissDialog();
				Log.e(TAG,"----------------------626------------------------");
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Failed));
			}
		}
	}

	/**
	 * Shows the entry whose date equals the shown day; with no match, the labels and chart stay as
	 * they were.
	 */
	private void setUIDate() {
		for (int i = 0; i < recordUtilslist.size(); i++) {
			if (recordUtilslist.get(i).getDate()
					.equals(format2.format(calendar.getTime()))) {
				initUI(recordUtilslist.get(i).getSleepStatus());
				break;
			}
		}
	}
}
