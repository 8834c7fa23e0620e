/*
 * Shows one day of steps, distance or calories as a 24-bar chart, with the day's total and its
 * percentage of the user's target; the "type" and "time" arguments choose the measure and the
 * starting day. onCreateView builds the view once, sets the date header and sends a network
 * request. onAfterUIRun converts the response with RecordUtils.get24HourData, appends it to
 * dataList and calls getData, which picks the shown day, updates the totals and passes 24 values
 * to initData to draw a StatisticalView. The Before and After buttons move the shared calendar
 * through getDate, which redraws from dataList and fetches earlier days when the paging counters
 * cross a boundary. On the chart, a horizontal drag shows one bar's value, and a vertical swipe
 * opens the week page or pops back.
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
import com.elvomex.l31band.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 运动记录页面
 */
public class RecordActivity extends BaseFragment  {

	/**
	 * Takes "steps", "distance", "calories" or "sleep" from the arguments. It picks the unit
	 * label, the parsed field, the target and the chart TYPE; any value other than the first three
	 * leaves every chart slot at 0.
	 */
	private String type;
	private View view;
	/**
	 * Gets every day entry from each successful response and is never cleared, so when a date is
	 * appended twice, getData uses the earlier entry.
	 */
	private ArrayList<RecordUtils> dataList;
	/**
	 * Holds the 24 values last drawn; the touch listener reads them for the value label.
	 */
	private  ArrayList<Integer> data;
	private  ArrayList<Integer> dataColor;
	private  ArrayList<RecordUtils> recordList;
	private RelativeLayout viewRl;
	private Button record_switch_btn,After_btn,Before_btn;
	private RelativeLayout day_rl,week_rl;
	private TextView day,mouth,title_syn,goal_text,stepNum_text;
	/**
	 * Passed to RecordUtils.get24HourData when the next response arrives: onCreateView sets it to
	 * 3, and getDate sets it to 2 when paging back.
	 */
	private int upDownDataType = 1;
	private Calendar calendar;
	/**
	 * dateFormat replaces format on every call. format2 gives the yyyyMMdd key that getData
	 * compares with RecordUtils dates and with today.
	 */
	private DateFormat format,format2;
	/**
	 * Paging counters that getDate reads to decide when to fetch earlier days.
	 */
	private int dataPostion=6,upDownIndex;
	private boolean isReplace=false;
	private FragmentTransaction ft;
	private FragmentManager fm;
	private StatisticalView sv ;
	/**
	 * Filled once by the layout listener in init; initData sizes the bars from them.
	 */
	private int view_width,view_height;
	/**
	 * Today as a yyyyMMdd number, so dates compare numerically: 20150110 > 20150109, and month and
	 * year changes order correctly because the digits run from most to least significant.
	 */
	private int nowTime;
	String language;
	private String today;
	private ExchangeBean getSport;
	private int dayPostion;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in the field, so a second onCreateView, for example after
		// returning from the back stack, reuses it and keeps the loaded data.
		if (view == null) {
			Bundle b = getArguments();
			type = b.getString("type");
			dataList = new ArrayList<RecordUtils>();
			// Cloned so that moving through days does not change the Calendar object held in the
			// arguments bundle.
			calendar = (Calendar) ((Calendar) b.getSerializable("time")).clone();
			view = inflater.inflate(R.layout.record_layout, null);
			day_rl=(RelativeLayout)view.findViewById(R.id.day_rl);
			week_rl=(RelativeLayout)view.findViewById(R.id.week_rl);
			day_rl.setVisibility(View.VISIBLE);
			week_rl.setVisibility(View.GONE);
			/*
			 * Unit label
			 */
			steps_text = (TextView) view.findViewById(R.id.steps_text);
			// For "sleep" nothing is set, and the label keeps its layout text.
			if (type.equals("steps")) {
				steps_text.setText(getResources().getString(R.string.STEPS));
			} else if (type.equals("distance")) {
				if (L30BandApplication.getInstance().user.getHeight_unit()
						.equals("1")) {
					steps_text.setText("mi");
				} else {
					steps_text.setText(getResources().getString(R.string.km));
				}

			} else if (type.equals("calories")) {
				steps_text.setText(getResourcesString(R.string.kcal));
			} else if (type.equals("sleep")) {

			}

			Locale locale = getResources().getConfiguration().locale;
			language = locale.getLanguage();
			Log.e("", "language======="+language);
			// The pattern is chosen by language; dateFormat later replaces it, and its "en" branch
			// relies on the day number sitting between the first and last spaces.
			if (language.endsWith("zh")) {
				format = new SimpleDateFormat("MMM dd EE yyyy");
			} else if (language.endsWith("en")) {
				format = new SimpleDateFormat("EE,MMM dd yyyy");
			} else {
				format = new SimpleDateFormat("EE,dd MMM yyyy");
			}
			format2 = new SimpleDateFormat("yyyyMMdd");
			Calendar today = Calendar.getInstance();
			// The local Calendar named today hides the today field; the field is set from it a few
			// lines below.
			nowTime = Integer.parseInt(format2.format(today.getTime()));
			// An empty listener still makes the root clickable, so taps on blank areas are
			// consumed here and are not passed to views beneath it in the same container.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				} 
			});

			init(view);
			String time = format.format(calendar.getTime());
			Calendar c = Calendar.getInstance();
			String ntime=format.format(c.getTime());
			// Must be set before dateFormat runs, because dateFormat compares its argument with
			// this field to decide whether to add the weekday.
			this.today = format2.format(c.getTime());
			// Compares whole formatted strings, so the label reads Today only when the day, month
			// and year all match the current date.
			if(ntime.equals(time)){
				day.setText(getResources().getString(R.string.Today));
			}else{
				DateFormat dd = new SimpleDateFormat("EEEE");
				day.setText(dd.format(calendar.getTime()).toUpperCase());
				
			}
			dateFormat(format2.format(calendar.getTime()));
			// Paging starts at index 0 with dataPostion 6, so going back 7 days triggers the first
			// extra fetch.
			upDownIndex=0;
			upDownDataType=3;
			String date = format2.format(calendar.getTime());
			// For a past day the request covers seven days before that day through the end of
			// today, so the days between are loaded too; for today it covers today and the seven
			// days before it.
			if (!date.equals(this.today)) {
				DateFormat d = new SimpleDateFormat("yyyy-MM-dd");
				String endtime = d.format(today.getTime()) + " 23:59:59";
				Calendar cc = (Calendar) calendar.clone();
				cc.set(Calendar.DAY_OF_YEAR,
						cc.get(Calendar.DAY_OF_YEAR) - 7);
				String starttime = d.format(cc.getTime()) + " 00:00:00";
				upDownData(starttime, endtime, "2");

			} else {
				upDownData(calendar,"2");
				
			}


		} else {
			// A View can have only one parent, so the cached view is removed from its old
			// container before it is returned again.
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);
			}
		}
		return view;
	}
	
	/**
	 * Formats the date header for the current language.
	 */
	private void dateFormat(String day){

		// The current format gives the day number as the text between the first and last spaces,
		// for example "05" from "Mon,Jan 05 2015" or from "Jan 05 2015".
		String date = format.format(calendar.getTime());
		if(language.endsWith("en")){
			String dayNumber = date.substring(date.indexOf(" ") + 1,
					date.lastIndexOf(" "));
			if(day.equals(today)){
				// Picks the English ordinal: 21 ends in 1 but not 11, so it gets "st"; 11, 12 and
				// 13 fall through to "th".
				if (dayNumber.endsWith("1") && !dayNumber.endsWith("11")) {
					format = new SimpleDateFormat("EEEE MMM dd'st' yyyy");
				} else if (dayNumber.endsWith("2") && !dayNumber.endsWith("12")) {
					format = new SimpleDateFormat("EEEE MMM dd'nd' yyyy");
				} else if (dayNumber.endsWith("3") && !dayNumber.endsWith("13")) {
					format = new SimpleDateFormat("EEEE MMM dd'rd' yyyy");
				} else {
					format = new SimpleDateFormat("EEEE MMM dd'th' yyyy");
				}
			}else{
				if (dayNumber.endsWith("1") && !dayNumber.endsWith("11")) {
					format = new SimpleDateFormat("MMM dd'st' yyyy");
				} else if (dayNumber.endsWith("2") && !dayNumber.endsWith("12")) {
					format = new SimpleDateFormat("MMM dd'nd' yyyy");
				} else if (dayNumber.endsWith("3") && !dayNumber.endsWith("13")) {
					format = new SimpleDateFormat("MMM dd'rd' yyyy");
				} else {
					format = new SimpleDateFormat("MMM dd'th' yyyy");
				}
			}

			mouth.setText(format.format(calendar.getTime()));
			// Reset after every "en" call so that the next call still finds the day number between
			// the first and last spaces.
			format = new SimpleDateFormat("MMM dd yyyy");
		}else if(language.equals("zh")){
			if(day.equals(today)){
				format = new SimpleDateFormat("yyyy MMM,dd EEEE");
			}else{
				format = new SimpleDateFormat("yyyy MMM,dd");
			}
			mouth.setText(format.format(calendar.getTime()));
		}else{
			if(day.equals(today)){
				format = new SimpleDateFormat("EEEE dd MMM yyyy");
			}else{
				format = new SimpleDateFormat("dd MMM yyyy");
			}
			mouth.setText(format.format(calendar.getTime()));
		}

	}
	
	private void init(View v) {
		goal_text=(TextView)v.findViewById(R.id.goal_text);
		stepNum_text=(TextView)v.findViewById(R.id.stepNum_text);
		record_switch_btn=(Button)v.findViewById(R.id.record_switch_btn);
		record_switch_btn.setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		v.findViewById(R.id.rl_reload).setOnClickListener(new mOnClickListener());;
		v.findViewById(R.id.rl_reload).setVisibility(View.GONE);
		title_syn = (TextView) v.findViewById(R.id.title_syn);
		title_syn.setBackgroundResource(R.drawable.ico_share);
		day=(TextView)v.findViewById(R.id.day);
		mouth=(TextView)v.findViewById(R.id.mouth);
		day.setOnClickListener(new mOnClickListener());
		mouth.setOnClickListener(new mOnClickListener());
		Before_btn=(Button)v.findViewById(R.id.Before_btn);
		After_btn=(Button)v.findViewById(R.id.After_btn);
		Before_btn.setOnClickListener(new mOnClickListener());
		After_btn.setOnClickListener(new mOnClickListener());
		viewRl = (RelativeLayout) v.findViewById(R.id.viewRl);
		ViewTreeObserver vto = viewRl.getViewTreeObserver();
		// Layout runs after onCreateView returns, so the chart area's size is only known here. The
		// guard and the removal make sure it is recorded only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// measure the chart area once
				if (view_width == 0) {
					viewRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					view_width = viewRl.getWidth();
					view_height=viewRl.getHeight();
				}
			}
		});


	}

	/**
	 * A separate instance is attached to each view, but all of them share this switch on the view
	 * id.
	 */
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.rl_reload:
				// The dialog is shown first. onPostExecute opens the share page only if the dialog
				// is still showing when the screenshot finishes.
				showDialog();
				// take a screenshot and open the share page with it
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						// The timestamp names the PNG and is returned, so onPostExecute can
						// rebuild the same path.
						Calendar c = Calendar.getInstance();
						DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
						String time=d.format(c.getTime());
						ScreenShot2.shoot(getActivity(), new File(FileUtils.getSDPATH()+
								"ZeWatch2/"+time+".png"));
						return time;
					}

					@Override
					protected void onPostExecute(String result) {
						if (isDialogShow()) {
							dismissDialog();
							Bundle b = new Bundle();
							b.putString("path", FileUtils.getSDPATH()+
									"ZeWatch2/"+result+".png");
							MainActivity.toNextFragment(new ShareActivity(), R.id.content_framelayout,b);
						}
					};
				}.execute();

				break;
			case R.id.Before_btn:
				// The counters move before getDate, and getDate undoes the change if the new day
				// would be after today.
				dayPostion--;
				dataPostion--;
				getDate(-1);
				break;
			case R.id.After_btn:
				dayPostion++;
				dataPostion++;
				getDate(1);
				break;
			default:
				break;
			}

		}

	}
	
	/**
	 * Collects the hourly values of the selected day and shows the totals.
	 * @param rlist
	 * @param type
	 */
	private void getData(ArrayList<RecordUtils> rlist,String type){

		// Starts with 24 zero slots, so a day with no entries draws empty bars and totals 0.
		ArrayList<Integer>  steplist=new ArrayList<Integer>();
		for(int i=0;i<24;i++){
			steplist.add(0);
		}
		
		
		String day=format2.format(calendar.getTime());
		ArrayList<MovementDetails> list =new ArrayList<MovementDetails>() ;
		// Only the first entry whose yyyyMMdd date matches the shown day is used; if none matches,
		// the list stays empty.
		for(int i=0;i<rlist.size();i++){
			if(rlist.get(i).getDate().equals(day)){
				list=rlist.get(i).getmList();
				break;
			}
		}
		int data=0;
		// Entry i fills slot i. Distance and calories are parsed as decimals and cut to int, so a
		// value of 812.7 counts as 812.
		for(int i=0;i<list.size();i++){
			double steps = 0;
			if (type.equals("steps")) {
				steps = Integer.parseInt(list.get(i).getSteps());
			} else if (type.equals("distance")) {
				steps = Double.parseDouble(list.get(i).getDist());
			} else if (type.equals("calories")) {
				steps = Double.parseDouble(list.get(i).getCal());
			}
			steplist.set(i, (int)(data + steps));
			data=0;
		}
		this.data=steplist;
		/*
		 * Total of the day
		 */
		 int step=0;
		 for(int i=0;i<steplist.size();i++){
			 step=step+steplist.get(i);
		 }
		 // Distance is shown either as the raw value divided by 1000 with two decimals, for unit
		 // "0", or converted by MathUtils.mToMi. Calories are divided by 1000 and cut to a whole
		 // number.
		 if(this.type.equals("steps")){
			 stepNum_text.setText(""+step);
		 }else if(this.type.equals("distance")){
			 if(L30BandApplication.getInstance().user.getHeight_unit().equals("0")){
				 stepNum_text.setText(""+MathUtils.keepDecimal(step*1.0/1000, 2));
			 }else{
				 stepNum_text.setText(""+MathUtils.mToMi(step));
			 }
		 }else if(this.type.equals("calories")){
			 stepNum_text.setText(""+(int)MathUtils.keepDecimal(step*1.0/1000, 2));
		 }
		 /*
		  * Percentage of the target
		  */
		 int target = 0;
			if(this.type.equals("steps")){
				target = Integer.parseInt(Target.Instance().getStep_target());
			} else if(this.type.equals("distance")){
				// Distance and calorie targets are multiplied by 1000 to match the raw scale of
				// the slot values: a target of 5 becomes 5000.
				target = Integer.parseInt(Target.Instance().getDistance_target()) * 1000;
			} else if(this.type.equals("calories")){
				target = Integer.parseInt(Target.Instance().getCalories_target()) * 1000;
			} 
			// Double division, for example a total of 7500 steps against a target of 10000 gives
			// "75.0 %" after keepDecimal.
			goal_text.setText(MathUtils.keepDecimal(step*1.0/target*100, 2)
						+ " %");
		 initData(steplist);
		
		
	}
	
	/**
	 * Draws the bar chart.
	 * @param data
	 */
	 private void initData(ArrayList<Integer>  data){
		 
		 Log.e("", "data==="+data.size());
		 // Bar colours come from the values, one list per draw.
		 dataColor=RecordUtils.getDataColor(data);
		 viewRl.removeAllViews();
	     // The chart view is created once and keeps the TYPE set here; later calls only feed it
	     // new data.
	     if(sv==null){
	    	 sv= new StatisticalView(getActivity(),view_width,view_height);
	    	 sv.setOnTouchListener(new mOnTouchListener());
	    	 if(type.equals("steps")){
	    		 sv.setTYPE(0);
	    	 }else if(type.equals("distance")){
	    		 sv.setTYPE(1);
	    	 }else if(type.equals("calories")){
	    		 sv.setTYPE(2);
	    	 }   
	     }
	   
	    
			 int space=WindowUtils.dip2px(getActivity(), 5);
			 // Each bar's width leaves room for n+4 gaps: with view_width 1080, a 15 px space and
			 // 24 bars, (1080 − 28×15) / 24 = 27.5, which becomes 27.
			 int width=(view_width-(data.size()+4)*space)/(data.size());
			 // Bars may use up to 80% of the area's height.
			 sv.initView(data,null,width,(int)(view_height*0.8));
			 sv.setOneColor(false);
			 sv.setRect_color(dataColor);
			 sv.setSpace(space);
			 sv.setDATE_TYEP(0);
			 sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));
			 viewRl.addView(sv);
			 sv.postInvalidate();
		 
		 
	 }
	 
	 @Override
		public void onParseDataRun(ExchangeBean result) {
			super.onParseDataRun(result);
			System.out.println("-------------------------"+result.getCallBackContent());
			
			// The response is parsed only when content came back; onAfterUIRun handles the null
			// case by just closing the dialog.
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
				// Expects an array from the parse step, with a result/message map at index 0 and a
				// MovementDetails list at index 1.
				Object[] data = (Object[]) result.getParseBeanClass();
				HashMap<String, String> map = (HashMap<String, String>) data[0];
				// A "result" of "0" means success; any other value shows the server's "message" as
				// a toast.
				if (map.get("result").equals("0")) {
					ArrayList<MovementDetails> mlist=(ArrayList<MovementDetails>) data[1];
					// New days are appended, not merged, and the chart is then rebuilt for the
					// calendar's current day.
					recordList=RecordUtils.get24HourData(calendar, mlist,upDownDataType);
					for(int i=0;i<recordList.size();i++){
						dataList.add(recordList.get(i));
					}
					getData(dataList,type);
				} else {
					ToastUtils.showTextToast(getActivity(), map.get("message"));
				}
				dismissDialog();

			}

		}
	
	
	/**
	 * Requests the seven days up to the given day.
	 * @param c
	 * @param type
	 */
	private void upDownData(Calendar c,String type){
			 // Each request gets a fresh ExchangeBean and shows the progress dialog, which
			 // onAfterUIRun dismisses.
			 getSport=new ExchangeBean();
			 showDialog();
			// A clone keeps the caller's calendar unchanged. Calendar is lenient, so day 4 minus 7
			// becomes December 28 of the previous year, giving start 00:00:00 eight days before
			// the end date's 23:59:59.
			Calendar calendar=(Calendar) c.clone();
			DateFormat d = new SimpleDateFormat("yyyy-MM-dd");
			String endtime = d.format(calendar.getTime()) + " 23:59:59";
			calendar.set(Calendar.DAY_OF_YEAR,
					calendar.get(Calendar.DAY_OF_YEAR) - 7);
			String  startime = d.format(calendar.getTime()) + " 00:00:00";
			System.out.println("startime=="+startime+"  endtime=="+endtime);
			Log.e("", "------------------\u4e0b\u8f7d\u8fd0\u52a8\u6570\u636e\u6570\u636e-------------------");
			
			String watchID=L30BandApplication.getInstance().deviceMsg.getDeviceId();
			String userId=L30BandApplication.getInstance().user.getUserId();
			String watchType="L31";
			String startTime=startime;
			String endTime=endtime;
			String queryType=type;
			// The body is joined as key=value pairs separated by &, and the times go in as
			// formatted, with the space included.
			String postContent="watchId=" + watchID + "&userId=" + userId
					+ "&watchType=" + watchType 
					+ "&startTime=" + startTime
					+ "&endTime=" + endTime 
					+ "&queryType=" + queryType;
			String url = "https://api.example/sport/api/get_sport_total?";
			getSport.setUrl(url);
			getSport.setPostContent(postContent);
			exchangeBase.setRequestType("3");
			// Passes this fragment, whose onParseDataRun and onAfterUIRun overrides handle the
			// response.
			exchangeBase.start(this, getSport);
		}
	/**
	 * Requests the data between the given start and end times.
	 * @param startime
	 * @param endtime
	 * @param type
	 */
	private void upDownData(String startime,String endtime,String type){
		 // Same request as the Calendar version, but the caller supplies both ends of the range as
		 // "yyyy-MM-dd HH:mm:ss" strings.
		 getSport=new ExchangeBean();
		 showDialog();
		Log.e("", "------------------\u4e0b\u8f7d\u8fd0\u52a8\u6570\u636e\u6570\u636e-------------------");
		
		String watchID=L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId=L30BandApplication.getInstance().user.getUserId();
		String watchType="L31";
		String queryType=type;
		String postContent="watchId=" + watchID + "&userId=" + userId
				+ "&watchType=" + watchType 
				+ "&startTime=" + startime
				+ "&endTime=" + endtime 
				+ "&queryType=" + queryType;
		String url = "https://api.example/sport/api/get_sport_total?";
		getSport.setUrl(url);
		getSport.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, getSport);
	}
	/**
	 * Requests the seven days from the given day on.
	 * @param c
	 * @param type
	 */
	private void upCutDownData(Calendar c,String type){
		 getSport=new ExchangeBean();
		 showDialog();
		// The range runs forward: from 2015-01-10 00:00:00 it ends at 2015-01-17 23:59:59.
		Calendar calendar=(Calendar) c.clone();
		DateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		String startime = d.format(calendar.getTime()) + " 00:00:00";
		calendar.set(Calendar.DAY_OF_YEAR,
				calendar.get(Calendar.DAY_OF_YEAR) + 7);
		String endtime = d.format(calendar.getTime()) + " 23:59:59";
		System.out.println("startime=="+startime+"  endtime=="+endtime);
		Log.e("", "------------------\u4e0b\u8f7d\u8fd0\u52a8\u6570\u636e\u6570\u636e-------------------");
		
		String watchID=L30BandApplication.getInstance().deviceMsg.getDeviceId();
		String userId=L30BandApplication.getInstance().user.getUserId();
		String watchType="L31";
		String startTime=startime;
		String endTime=endtime;
		String queryType=type;
		String postContent="watchId=" + watchID + "&userId=" + userId
				+ "&watchType=" + watchType 
				+ "&startTime=" + startTime
				+ "&endTime=" + endTime 
				+ "&queryType=" + queryType;
		String url = "https://api.example/sport/api/get_sport_total?";
		getSport.setUrl(url);
		getSport.setPostContent(postContent);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, getSport);
	}

	/**
	 * Horizontal drag shows the value of the touched bar, vertical swipe switches pages.
	 */
	private class mOnTouchListener implements View.OnTouchListener {
		
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Each new touch re-arms classification and allows one page switch per gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouch = true;
				y = event.getY();
				x = event.getX();
				isReplace=true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (isTouch) {
					// The gesture is classified once: more than 30 px sideways means value
					// display, otherwise more than 10 px vertically means page switching.
					if (Math.abs(x - event.getX()) > 30) {
						TOUCH_TYPE = 1;
						isTouch = false;
					} else if (Math.abs(y - event.getY()) > 10) {
						TOUCH_TYPE = 2;
						isTouch = false;
					}
				}
				if (TOUCH_TYPE == 1) {
					// The bar index is the offset from the chart start divided by the bar-plus-gap
					// pitch. With pitch 27 + 15 = 42 and relX = 100, i = 2, and the touch counts as
					// on that bar because 84 < 100 < 111. A touch that lands in a gap clears the
					// text.
					float relX=event.getX()- sv.getStartSite();
					int i = (int) (relX/ (sv.getRect_width() + sv
							.getSpace()));
					if (relX>i*(sv.getRect_width() + sv
						.getSpace()) && relX<(i+1)*(sv.getRect_width() + sv
								.getSpace())-sv.getSpace()) {
						// An index past the last bar leaves the text from the previous move.
						if (i < data.size()) {
							if(type.equals("steps")){
								text=""+data.get(i);
							}else if(type.equals("distance")){
								Log.e("", "data.get(i) * 1.0 / 1000.0, 3=="+data.get(i) * 1.0 / 1000.0);
								text=MathUtils.keepDecimal(((int)data.get(i) * 1.0 / 1000.0),2)+"";
							}else if(type.equals("calories")){
								text=(int)MathUtils.keepDecimal((int)data.get(i) * 1.0 / 1000.0,2)+"";
							}
							
						}
					}else {
						text = "";
					}
					sv.setX(event.getX());
					sv.setText(text);
					sv.postInvalidate();
					
				} else if (TOUCH_TYPE == 2) {
					// Finger moved up more than 100 px: open the week page for the same type. Down
					// more than 100 px: pop back. isReplace limits this to once per gesture.
					if ((y - event.getY()) > 100) {
						if (isReplace) {
							Bundle b=new Bundle();
							b.putString("type", type);
							MainActivity.toNextFragment(new RecordWeekActivity(), R.id.content_framelayout,b);
							isReplace=false;
						}
					} else if ((y - event.getY()) < -100 && isReplace) {
						MainActivity.popBackStack();
						isReplace=false;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Reset on release so the next drag is classified again.
				isTouch = true;
				TOUCH_TYPE = -1;
			}
			// Returning true consumes every event, so the chart gets the whole gesture.
			return true;
		}

	}

	private String text;
	private float x, y;
	private int TOUCH_TYPE;
	private boolean isTouch;
	private TextView steps_text;
	private void getDate(int postion){
		Calendar c = Calendar.getInstance();
		DateFormat d = new SimpleDateFormat("yyyyMMdd");

		// Shifts the shared calendar by ±1 day; lenient Calendar handles year boundaries.
		calendar.set(Calendar.DAY_OF_YEAR,
				calendar.get(Calendar.DAY_OF_YEAR) + postion);
		int time = Integer.parseInt(d.format(calendar.getTime()));
		String dateString = format2.format(calendar.getTime());
		// A day after today is refused. The calendar goes back to today's year and day of year, and
		// both position counters undo the increment made by the click handler.
		if (time > nowTime) {
			ToastUtils.showTextToast(getActivity(),
					getResources().getString(R.string.no_more_data));
			calendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
			calendar.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR));
			dayPostion--;
			dataPostion--;
		} else {
			// From dataPostion 6 and index 0, seven Before clicks give −1 < 0, so the index
			// becomes 1 and the position 12. Seven more reach 5 < 6, so the index becomes 2 and
			// the position 18, and so on. Each step fetches the seven days before the shown day.
			if (dataPostion < (upDownIndex * 6)) {
				upDownIndex++;
				dataPostion = (upDownIndex * 6) + 6;
				upDownDataType = 2;
				upDownData(calendar, "2");
			}
			// Redraws right away from the days already loaded; when a fetch was just started,
			// onAfterUIRun redraws again after appending.
			getData(dataList,type);

			DateFormat dd = new SimpleDateFormat("EEEE");
			// Shows Today or the upper-case weekday, and rebuilds the full date line through
			// dateFormat.
			if (time == nowTime) {
				day.setText(getResources().getString(R.string.Today));
				dateFormat(dateString);
			} else {
				day.setText(dd.format(calendar.getTime()).toUpperCase());
				dateFormat(dateString);
			}
		}
	}

}
