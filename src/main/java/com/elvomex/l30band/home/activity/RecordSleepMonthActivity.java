/*
 * Shows one month of daily sleep totals as a bar chart and lets the user page between months. On
 * first view creation it requests sleep totals for a range reaching six months back from today.
 * The parsed reply is grouped per month into recordlist, and the entry whose yyyyMM matches
 * calendar is drawn. The Before and After buttons move calendar by one month and shift a window
 * index; leaving that window starts a new request, otherwise the cached months are redrawn.
 * Dragging sideways across the chart shows the touched bar's duration, a long downward drag closes
 * the screen, and the share control saves a screenshot and opens a share screen.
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

public class RecordSleepMonthActivity extends BaseFragment {
    /**
     * Gesture class of the current touch: 0 before any gesture, 1 for a horizontal scrub, 2 for a
     * vertical swipe, and -1 after the finger lifts.
     */
    private int TOUCH_TYPE;
    /**
     * True from finger-down until a move is classified into TOUCH_TYPE; ACTION_UP sets it true
     * again.
     */
    private boolean isTouch;
    private Button record_switch_btn;
    private StatisticalView sv;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ArrayList<Integer> data;
    private String text;
    /**
     * x and y hold the finger-down position that later moves are measured against.
     */
    private float x;
    private float y;
    private RelativeLayout viewRl;
    /**
     * Size of the chart container, measured on first layout; the bar widths and chart height are
     * derived from it.
     */
    private int view_width;
    private int view_height;
    /**
     * Position of the displayed month in the fetched window. 6 is the month the request ended on
     * and 0 the month it started on; a value outside 0 to 6 needs a new request.
     */
    private int sleepDataIndex;
    private DateFormat format;
    private DateFormat format2;
    /**
     * Month being shown; getDate shifts it, and both initData variants and the request read it.
     */
    private Calendar calendar;
    private TextView mouth;
    private TextView day;
    private TextView title_syn;
    private Button Before_btn;
    private Button After_btn;
    private View view;
    /**
     * Lets a downward swipe pop the back stack only once per gesture; it is set again on each
     * finger-down.
     */
    private boolean isReplace = false;
    private ArrayList<Integer> colorList;
    /**
     * Per-month groups from the last successful request; getDate redraws from it without a new
     * request while the index stays in range.
     */
    private ArrayList<RecordUtils> recordlist;
    /**
     * Direction flag passed to RecordUtils.getMonthSleepData: 1 after a request ending at
     * calendar, 0 after one starting there.
     */
    private int upType;
    /**
     * Today's date as a yyyyMMdd number; because year and month lead the digits, any later month
     * compares larger.
     */
    private int nowTime;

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
        // The inflated view is cached across calls, so setup and the first request run only once;
        // later calls detach it from its old parent so it can be returned again.
        if (null == view) {
            view = inflater.inflate(R.layout.record_sleep_week_layout, null);
            calendar = Calendar.getInstance();
            format = new SimpleDateFormat("MMMM yyyy");
            format2 = new SimpleDateFormat("yyyyMMdd");
            nowTime = Integer.parseInt(format2.format(calendar.getTime()));
            Locale locale = getResources().getConfiguration().locale;
            String language =   locale.getLanguage();
            Log.e("", "language======="+language);
            // Chinese-language locales put the year first in the month title; all other locales
            // use month then year.
            if (language.endsWith("zh")){
                format = new SimpleDateFormat("yyyy MMMM");
            } else if(language.endsWith("en")){
                format = new SimpleDateFormat("MMMM yyyy");
            } else {
                format = new SimpleDateFormat("MMMM yyyy");
            }
            init(view);
            day.setText(getResources().getString(R.string.Month));
            mouth.setText(format.format(calendar.getTime()));
            // Start at the newest slot of the window and request with gettype 1, so the range ends
            // on today.
            sleepDataIndex = 6;
            upType = 1;
            upDownSleepData(calendar,"1",1);

        } else {
            ViewGroup viewgroup = ((ViewGroup) view.getParent());
            if (viewgroup != null) {
                viewgroup.removeView(view);
            }
        }
        return view;
    }

    private void init(View v) {
        record_switch_btn = (Button) v.findViewById(R.id.record_switch_btn);
        record_switch_btn.setOnClickListener(new mOnClickListener());
        record_switch_btn.setBackgroundResource(R.drawable.arrow_blue_up);
        v.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
        v.findViewById(R.id.rl_reload)
                .setOnClickListener(new mOnClickListener());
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

        // Width and height are zero until layout, so they are read in the first global layout
        // callback, which then unregisters itself.
        ViewTreeObserver vto = viewRl.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (view_width == 0) {
                    viewRl.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    view_width = viewRl.getWidth();
                    view_height = viewRl.getHeight();
                }
            }
        });
    }

    /**
     * Draws the given daily values for the month in calendar. The list must hold at least one
     * value, because the code divides by its size and shows its first entry. Bar width leaves room
     * for each gap plus four more: a 1080 px container, 31 days and a 15 px space give (1080 - 35
     * * 15) / 31 = 17 px.
     */
    private void initData(ArrayList<Integer> list) {
        data = list;
        colorList = RecordUtils.getDataColor(data);
        viewRl.removeAllViews();
        // The chart view is created once and then re-added after removeAllViews on every draw.
        if (sv == null) {
            sv = new StatisticalView(getActivity(), view_width, view_height);
            sv.setOnTouchListener(new mOnTouchListener());
        }
        int space = WindowUtils.dip2px(getActivity(), 5);
        int width = (view_width - (data.size() + 4) * space) / data.size();
        sv.initView(data, null, width, (int) (view_height * 0.8));
        sv.setDATE_TYEP(2);
        sv.setSpace(space);
        sv.setOneColor(false);
        sv.setRect_color(colorList);
        sv.setTYPE(4);
        sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));
        viewRl.addView(sv);
        // The caption starts with day one's minutes, e.g. 450 becomes "7 h 30" and 420 becomes "7
        // h".
        int time = data.get(0);
        int hour = time / 60;
        int min = time % 60;
        if (min == 0) {
            text = hour + " h ";
        } else {
            text = hour + " h " + min + " ";
        }
        Locale locale = getResources().getConfiguration().locale;
        String language =   locale.getLanguage();
        DateFormat d = null ;

        if (language.endsWith("zh")){
            d = new SimpleDateFormat("dd,MMM,EE");
        } else if(language.endsWith("en")){
            d = new SimpleDateFormat("EE,MMM,dd");
        } else {
            d = new SimpleDateFormat("dd,MM,EE");
        }

        ArrayList<String> monList = new ArrayList<String>();
        // One axis label per day of the shown month; getActualMaximum gives 28 to 31 depending on
        // the month and year.
        for (int i = 0; i < calendar.getActualMaximum(Calendar.DATE); i++) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            c.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            c.set(Calendar.DATE, i + 1);
            monList.add(d.format(c.getTime()));
        }
        sv.setMonthList(monList);
        sv.setText(text);
        sv.postInvalidate();
    }

    /**
     * Finds the group whose yyyyMM key matches calendar and draws it the same way as the
     * single-list variant. If no group matches, the chart is left as it was.
     */
    private void initData(ArrayList<RecordUtils> list, int position) {
        // nothing loaded yet, e.g. the request failed
        if (list == null) {
            return;
        }
        DateFormat d = new SimpleDateFormat("yyyyMM");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDate().equals(d.format(calendar.getTime()))) {
                data = list.get(i).getSleepList();
                colorList = RecordUtils.getDataColor(data);
                viewRl.removeAllViews();
                if (sv == null) {
                    sv = new StatisticalView(getActivity(), view_width,
                            view_height);
                    sv.setOnTouchListener(new mOnTouchListener());
                }
                int space = WindowUtils.dip2px(getActivity(), 5);
                int width = (view_width - (data.size() + 4) * space)
                        / data.size();
                sv.initView(data, null, width, (int) (view_height * 0.8));
                sv.setDATE_TYEP(2);
                sv.setSpace(space);
                sv.setOneColor(false);
                sv.setRect_color(colorList);
                sv.setTYPE(4);
                sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));
                viewRl.addView(sv);
                int time = data.get(0);
                int hour = time / 60;
                int min = time % 60;
                if (min == 0) {
                    text = hour + " h ";
                } else {
                    text = hour + " h " + min + " ";
                }
                String language =   getResources().getConfiguration().locale.getLanguage();
                DateFormat d1 = null ;

                if (language.endsWith("zh")){
                    d1 = new SimpleDateFormat("dd,MMM,EE");
                } else if(language.endsWith("en")){
                    d1 = new SimpleDateFormat("EE,MMM,dd");
                } else {
                    d1 = new SimpleDateFormat("dd,MM,EE");
                }
                ArrayList<String> monList = new ArrayList<String>();
                for (int j = 0; j < calendar.getActualMaximum(Calendar.DATE); j++) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    c.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                    c.set(Calendar.DATE, j + 1);
                    monList.add(d1.format(c.getTime()));
                }
                sv.setMonthList(monList);
                sv.setText(text);
                sv.postInvalidate();
                // Only the first matching month is drawn.
                break;
            }
        }

    }

    /**
     * Moves calendar by postion months, then either redraws from the cache or starts a new
     * request. Because calendar.add keeps the day of month, the yyyyMMdd comparison rejects a step
     * that lands after today and rolls it back.
     */
    private void getDate(int postion) {
        calendar.add(Calendar.MONTH, postion);
        int time = Integer.parseInt(format2.format(calendar.getTime()));
        if (time > nowTime) {
            calendar.add(Calendar.MONTH, -postion);
            ToastUtils.showTextToast(getActivity(),
                    getResources().getString(R.string.no_more_data));
            // The view stays on the newest month, so the index goes back to 6 after the caller's
            // increment.
            sleepDataIndex = 6;
        } else {
            mouth.setText(format.format(calendar.getTime()));
            // Example: from index 6, six Before presses reach 0; the seventh gives -1, so a new
            // range ending at this month is requested and the index becomes 6.
            if (sleepDataIndex < 0) {
                sleepDataIndex = 6;
                upType = 1;
                upDownSleepData(calendar,"1",1);
            } else if (sleepDataIndex > 6) {
                sleepDataIndex = 0;
                upType = 0;
                upDownSleepData(calendar,"1",2);
            } else {
                Log.e("", "sleepDataIndex===="+sleepDataIndex);
                initData(recordlist, 0);
            }
        }

    }

    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Before_btn:
                    // The index is moved before getDate so that getDate can tell whether the
                    // target month lies outside the fetched window.
                    sleepDataIndex--;
                    getDate(-1);
                    break;
                case R.id.After_btn:
                    sleepDataIndex++;
                    getDate(1);
                    break;

                case R.id.rl_reload:
                    showDialog();
                    // Saves a screenshot off the UI thread as a PNG named by timestamp, then opens
                    // the share screen with its path.
                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... params) {
                            Calendar c = Calendar.getInstance();
                            DateFormat d = new SimpleDateFormat(
                                    "yyyyMMddHHmmss");
                            String time = d.format(c.getTime());
                            ScreenShot2.shoot(getActivity(), new File(
                                    FileUtils.getSDPATH() + "ZeWatch2/" + time
                                            + ".png"));
                            return time;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // If the progress dialog was dismissed in the meantime, the share
                            // screen is not opened.
                            if (isDialogShow()) {
                                dismissDialog();
                                Bundle b = new Bundle();
                                b.putString("path", FileUtils.getSDPATH()
                                        + "ZeWatch2/" + result + ".png");
                                MainActivity.toNextFragment(new ShareActivity(),
                                        R.id.content_framelayout, b);
                            }
                        }
                    }.execute();

                    break;
                case R.id.rl_back:
                    MainActivity.popBackStack();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Classifies each gesture on its first large enough move: more than 30 px sideways makes it a
     * scrub, otherwise more than 10 px vertically makes it a swipe. The horizontal test wins when
     * both hold.
     */
    private class mOnTouchListener implements View.OnTouchListener {

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouch = true;
                y = event.getY();
                x = event.getX();
                isReplace = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isTouch) {
                    if (Math.abs(x - event.getX()) > 30) {
                        TOUCH_TYPE = 1;
                        isTouch = false;
                    } else if (Math.abs(y - event.getY()) > 10) {
                        TOUCH_TYPE = 2;
                        isTouch = false;
                    }
                }
                // Scrub maps the x position to a bar. With bar width 20, space 5 and relX 60, i =
                // 60 / 25 = 2 and bar 2 spans 50 to 70, so its value is shown. At relX 72 the
                // finger is in the gap, so "0 h" is shown.
                if (TOUCH_TYPE == 1) {
                    float relX = event.getX() - sv.getStartSite();
                    int i = (int) (relX / (sv.getRect_width() + sv.getSpace()));
                    if (relX > (sv.getRect_width() + sv.getSpace()) * i
                            && relX < (i + 1) * (sv.getRect_width() + sv.getSpace())
                            - sv.getSpace()) {
                        // An index past the last day leaves the previous text in place.
                        if (i < data.size()) {
                            int time = data.get(i);
                            int hour = time / 60;
                            int min = time % 60;
                            if (min == 0) {
                                text = hour + " h ";
                            } else {
                                text = hour + " h " + min + " ";
                            }
                        }
                    } else {
                        text = "0 h";
                    }
                    // Moves the chart's marker to the finger.
                    sv.setX(event.getX());
                    sv.setText(text);
                    sv.postInvalidate();

                } else if (TOUCH_TYPE == 2) {
                    if (y - event.getY() > 100) {
                    } else if (y - event.getY() < -100) {
                        if (isReplace) {
                            MainActivity.popBackStack();
                            isReplace = false;
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isTouch = true;
                TOUCH_TYPE = -1;
            }

            // Consuming every event keeps the chart receiving the whole gesture.
            return true;
        }

    }

    // Requests six months of sleep totals ending (gettype 1) or starting (otherwise) at the given date.
    private void upDownSleepData(Calendar c,String type,int gettype) {
        ExchangeBean register_bean = new ExchangeBean();
        String postContent="";
        String endtime="";
        String stattime="";
        // Works on a clone so that the displayed month in calendar is not moved.
        Calendar calendar = (Calendar) c.clone();
        TimeZone tz = TimeZone.getDefault();
        // The zone's raw offset, without daylight saving, is added to each epoch value before it
        // is sent.
        int offset = tz.getRawOffset();
        // With gettype 1 the end is 23:59:59 on the given day and the start is 00:00:00 on the
        // same day six months earlier. Otherwise the start is that day's midnight and the end
        // falls six months later. The lenient calendar carries the month across years, e.g. month
        // index 2 minus 6 becomes index 8 of the previous year.
        if (gettype==1){
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            endtime=calendar.getTimeInMillis()+offset+"";
            System.out.println("endtime=="+format.format(calendar.getTime()));
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-6);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            stattime=calendar.getTimeInMillis()+offset+"";
            System.out.println("starttime=="+format.format(calendar.getTime()));
        }else {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            stattime=calendar.getTimeInMillis()+offset+"";
            System.out.println("starttime=="+format.format(calendar.getTime()));
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+6);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            endtime=calendar.getTimeInMillis()+offset+"";
            System.out.println("endtime=="+format.format(calendar.getTime()));
        }
        Log.e("", "------------------------\u4e0b\u8f7d\u7761\u7720\u6570\u636e-----------------");

        String watchType="";
        watchType="L31";
        // Every parameter goes in the query string, and the post body is left empty.
        postContent="personId="+L30BandApplication.getInstance().user.getUserId()+"&deviceType="+watchType+"&startDate="
                +stattime+"&endDate="+endtime+"&qryType="+type
                +"&access_token="+L30BandApplication.getInstance().user.getAccess_token();
        String url = "https://app-band.example/appscomm/api/sleep/total?"+postContent;
        register_bean.setUrl(url);
        register_bean.setPostContent("");
        exchangeBase.setRequestType("1");
        exchangeBase.start(this, register_bean);
        // The progress dialog shown here is dismissed in onAfterUIRun.
        showDialog();
    }
    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
        System.out.println("\u8fd4\u56de\u6570\u636e:" + result.getCallBackContent());
        // The raw reply is parsed only when one arrived; onAfterUIRun then reads the parsed
        // object.
        if (result.getCallBackContent() != null) {
            MoreJsonPase.upDownSleepData(result);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // A null reply means the request failed, so the dialog is closed and a server-busy message
        // is shown.
        if (result.getCallBackContent() == null) {
            dismissDialog();
            ToastUtils.showTextToast(getActivity(),
                    getResources().getString(R.string.ServerBusy));
            return;
        }
        // The parsed object is an array holding a status map first and the list of totals second;
        // a result of "0" means success.
        Object[] data = (Object[]) result
                .getParseBeanClass();
        if (((HashMap<String, String>) data[0]).get("result")
                .equals("0")) {
            ArrayList<TotalSleep> mlist = (ArrayList<TotalSleep>) data[1];
            // Groups the totals into months around calendar using the direction of the last
            // request, then draws the current month.
            recordlist = RecordUtils.getMonthSleepData(calendar, mlist,upType);
            initData(recordlist, 0);
        } else {
            ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
        }
        dismissDialog();
    }
}
