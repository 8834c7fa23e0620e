/*
 * Shows sleep totals as a bar chart, one bar per entry of the selected week, and lets the user
 * step backward and forward through weeks. On first creation it builds week labels and requests a
 * span of sleep data reaching six weeks back from today. The response is parsed in onParseDataRun,
 * then turned into recordlist by RecordUtils.getWeekSleepData in onAfterUIRun, and one entry is
 * drawn. The navigation buttons move dayPostion (weeks before now) and sleepDataIndex (slot in
 * recordlist) together, reusing cached weeks until the index leaves the loaded range and another
 * request is made. Touch gestures either scrub across bars to show one bar's duration, or swipe
 * vertically to open the month view or go back.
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
import com.elvomex.l30band.utils.WeekUtile;
import com.elvomex.l31band.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class RecordSleepWeekActivity extends BaseFragment {

    private FragmentManager fm;

    private FragmentTransaction ft;

    /**
     * Shared week anchor: setDate moves it to the selected week, and onAfterUIRun passes it to
     * getWeekSleepData, so it must still point at the requested week when the response arrives.
     */
    private Calendar calendar;

    /**
     * format only renders the request bounds for console output; format2 (yyyyMMdd) turns today
     * into nowTime.
     */
    private DateFormat format;
    private DateFormat format2;

    private int nowTime;

    private TextView sleep_hour;

    private StatisticalView sv;

    private Button record_switch_btn;

    private RelativeLayout viewRl;
    private TextView day;
    private TextView mouth;
    private Button Before_btn;
    private Button After_btn;

    /**
     * Slot of recordlist on screen; Before lowers it and After raises it, and leaving the range
     * 0..size-1 triggers a reload.
     */
    private int sleepDataIndex;

    private ArrayList<RecordUtils> recordlist;

    /**
     * Weeks before the current one; 0 is this week, and getDate puts it back to 0 if After pushes
     * it below.
     */
    private int dayPostion;

    /**
     * Size of the chart container, zero until the first layout pass records it; initData divides
     * by view_width's share per bar.
     */
    private int view_width;

    private int view_height;

    /**
     * Lets a vertical swipe switch fragments only once per gesture; set on ACTION_DOWN and cleared
     * after the switch.
     */
    private boolean isReplace = false;

    private float x, y;

    /**
     * 1 means horizontal scrub, 2 means vertical swipe, and any other value (0 at start, -1 after
     * ACTION_UP) means undecided.
     */
    private int TOUCH_TYPE;

    /**
     * Direction of the last request: 1 loads a range ending at calendar, 2 a range starting at it;
     * getWeekSleepData receives it.
     */
    private int upType;

    /**
     * Root view kept across onCreateView calls so the chart and state survive returning to this
     * fragment.
     */
    private View view;

    /**
     * Sleep length per bar in minutes, as the /60 and %60 splits below show.
     */
    private ArrayList<Integer> data;
    private ArrayList<Integer> dataColor;

    private String text;

    /**
     * True while the current gesture has not yet been classified as scrub or swipe.
     */
    private boolean isTouch;

    private TextView title_syn;

    /**
     * Labels "dd MMM-dd MMM"; index 0 is the current week, and setDate appends a label on each
     * navigation.
     */
    private ArrayList<String> weekList;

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
        // Only the first call inflates and loads; later calls detach the cached view from its old
        // parent, because a view may have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.record_sleep_week_layout, null);
            calendar = Calendar.getInstance();
            format = new SimpleDateFormat("EE, MMM dd");
            format2 = new SimpleDateFormat("yyyyMMdd");
            nowTime = Integer.parseInt(format2.format(calendar.getTime()));
            getWeekDate();
            init(view);

            day.setText(getResourcesString(R.string.Week));

            // Index 0 is the current week, since getWeekDate's loop starts at i = 0.
            mouth.setText(weekList.get(0));
            upType = 1;
            // Index 6 is the slot the navigation treats as the anchor week after a backward
            // (upType 1) load, and setDate resets to the same value for the same kind of reload.
            sleepDataIndex = 6;
            upDownSleepData(calendar, "1", 1);


        } else {
            ViewGroup viewgroup = (ViewGroup) view.getParent();
            if (viewgroup != null) {
                viewgroup.removeView(view);
            }
        }
        return view;
    }

    private void init(View v) {
        sleep_hour = (TextView) v.findViewById(R.id.sleep_hour);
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
        ViewTreeObserver vto = viewRl.getViewTreeObserver();
        // Runs on the first layout pass, unregisters itself and records the container size that
        // initData later uses for bar widths and height.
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

    /**
     * 初始化数据
     */
    private void initData(ArrayList<Integer> list) {

        data = list;
        dataColor = RecordUtils.getDataColor(data);
        // The same StatisticalView is reused: it is built once with the size known then, and
        // re-added and re-initialized for each new data list.
        viewRl.removeAllViews();
        if (sv == null) {
            sv = new StatisticalView(getActivity(), view_width, view_height);
            sv.setOnTouchListener(new mOnTouchListener());
        }
        int space = WindowUtils.dip2px(getActivity(), 20);
        // data must be non-empty, since its size is a divisor here and data.get(0) is read below.
        // Example: view_width 1080, seven bars, space 60 px gives (1080 - 420) / 7 = 94 px per
        // bar.
        int width = (view_width - data.size() * space) / data.size();
        // Bars may use up to 80% of the container height.
        sv.initView(data, null, width, (int) (view_height * 0.8));
        sv.setOneColor(false);
        sv.setRect_color(dataColor);
        sv.setSpace(space);
        sv.setDATE_TYEP(1);
        sv.setTYPE(4);
        sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));
        viewRl.addView(sv);
        sv.postInvalidate();

        // The caption starts with the first bar; 455 minutes becomes "7 h 35".
        int h = data.get(0) / 60;
        int min = data.get(0) % 60;
        text = h + " h " + min;
        sv.setText(text);
        sv.postInvalidate();
    }

    private void getDate(int postion) {
        Log.e("", "week==============" + postion);
        // Only After can make the position negative; the fragment then stays on the current week
        // with index 6 and tells the user there is no more data.
        if (postion < 0) {
            dayPostion = 0;
            sleepDataIndex = 6;
            ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.no_more_data));
        } else {
            setDate(postion);
        }


    }

    private void setDate(int postion) {
        DateFormat d = new SimpleDateFormat("dd MMM");
        Calendar cc = Calendar.getInstance();
        WeekUtile.isMondayFirst = true;
        // Resets the shared anchor to now and moves it back postion weeks, so repeated presses
        // never drift from today.
        calendar.setTime(cc.getTime());
        calendar.add(Calendar.WEEK_OF_YEAR, -postion);
        String starttime = d.format(WeekUtile.getFirstDayOfWeek(calendar.getTime()));
        String endtime = d.format(WeekUtile.getLastDayOfWeek(calendar.getTime()));
        weekList.add(starttime + "-" + endtime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        mouth.setText(starttime + "-" + endtime);
        // reload when the index runs past the loaded range, otherwise show cached data
        if (sleepDataIndex < 0) {
            // Example: pressing Before at index 0 gives -1, so a range ending at the new anchor
            // week is fetched and the index returns to 6.
            sleepDataIndex = 6;
            upType = 1;
            upDownSleepData(calendar, "1", 1);
        } else if (recordlist != null) {
            // Pressing After at the last slot moves past the cached list, so a range starting at
            // the anchor week is fetched and the index restarts at 0.
            if (sleepDataIndex > recordlist.size() - 1) {
                sleepDataIndex = 0;
                upType = 2;
                upDownSleepData(calendar, "1", 2);
            } else {
                initData(recordlist.get(sleepDataIndex).getSleepList());
            }
        }
    }

    private void getWeekDate() {
        weekList = new ArrayList<String>();
        Calendar c = Calendar.getInstance();
        DateFormat d = new SimpleDateFormat("dd MMM");
        Calendar cc = Calendar.getInstance();
        WeekUtile.isMondayFirst = true;
        // Setting WEEK_OF_YEAR to zero or a negative number relies on the lenient Calendar rolling
        // back into the previous year, so all 52 labels stay valid.
        for (int i = 0; i < 52; i++) {
            c.set(Calendar.WEEK_OF_YEAR, cc.get(Calendar.WEEK_OF_YEAR) - i);
            String starttime = d.format(WeekUtile.getFirstDayOfWeek(c.getTime()));
            String endtime = d.format(WeekUtile.getLastDayOfWeek(c.getTime()));
            weekList.add(starttime + "-" + endtime);
        }
    }

    /**
     * Sends the same query as the Calendar overload, but with bounds already given as strings and
     * with no progress dialog.
     */
    private void upDownSleepData(String starttime, String endtime, String type) {
        ExchangeBean register_bean = new ExchangeBean();
        String watchType = "L31";
        String startTime = starttime;
        String endTime = endtime;
        String queryType = type;
        // Every parameter, including the access token, travels in the URL query, so the post body
        // is left empty.
        String postContent = "personId=" + L30BandApplication.getInstance().user.getUserId() + "&deviceType="
                + watchType + "&startDate=" + startTime + "&endDate=" + endTime + "&qryType=" + queryType
                + "&access_token=" + L30BandApplication.getInstance().user.getAccess_token();
        String url = "https://sleep-api.example/api/sleep/total?" + postContent;
        register_bean.setUrl(url);
        register_bean.setPostContent("");
        exchangeBase.setRequestType("1");

        exchangeBase.start(this, register_bean);
    }

    /**
     * 网络请求获取某周的数据
     *
     * @param calendar
     * @param type
     * @param type_time
     */
    private void upDownSleepData(Calendar calendar, String type, int type_time) {
        ExchangeBean register_bean = new ExchangeBean();
        // Works on a copy so the bound adjustments below never move the shared calendar that
        // onAfterUIRun relies on.
        calendar = (Calendar) calendar.clone();
        String starttime;
        String endtime;
        TimeZone tz = TimeZone.getDefault();
        // The zone's raw offset is added to each epoch-millisecond bound; for a zone at +8 h that
        // is 28,800,000 ms, and daylight saving is not included.
        int offset = tz.getRawOffset();
        // type_time 1 ends the range at 23:59:59 on the anchor day and starts it at 00:00:00 six
        // weeks earlier; any other value starts at the anchor day and ends six weeks later.
        if (type_time == 1) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);

            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            endtime = calendar.getTimeInMillis() + offset + "";
            System.out.println("endtime==" + format.format(calendar.getTime()));
            calendar.add(Calendar.WEEK_OF_YEAR, -6);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            starttime = calendar.getTimeInMillis() + offset + "";
            System.out.println("starttime==" + format.format(calendar.getTime()));
        } else {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            starttime = calendar.getTimeInMillis() + offset + "";
            System.out.println("starttime==" + format.format(calendar.getTime()));
            calendar.add(Calendar.WEEK_OF_YEAR, 6);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            endtime = calendar.getTimeInMillis() + offset + "";
            System.out.println("endtime==" + format.format(calendar.getTime()));

        }
        Log.e("", "------------------------下载睡眠数据-----------------");
        String watchType = "L31";
        String startTime = starttime;
        String endTime = endtime;
        String queryType = type;
        String postContent = "personId=" + L30BandApplication.getInstance().user.getUserId() + "&deviceType="
                + watchType + "&startDate=" + startTime + "&endDate=" + endTime + "&qryType=" + queryType
                + "&access_token=" + L30BandApplication.getInstance().user.getAccess_token();
        String url = "https://sleep-api.example/api/sleep/total?" + postContent;
        register_bean.setUrl(url);
        register_bean.setPostContent("");
        exchangeBase.setRequestType("1");

        exchangeBase.start(this, register_bean);
        // The dialog is dismissed in onAfterUIRun on every path.
        showDialog();
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
        System.out.println("返回数据:" + result.getCallBackContent());
        // Parsing is skipped on a null reply; onAfterUIRun checks the same field and shows a
        // server-busy message instead.
        if (result.getCallBackContent() != null) {
            MoreJsonPase.upDownSleepData(result);
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        if (result.getCallBackContent() == null) {
            dismissDialog();
            ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.ServerBusy));
        } else {
            // The parsed result is read as an array: element 0 a map whose "result" is "0" on
            // success, element 1 the list of TotalSleep records.
            Object[] data = (Object[]) result.getParseBeanClass();
            if (((String) ((HashMap) data[0]).get("result")).equals("0")) {
                ArrayList<TotalSleep> mlist = (ArrayList<TotalSleep>) data[1];
                // Uses the calendar and upType of the request just sent, then draws the entry at
                // sleepDataIndex.
                recordlist = RecordUtils.getWeekSleepData(calendar, mlist, upType);
                initData(recordlist.get(sleepDataIndex).getSleepList());
            } else {
                ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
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
                case R.id.rl_reload:
                    // Takes a screenshot in the background, saves it as a PNG named by a
                    // yyyyMMddHHmmss stamp, then opens the share screen with that path.
                    showDialog();
                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... params) {
                            Calendar c = Calendar.getInstance();
                            DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
                            String time = d.format(c.getTime());
                            ScreenShot2.shoot(getActivity(),
                                    new File(FileUtils.getSDPATH() + "ZeWatch2/" + time + ".png"));
                            return time;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // Navigation happens only if the dialog is still showing when the
                            // screenshot finishes.
                            if (isDialogShow()) {
                                dismissDialog();
                                Bundle b = new Bundle();
                                b.putString("path", FileUtils.getSDPATH() + "ZeWatch2/" + result + ".png");
                                MainActivity.toNextFragment(new ShareActivity(), R.id.content_framelayout, b);
                            }
                        }
                    }.execute();

                    break;
                case R.id.Before_btn:
                    // Before moves one week further back: dayPostion rises while sleepDataIndex
                    // falls, so lower indexes stand for older weeks.
                    dayPostion++;
                    sleepDataIndex--;
                    getDate(dayPostion);
                    break;
                case R.id.After_btn:
                    dayPostion--;
                    sleepDataIndex++;
                    getDate(dayPostion);
                    break;
            }
        }
    }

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
                // decide once per gesture: horizontal drag selects a bar, vertical swipe switches page
                if (isTouch) {
                    // The 30 px horizontal test runs first, so a diagonal move that crosses both
                    // thresholds becomes a scrub; vertical needs only 10 px.
                    if (Math.abs(x - event.getX()) > 30) {
                        TOUCH_TYPE = 1;
                        isTouch = false;
                    } else if (Math.abs(y - event.getY()) > 10) {
                        TOUCH_TYPE = 2;
                        isTouch = false;
                    }
                }
                if (TOUCH_TYPE == 1) {
                    // Each bar occupies rect_width plus space. Example: width 94, space 60, start
                    // 45, touch at 200 gives relX 155 and i = 1; 155 lies between 154 and 248, so
                    // bar 1 is read, while a touch in a gap shows "0 h".
                    float relX = event.getX() - sv.getStartSite();
                    int i = (int) (relX / (sv.getRect_width() + sv.getSpace()));
                    if (relX > (sv.getRect_width() + sv.getSpace()) * i
                            && relX < ((i + 1) * (sv.getRect_width() + sv.getSpace()) - sv.getSpace())) {
                        // Past the last bar the previous text is kept unchanged.
                        if (i < data.size()) {
                            int h = data.get(i) / 60;
                            int min = data.get(i) % 60;
                            if (min == 0) {
                                text = h + " h ";
                            } else {
                                text = h + " h " + min;
                            }
                        }
                    } else {
                        text = "0 h";
                    }

                    sv.setX(event.getX());
                    sv.setText(text);
                    sv.postInvalidate();
                } else if (TOUCH_TYPE == 2) {
                    // Dragging up more than 100 px opens the month view; dragging down more than
                    // 100 px goes back, and either happens once per gesture.
                    if ((y - event.getY()) > 100) {
                        if (isReplace) {
                            MainActivity.toNextFragment(new RecordSleepMonthActivity(), R.id.content_framelayout,
                                    null);
                            isReplace = false;
                        }
                    } else if ((y - event.getY()) < -100) {
                        if (isReplace) {
                            MainActivity.popBackStack();
                            isReplace = false;
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Clears the classification so the next gesture is judged afresh.
                isTouch = true;
                TOUCH_TYPE = -1;
            }
            // Every event is consumed so the chart receives the whole gesture.
            return true;
        }

    }
}
