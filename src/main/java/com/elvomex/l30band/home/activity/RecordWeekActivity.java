/*
 * Shows one week of step, distance or calorie totals as a bar chart, with a total, a percent of
 * the user's target and buttons to page through weeks. onCreateView reads the "type" argument,
 * wires the views in init and requests a seven-week window of records through upDownData.
 * onAfterUIRun splits the reply into weeks with RecordUtils.getWeekData and passes the selected
 * week to getData, which fills the texts and hands the values to initData to draw. Paging moves
 * two counters together: dayPostion counts weeks back from today and dataPostion indexes the
 * cached recordList, and setDate fetches again only when dataPostion leaves that cache. Touches on
 * the chart either scrub across bars to show one value or, on a vertical swipe, open the month
 * view or go back.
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
import com.elvomex.l30band.home.activity.view.StatisticalView;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.ScreenShot2;
import com.elvomex.l30band.utils.WeekUtile;
import com.elvomex.l31band.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RecordWeekActivity extends BaseFragment {
	/**
	 * Values of the week being shown, one int per record; the touch handler indexes it by bar
	 * slot.
	 */
	private ArrayList<Integer> data;
	private ArrayList<Integer> dataColor;
	private StatisticalView sv;
	private Button record_switch_btn;
	private int view_height;
	/**
	 * Gesture class for the current touch: 1 is a horizontal scrub, 2 a vertical swipe, -1 after
	 * release and 0 before the first touch; the first move past a threshold decides it once per
	 * gesture.
	 */
	private int TOUCH_TYPE;
	private int view_width;
	/**
	 * True while the current gesture is still unclassified.
	 */
	private boolean isTouch;
	private float x;
	private float y;
	/**
	 * Inflated once and kept across onCreateView calls, so the chart and paging state survive when
	 * the view is requested again.
	 */
	private View view;
	private TextView day;
	private TextView mouth;
	private Button Before_btn;
	private Button After_btn;
	private RelativeLayout viewRl;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private TextView steps_text;
	private TextView week_data_text;
	private TextView goal_text;// Completion goal
	private TextView stepNum_text;// Reached goal
	private String type;
	private TextView title_syn;
	private Calendar calendar;
	private DateFormat format;
	private DateFormat format2;
	private int nowTime;
	private RelativeLayout day_rl;
	private RelativeLayout week_rl;
	private TextView week_steps_text;
	/**
	 * Weeks back from the current week, 0 being the current week; getDate resets it when it would
	 * go negative.
	 */
	private int dayPostion;
	/**
	 * Index into recordList of the shown week. 6 is the newest week of a window loaded with
	 * rangeType 1. It moves opposite to dayPostion.
	 */
	private int dataPostion = 6;
	private ArrayList<RecordUtils> recordList;
	/**
	 * Window shape of the last request (1 ends at the requested week, 2 starts at it), passed with
	 * calendar to RecordUtils.getWeekData.
	 */
	private int upDownDataType = 1;
	private String text;
	private ExchangeBean getSport;
	/**
	 * Lets a vertical swipe trigger only one navigation per gesture; it is set on ACTION_DOWN and
	 * cleared after navigating.
	 */
	private boolean isReplace = false;;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate and set up only the first time; later calls detach the cached view from its old
		// parent, since a View can have only one parent.
		if (view == null) {
			Bundle b = this.getArguments();
			view = inflater.inflate(R.layout.record_layout, null);
			steps_text = (TextView) view.findViewById(R.id.steps_text);
			week_steps_text = (TextView) view.findViewById(R.id.week_steps_text);
			// The unit label follows type; for distance a height unit of "1" gives miles, any
			// other value km.
			if (b != null) {
				type = b.getString("type");
				if (type.equals("steps")) {
					steps_text.setText(getResources().getString(R.string.STEPS));
					week_steps_text.setText(getResources().getString(R.string.STEPS));
				} else if (type.equals("distance")) {
					steps_text.setText(getResources().getString(R.string.DISTANCE));
					if (L30BandApplication.getInstance().user.getHeight_unit().equals("1")) {
						week_steps_text.setText("mi");
					} else {
						week_steps_text.setText(getResources().getString(R.string.km));
					}
				} else if (type.equals("calories")) {
					steps_text.setText(getResources().getString(R.string.CALORIES));
					week_steps_text.setText(getResources().getString(R.string.kcal));
				} else if (type.equals("sleep")) {
				}
			}
			day_rl = (RelativeLayout) view.findViewById(R.id.day_rl);
			week_rl = (RelativeLayout) view.findViewById(R.id.week_rl);
			day_rl.setVisibility(View.GONE);
			week_rl.setVisibility(View.VISIBLE);
			// calendar is the shared week cursor: setDate moves it and onAfterUIRun passes it to
			// RecordUtils.getWeekData, so it must still hold the requested week when the reply
			// arrives.
			calendar = Calendar.getInstance();
			format = new SimpleDateFormat("EE, MMM dd");
			format2 = new SimpleDateFormat("yyyyMMdd");
			nowTime = Integer.parseInt(format2.format(calendar.getTime()));
			init(view);
			day.setText(getResources().getString(R.string.Week));
			// isMondayFirst is a static WeekUtile flag, so it is set again before each use of the
			// week-bound helpers here and in setDate.
			WeekUtile.isMondayFirst = true;
			DateFormat d = new SimpleDateFormat("dd MMM");
			String starttime = d.format(WeekUtile.getFirstDayOfWeek(calendar.getTime()));
			String endtime = d.format(WeekUtile.getLastDayOfWeek(calendar.getTime()));
			mouth.setText(starttime + "-" + endtime);
			// First load covers seven weeks ending with the current week, and dataPostion already
			// starts at 6 to pick the newest.
			upDownData(calendar, "1", 1);
		} else {
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);
			}
		}
		return view;
	}

	private void init(View v) {
		stepNum_text = (TextView) v.findViewById(R.id.stepNum_text);
		goal_text = (TextView) v.findViewById(R.id.goal_text);
		week_data_text = (TextView) v.findViewById(R.id.week_data_text);
		record_switch_btn = (Button) v.findViewById(R.id.record_switch_btn);
		record_switch_btn.setBackgroundResource(R.drawable.arrow_blue_updown);
		record_switch_btn.setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_reload).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_reload).setVisibility(View.GONE);
		title_syn = (TextView) v.findViewById(R.id.title_syn);
		title_syn.setBackgroundResource(R.drawable.ico_share);
		day = (TextView) v.findViewById(R.id.day);
		mouth = (TextView) v.findViewById(R.id.mouth);
		day.setOnClickListener(new mOnClickListener());
		mouth.setOnClickListener(new mOnClickListener());
		Before_btn = (Button) v.findViewById(R.id.Before_btn);
		After_btn = (Button) v.findViewById(R.id.After_btn);
		Before_btn.setOnClickListener(new mOnClickListener());
		After_btn.setOnClickListener(new mOnClickListener());
		viewRl = (RelativeLayout) v.findViewById(R.id.viewRl);
		// For distance with a height unit other than "0", the km target is multiplied by 1000 to
		// metres and then converted with MathUtils.mToMi.
		if (type.equals("steps")) {
			week_data_text.setText(Target.Instance().getStep_target());
		} else if (type.equals("distance")) {
			if (L30BandApplication.getInstance().user.getHeight_unit().equals("0")) {
				week_data_text.setText(Target.Instance().getDistance_target());
			} else {
				week_data_text.setText(MathUtils.mToMi(Double.parseDouble(Target.Instance().getDistance_target()) * 1000) + "");
			}
		} else if (type.equals("calories")) {
			week_data_text.setText(Target.Instance().getCalories_target());
		} else if (type.equals("sleep")) {
			
		}
		// The chart needs the container's pixel size, known only after layout; the listener
		// records it once and removes itself, and view_width stays 0 until then.
		ViewTreeObserver vto = viewRl.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (view_width == 0) {
					viewRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					view_width = viewRl.getWidth();
					view_height = viewRl.getHeight();
				}
			}
		});
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			// Writes a screenshot named by the current time to ZeWatch2 under the SD path in the
			// background, then opens ShareActivity with that path only if the progress dialog is
			// still showing.
			case R.id.rl_reload:
				showDialog();
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						Calendar c = Calendar.getInstance();
						DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
						String time = d.format(c.getTime());
						ScreenShot2.shoot(getActivity(), new File(FileUtils.getSDPATH() + "ZeWatch2/" + time + ".png"));
						return time;
					}

					@Override
					protected void onPostExecute(String result) {
						if (isDialogShow()) {
							dismissDialog();
							Bundle b = new Bundle();
							b.putString("path", FileUtils.getSDPATH() + "ZeWatch2/" + result + ".png");
							MainActivity.toNextFragment(new ShareActivity(), R.id.content_framelayout, b);
						}
					}

				}.execute();
				break;
			// Before steps one week back (dayPostion up, dataPostion down) and After does the
			// reverse; getDate then checks the bounds and redraws.
			case R.id.Before_btn:
				dayPostion++;
				dataPostion--;
				getDate(dayPostion);
				break;
			case R.id.After_btn:
				dayPostion--;
				dataPostion++;
				getDate(dayPostion);
				break;
			}
		}
	}

	/**
	 * Converts each record of one week to an int for type, truncating distance and calories, then
	 * sums them for the total and a percent of the target before drawing. A type other than the
	 * three leaves the list empty.
	 */
	private void getData(ArrayList<MovementDetails> list, String type) {
		ArrayList<Integer> steplist = new ArrayList<Integer>();
		int i;
		for (i = 0; i < list.size(); i++) {
			if (type.equals("steps")) {
				steplist.add(Integer.parseInt(list.get(i).getSteps()));
			} else if (type.equals("distance")) {
				steplist.add((int) (Double.parseDouble(list.get(i).getDist())));
			} else if (type.equals("calories")) {
				steplist.add((int) (Double.parseDouble(list.get(i).getCal())));
			}
		}
		data = steplist;
		int step = 0;
		for (i = 0; i < steplist.size(); i++) {
			step = step + steplist.get(i);
		}
		stepNum_text.setText(step + "");
		// the user's target, scaled like the values: metres for distance, calories for kcal
		int target = Integer.parseInt(Target.Instance().getStep_target());
		if (type.equals("distance")) {
			target = Integer.parseInt(Target.Instance().getDistance_target()) * 1000;
		} else if (type.equals("calories")) {
			target = Integer.parseInt(Target.Instance().getCalories_target()) * 1000;
		}
		// The percent is truncated: 4200 m over a distance target of "5" gives 4200 / 5000 = 84%.
		// A zero target makes the double division infinite or NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0.
		goal_text.setText((int) (step * 1.0 / target * 100) + "%");
		initData(steplist, type);
	}

	private void initData(ArrayList<Integer> list, String type) {
		data = list;
		dataColor = RecordUtils.getDataColor(data);
		viewRl.removeAllViews();
		// The chart view is created once, sized from the container dimensions captured in init,
		// and reused; its TYPE code 0, 1 or 2 follows type.
		if (sv == null) {
			/**
			 * 步骤1： 创建StatisticalView对象
			 **/
			sv = new StatisticalView(getActivity(), view_width, view_height);
			sv.setOnTouchListener(new mOnTouchListener());
			if (type.equals("steps")) {
				sv.setTYPE(0);
			} else if (type.equals("distance")) {
				sv.setTYPE(1);
			} else if (type.equals("calories")) {
				sv.setTYPE(2);
			}
		}
		int space = WindowUtils.dip2px(getActivity(), 20);
		// Bars and gaps share the container width: at 1000 px, 7 values and a 20 dp gap of 40 px,
		// each bar is (1000 - 280) / 7 = 102 px. data must not be empty, as this divides by its
		// size.
		int width = (view_width - data.size() * space) / data.size();
		/**
		 * 步骤2：初始化图表信息
		 **/
		sv.initView(data, null, width, (int) (view_height * 0.8));
		sv.setOneColor(false);
		sv.setRect_color(dataColor);
		sv.setSpace(space);
		sv.setDATE_TYEP(1);
		sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));
		/**
		 * 步骤3：将创建的图表添加到容器中
		 **/
		viewRl.addView(sv);
		/**
		 * 步骤4：通知系统重绘图表(非ＵＩ线程中使用此方法)
		 **/
		sv.postInvalidate();
	}

	/**
	 * Returns true for every event, so the chart consumes the whole gesture.
	 */
	private class mOnTouchListener implements View.OnTouchListener {
		@Override
		@SuppressLint("NewApi") 
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouch = true;
				y = event.getY();
				x = event.getX();
				isReplace=true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (isTouch) {
					// Horizontal is tested first, so a move past 30 px sideways counts as a scrub
					// even if it also moved more than 10 px vertically.
					if (Math.abs(x - event.getX()) > 30) {
						TOUCH_TYPE = 1;
						isTouch = false;
					} else if (Math.abs(y - event.getY()) > 10) {
						TOUCH_TYPE = 2;
						isTouch = false;
					}
				}
				//触摸到视图上
				if (TOUCH_TYPE == 1) {
					// Maps the finger to a bar. With start site 30, bar 102 and gap 40, x = 200
					// gives relX 170 and slot 170 / 142 = 1; 170 lies between 142 and 244, so bar
					// 1 is shown. relX 130 falls in slot 0's gap and clears the text.
					float relX = event.getX() - sv.getStartSite();
					int i = (int) (relX / (sv.getRect_width() + sv.getSpace()));
					if ((relX > (sv.getRect_width() + sv.getSpace()) * i)
							&& (relX < (i + 1) * (sv.getRect_width() + sv.getSpace()) - sv.getSpace())) {
						// Past the last bar, text keeps its previous value.
						if (i < data.size()) {
							if(type.equals("steps")){
								text =String.valueOf(data.get(i));
							}else if(type.equals("distance")){
								// Distance and calories are divided by 1000 for display, and
								// calories are then truncated to a whole number.
								text =MathUtils.keepDecimal(data.get(i) * 1.0 / 1000, 2)+"";
							}else if(type.equals("calories")){
								text =(int)MathUtils.keepDecimal(data.get(i) * 1.0 / 1000, 2)+"";
							}
						}
					} else {
						text = "";
					}
					sv.setX(event.getX());
					sv.setText(text);
					sv.postInvalidate();
				} else if (TOUCH_TYPE == 2) {
					// An upward swipe of more than 100 px opens the month view with the same type,
					// and a downward one goes back; isReplace limits this to once per gesture.
					if (y - event.getY() > 100) {
						if(isReplace){
							Bundle steps = new Bundle();
							steps.putString("type", type);
							MainActivity.toNextFragment(new RecordMonthActivity(), R.id.content_framelayout, steps);
							isReplace=false;
						}
					} else if (y - event.getY() < -100) {
						if(isReplace){
							MainActivity.popBackStack();
							isReplace=false;
						}
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Release resets the classification for the next gesture.
				isTouch = true;
				TOUCH_TYPE = -1;
			}
			return true;
		}
	}

	private void getDate(int postion) {
		Log.e("", "week==============" + postion);
		// Paging forward past the current week shows a toast and resets both counters without
		// redrawing.
		if (postion < 0) {
			ToastUtils.showTextToast(getActivity(),getResources().getString(R.string.no_more_data));
			dayPostion = 0;
			dataPostion = 6;
		} else {
			setDate(postion);
		}
	}

	/**
	 * Moves calendar to postion weeks before now and labels that range, then either draws from the
	 * cached recordList or fetches again.
	 */
	private void setDate(int postion) {
		DateFormat d = new SimpleDateFormat("dd MMM");
		Calendar cc = Calendar.getInstance();
		WeekUtile.isMondayFirst = true;
		calendar.setTime(cc.getTime());
		calendar.add(Calendar.WEEK_OF_YEAR, -postion);
		String starttime = d.format(WeekUtile.getFirstDayOfWeek(calendar.getTime()));
		String endtime = d.format(WeekUtile.getLastDayOfWeek(calendar.getTime()));
		mouth.setText(starttime + "-" + endtime);
		// Below 0 means the week is older than the cached window: load seven weeks ending at it
		// and select index 6.
		if (dataPostion < 0) {
			dataPostion = 6;
			upDownDataType = 1;
			upDownData(calendar, "1", 1);
		} else if (recordList == null) {
			// nothing loaded yet, e.g. the request failed
		} else if (dataPostion > recordList.size() - 1) {
			dataPostion = 0;
			upDownDataType = 2;
			upDownData(calendar, "1", 2);
		} else {
			Log.e("", "dataPostion===" + dataPostion);
			getData(recordList.get(dataPostion).getmList(), type);
		}
	}

	/**
	 * type here is the query type sent to the server ("1" from every caller) and shadows the
	 * field.
	 */
	private void upDownData(Calendar calendar, String type, int rangeType) {
		showDialog();

		String endtime, starttime;
		DateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = (Calendar) calendar.clone();
		// rangeType 1 spans from the first day of the week six weeks earlier through the last day
		// of the given week; otherwise it spans from the given week's first day to the last day
		// six weeks later. Either way the window covers seven weeks.
		if (rangeType == 1) {
			endtime = d.format(WeekUtile.getLastDayOfWeek(c.getTime())) + " 23:59:59";
			c.add(Calendar.WEEK_OF_YEAR, -6);
			starttime = d.format(WeekUtile.getFirstDayOfWeek(c.getTime())) + " 00:00:00";
		} else {
			starttime = d.format(WeekUtile.getFirstDayOfWeek(c.getTime())) + " 00:00:00";
			c.add(Calendar.WEEK_OF_YEAR, 6);
			endtime = d.format(WeekUtile.getLastDayOfWeek(c.getTime())) + " 23:59:59";
		}
		getSport = new ExchangeBean();
		String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId = L30BandApplication.getInstance().user.getUserId();
		String watchType = "L31";
		String startTime = starttime;
		String endTime = endtime;
		String queryType = type;
		String postContent = "watchId=" + watchID + "&userId=" + userId + "&watchType=" + watchType + "&startTime=" + startTime + "&endTime=" + endTime
				+ "&queryType=" + queryType;
		String url = "https://api.example/sport/api/get_sport_total?";
		getSport.setUrl(url);
		System.out.println(postContent);
		getSport.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		// start receives this fragment, whose onParseDataRun and onAfterUIRun handle the reply.
		exchangeBase.start(this, getSport);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("-------------------------" + result.getCallBackContent());
		// A null reply is left unparsed; onAfterUIRun checks the same condition before reading the
		// parse result.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.upDownData(result);
		}
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result.getCallBackContent() == null) {
			dismissDialog();
		} else {
			// The parse result is an array holding a string map at index 0 and the record list at
			// index 1; a "result" of "0" means success, otherwise the map's "message" is shown.
			Object[] data = (Object[]) result.getParseBeanClass();
			HashMap<String, String> map = (HashMap<String, String>) data[0];
			if (map.get("result").equals("0")) {
				ArrayList<MovementDetails> mlist = (ArrayList<MovementDetails>) data[1];
				// Weeks are rebuilt around calendar using the upDownDataType of this request, and
				// dataPostion, already set to 6 or 0 by the caller, selects the week drawn.
				recordList = RecordUtils.getWeekData(calendar, mlist, upDownDataType);
				getData(recordList.get(dataPostion).getmList(), type);
			} else {
				ToastUtils.showTextToast(getActivity(), map.get("message"));
			}
			// The progress dialog is dismissed on both success and error replies.
			dismissDialog();
		}
	}

}
