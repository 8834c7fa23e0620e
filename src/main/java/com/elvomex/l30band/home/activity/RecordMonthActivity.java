/*
 * Shows one month of per-day sport totals (steps, distance or calories, chosen by the "type"
 * argument) as a bar chart and lets the user page between months. The first view creation
 * downloads the seven calendar months ending at the current month. The parsed response is grouped
 * into months in onAfterUIRun, and getData picks the month held in calendar and hands its values
 * to initData, which builds the StatisticalView. Before/After move calendar one month and track
 * the shown month's place in the downloaded window with dataPostion; stepping outside it triggers
 * a new download in that direction. On the chart, a horizontal drag shows the value of the bar
 * under the finger, and a downward swipe pops the back stack.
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
 * 记录(月)
 */
public class RecordMonthActivity extends BaseFragment {

    /**
     * Root view, inflated once and reused; onCreateView only rebuilds state when this is still
     * null.
     */
    private View view;
    private RelativeLayout day_rl, week_rl, viewRl;
    private TextView steps_text, week_steps_text, week_data_text;
    /**
     * Month currently shown. getDate moves it, and it decides which month getData selects and how
     * many day labels initData builds.
     */
    private Calendar calendar;
    /**
     * format gives the "MMMM yyyy" title; format2 gives yyyyMMdd strings that are parsed to ints
     * so dates can be compared numerically.
     */
    private DateFormat format, format2;
    private TextView day, mouth, title_syn;
    private Button record_switch_btn, Before_btn, After_btn;
    private String type;
    /**
     * Today as a yyyyMMdd integer, the upper bound getDate enforces when paging forward.
     */
    private int nowTime;
    // 数据
    private ArrayList<Integer> data;
    /**
     * Months grouped from the last download, searched by getData when paging inside the window.
     */
    private ArrayList<RecordUtils> recordList;
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Created on the first initData call and reused afterwards, so its chart type is set only
     * once.
     */
    private StatisticalView sv;
    /**
     * Size of viewRl, captured on the first layout pass and used to size the chart and its bars.
     */
    private int view_width, view_height;
    private String text;
    /**
     * True from ACTION_DOWN until the first move past a threshold classifies the gesture, so a
     * gesture's mode is fixed once chosen.
     */
    private boolean isTouch;

    private ExchangeBean getSport;
    private ArrayList<String> monList;
    private ArrayList<Integer> colorList;
    /**
     * Gesture mode: 1 for a horizontal scrub, 2 for a vertical swipe, -1 after ACTION_UP (0 before
     * the first gesture).
     */
    private int TOUCH_TYPE;
    /**
     * Touch-down position that movement thresholds are measured from.
     */
    private float x, y;
    /**
     * Direction of the last download, passed to RecordUtils.getMonthData: 1 for the months ending
     * at the shown month, 2 for the months starting there.
     */
    private int upDownDataType = 1;
    /**
     * Index 0..6 of the shown month within the seven-month window last downloaded; it starts at 6
     * because the first download ends at the current month.
     */
    private int dataPostion = 6;
    /**
     * Lets a downward swipe pop the back stack only once per gesture; ACTION_DOWN re-arms it.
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

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments, labels, listeners and the first download are set up only when the view is
        // first built; later calls return the cached view.
        if (view == null) {
            // 数据初始化
            type = this.getArguments().getString("type");
            // 布局初始化
            view = inflater.inflate(R.layout.record_layout, null);
            steps_text = (TextView) view.findViewById(R.id.steps_text);
            week_steps_text = (TextView) view.findViewById(R.id.week_steps_text);
            // A click listener makes the root clickable, so taps on empty areas are consumed here
            // instead of passing to views underneath.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            if (type.equals("steps")) {
                steps_text.setText(getResources().getString(R.string.STEPS));
                week_steps_text.setText(getResources().getString(R.string.STEPS));
            } else if (type.equals("distance")) {
                steps_text.setText(this.getResources().getString(R.string.DISTANCE));
                // A height unit of "1" labels distance in miles; any other value uses kilometres.
                if (L30BandApplication.getInstance().user.getHeight_unit().equals("1")) {
                    week_steps_text.setText("mi");
                } else {
                    week_steps_text.setText(getResources().getString(R.string.km));
                }
            } else if (type.equals("calories")) {
                steps_text.setText(this.getResources().getString(R.string.CALORIES));
                week_steps_text.setText(getResources().getString(R.string.kcal));
            } else if (type.equals("sleep")) {

            }

            calendar = Calendar.getInstance();
            format = new SimpleDateFormat("MMMM yyyy");
            format2 = new SimpleDateFormat("yyyyMMdd");
            // Captures today before calendar is ever moved, so later paging always compares
            // against the real current date.
            nowTime = Integer.parseInt(format2.format(calendar.getTime()));
            day_rl = (RelativeLayout) view.findViewById(R.id.day_rl);
            week_rl = (RelativeLayout) view.findViewById(R.id.week_rl);
            day_rl.setVisibility(View.GONE);
            week_rl.setVisibility(View.VISIBLE);
            init(view);
            day.setText(getResources().getString(R.string.Month));
            mouth.setText(format.format(calendar.getTime()));
            // Query type "1" with range 1 fetches the seven months ending at the current month,
            // matching the starting dataPostion of 6.
            upDownData(calendar, "1", 1);// 下载截至当前月的数据
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned again.
            ViewGroup vps = (ViewGroup) view.getParent();
            if (vps != null) {
                vps.removeView(view);
            }
        }

        return view;
    }

    private void init(View v) {
        record_switch_btn = (Button) v.findViewById(R.id.record_switch_btn);
        record_switch_btn.setOnClickListener(new mOnClickListener());
        record_switch_btn.setBackgroundResource(R.drawable.arrow_blue_up);
        v.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
        v.findViewById(R.id.rl_reload).setOnClickListener(new mOnClickListener());
        title_syn = (TextView) v.findViewById(R.id.title_syn);
        title_syn.setBackgroundResource(R.drawable.ico_share);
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

        week_data_text = (TextView) v.findViewById(R.id.week_data_text);
        if (type.equals("steps")) {
            // The daily target is shown in the unit chosen above: when the height unit is "0" the
            // stored distance target is used as is, otherwise it is multiplied by 1000 and passed
            // through MathUtils.mToMi.
            week_data_text.setText(Target.Instance().getStep_target());
        } else if (type.equals("distance")) {
            if (L30BandApplication.getInstance().user.getHeight_unit().equals("0")) {
                week_data_text.setText(Target.Instance().getDistance_target());
            } else {
                week_data_text.setText(MathUtils.mToMi(Double.parseDouble(Target.Instance().getDistance_target())
                        * 1000d)
                        + "");
            }
        } else if (type.equals("calories")) {
            week_data_text.setText(Target.Instance().getCalories_target());
        } else if (type.equals("sleep")) {

        }
        ViewTreeObserver vto = viewRl.getViewTreeObserver();
        // Runs once: on the first layout pass it unregisters itself and records viewRl's size,
        // which initData later uses for the chart.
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
     * 获取数据
     */
    private void getData(ArrayList<MovementDetails> list, String type) {
        // Converts each record to one int per bar; distance and calorie strings are parsed as
        // doubles and truncated by the int cast.
        ArrayList<Integer> steplist = new ArrayList<Integer>();
        for (int i = 0; i < list.size(); i++) {
            if (type.equals("steps")) {
                steplist.add(Integer.parseInt(list.get(i).getSteps()));
            } else if (type.equals("distance")) {
                steplist.add((int) Double.parseDouble(list.get(i).getDist()));
            } else if (type.equals("calories")) {
                steplist.add((int) Double.parseDouble(list.get(i).getCal()));
            }
        }
        data = steplist;
        int step = 0;
        for (int i = 0; i < steplist.size(); i++) {
            step += steplist.get(i);
        }
        initData(steplist, type);
    }

    /**
     * 获取数据
     */
    private void getData(ArrayList<RecordUtils> list, String type, int position) {
        // Picks the first grouped month whose getDate matches calendar as yyyyMM; if none matches,
        // the chart is left as it was.
        DateFormat d = new SimpleDateFormat("yyyyMM");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDate().equals(d.format(calendar.getTime()))) {
                ArrayList<Integer> steplist = new ArrayList<Integer>();
                for (int j = 0; j < list.get(i).getmList().size(); j++) {
                    if (type.equals("steps")) {
                        steplist.add(Integer.parseInt(list.get(i).getmList().get(j).getSteps()));
                    } else if (type.equals("distance")) {
                        steplist.add((int) Double.parseDouble(list.get(i).getmList().get(j)
                                .getDist()));
                    } else if (type.equals("calories")) {
                        steplist.add((int) Double.parseDouble(list.get(i).getmList().get(j)
                                .getCal()));
                    }
                }
                data = steplist;
                int step = 0;
                for (int m = 0; m < steplist.size(); m++) {
                    step += steplist.get(m);
                }
                initData(steplist, type);
                break;
            }
        }
    }

    /**
     * Rebuilds the chart for the given values: per-bar colours from RecordUtils, bar geometry from
     * the captured view size, and one date label per day of the shown month.
     */
    private void initData(ArrayList<Integer> list, String type) {
        data = list;
        colorList = RecordUtils.getDataColor(data);
        // sv is reused across calls, so it must be removed from viewRl before addView adds it
        // again; a view that still has a parent cannot be added.
        viewRl.removeAllViews();
        if (sv == null) {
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
        int space = WindowUtils.dip2px(getActivity(), 5);// 间隙
        // Leaves one space per bar plus four extra spaces, then splits the rest evenly. For
        // example, view_width 1080, space 15 and 30 values give (1080 - 34 * 15) / 30 = 19.
        int width = (view_width - ((data.size() + 4) * space)) / data.size();
        // Bars may use up to 80% of the view height, leaving room above them.
        sv.initView(data, null, width, (int) (view_height * 0.8));
        sv.setDATE_TYEP(2);
        sv.setSpace(space);
        sv.setOneColor(false);
        sv.setRect_color(colorList);
        sv.setStartSite(WindowUtils.dip2px(getActivity(), 15));

        // 日期格式化
        DateFormat monthFormat = null;
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Chinese puts the day first, English puts the weekday first with an ordinal suffix added
        // below, and other languages use numeric day and month.
        if (language.endsWith("zh")) {
            monthFormat = new SimpleDateFormat("dd,MMM,EE");
        } else if (language.endsWith("en")) {
            monthFormat = new SimpleDateFormat("EE,MMM,dd");
        } else {
            monthFormat = new SimpleDateFormat("dd,MM,EE");
        }
        monList = new ArrayList<>();

        // Builds one label for every day of the shown month, from 1 to its actual maximum.
        for (int i = 0; i < calendar.getActualMaximum(calendar.DAY_OF_MONTH); i++) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            c.set(Calendar.MONTH, calendar.get(Calendar.MONTH));

            // The day is set last, after year and month; Calendar resolves the fields together on
            // getTime, so the result is that exact date.
            c.set(Calendar.DAY_OF_MONTH, i + 1);
            if (language.endsWith("en")) {
                String date = monthFormat.format(c.getTime());
                // Takes the text after the last space as the day number; the first day uses the
                // initial pattern, which has no space, so the whole label is taken, yet it still
                // ends with the day digits.
                String dayNumber = date.substring(date.lastIndexOf(" ") + 1);
                // Picks the suffix from the two-digit day: "01" and "21" get "st", "22" gets "nd",
                // while "11", "12" and "13" fall through to "th".
                if (dayNumber.endsWith("1") && !dayNumber.endsWith("11")) {
                    monthFormat = new SimpleDateFormat("EE,MMM dd'st'");
                } else if (dayNumber.endsWith("2") && !dayNumber.endsWith("12")) {
                    monthFormat = new SimpleDateFormat("EE,MMM dd'nd'");
                } else if (dayNumber.endsWith("3") && !dayNumber.endsWith("13")) {
                    monthFormat = new SimpleDateFormat("EE,MMM dd'rd'");
                } else {
                    monthFormat = new SimpleDateFormat("EE,MMM dd'th'");
                }
                monList.add(monthFormat.format(c.getTime()));
                // Resets to a pattern with a space so the next iteration can split off the day
                // number.
                monthFormat = new SimpleDateFormat("EE,MMM dd");
            } else {
                monList.add(monthFormat.format(c.getTime()));
            }
        }

        sv.setMonthList(monList);

        viewRl.addView(sv);
        sv.postInvalidate();
    }

    /**
     * 切换月份
     * 
     * @param postion
     *            切换位置，-1为上一个月，1为下一个月
     */
    private void getDate(int postion) {
        // add rolls over into the previous or next year and keeps the day within the new month.
        calendar.add(Calendar.MONTH, postion);
        // The new date as yyyyMMdd; any date after today gives a larger number than nowTime and is
        // refused.
        int time = Integer.parseInt(format2.format(calendar.getTime()));
        if (time > nowTime) {
            ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.no_more_data));
            // Steps back to the month shown before and resets dataPostion to 6.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
            dataPostion = 6;
        } else {
            mouth.setText(format.format(calendar.getTime()));
            // The caller has already moved dataPostion: -1 means the user paged before the window,
            // so the seven months ending at the new month are downloaded.
            if (dataPostion < 0) {
                dataPostion = 6;
                upDownDataType = 1;
                upDownData(calendar, "1", 1); // 下载截至当前月的数据
            } else if (dataPostion > 6) {
                dataPostion = 0;
                upDownDataType = 2;

                upDownData(calendar, "1", 2); // 下载从当前月开始的数据
            } else if (recordList != null) {
                Log.e("", "dataPostion===" + dataPostion);
                getData(recordList, type, 0);
            }
        }
    }

    /**
     * 点击事件
     * 
     */
    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:// 返回主页面
                    MainActivity.popBackStack();
                    break;
                case R.id.rl_reload:// 截图分享
                    showDialog();
                    // Saves a screenshot named by the current timestamp in the background, then
                    // opens the share screen with that file's path.
                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... params) {
                            Calendar c = Calendar.getInstance();
                            DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
                            String time = d.format(c.getTime());
                            ScreenShot2.shoot(getActivity(), new File(FileUtils.getSDPATH() + "ZeWatch2/" + time
                                    + ".png"));
                            return time;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // Navigation to the share screen happens only while the progress
                            // dialog opened before the task is still showing.
                            if (RecordMonthActivity.this.isDialogShow()) {
                                dismissDialog();
                                Bundle b = new Bundle();
                                b.putString("path", FileUtils.getSDPATH() + "/ZeWatch2/" + result + ".png");
                                MainActivity.toNextFragment(new ShareActivity(), R.id.content_framelayout, b);
                            }
                        }

                    }.execute();
                    break;
                case R.id.Before_btn:
                    // dataPostion is changed before getDate, which uses the new value to detect
                    // leaving the downloaded window.
                    dataPostion--;
                    getDate(-1);
                    break;
                case R.id.After_btn:
                    dataPostion++;
                    getDate(1);
                    break;
            }
        }
    }

    private class mOnTouchListener implements android.view.View.OnTouchListener {

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records the start point and re-arms classification and the one-time back navigation.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouch = true;
                y = event.getY();
                x = event.getX();
                isReplace = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The first movement past a threshold decides the mode: more than 30 px
                // horizontally gives a scrub, checked first, otherwise more than 10 px vertically
                // gives a swipe.
                if (isTouch) {
                    if (Math.abs(x - event.getX()) > 30) {
                        TOUCH_TYPE = 1;
                        isTouch = false;
                    } else if (Math.abs(y - event.getY()) > 10) {
                        TOUCH_TYPE = 2;
                        isTouch = false;
                    }
                }
                if (TOUCH_TYPE == 1) {
                    // Maps the touch x to a bar index with pitch = bar width + space, counting
                    // from the chart's start offset. A hit counts only inside the bar, not in the
                    // gap after it. For example, with start 45, width 19 and space 15, a touch at
                    // 120 gives relX = 75 and i = 2; 68 < 75 < 87 is a hit on bar 2.
                    float relX = event.getX() - sv.getStartSite();
                    int i = (int) (relX / (sv.getRect_width() + sv.getSpace()));
                    if (relX > (i * (sv.getRect_width() + sv.getSpace()))
                            && relX < ((i + 1) * (sv.getRect_width() + sv.getSpace()) - sv.getSpace())) {
                        // A touch left of the start site gives relX <= 0, which fails the hit test
                        // above, so the label is cleared.
                        if (i < data.size()) {
                            if (type.equals("steps")) {
                                text = data.get(i) + "";
                            } else if (type.equals("distance")) {
                                // Distance values are divided by 1000 and kept to two decimals for
                                // display.
                                text = MathUtils.keepDecimal(data.get(i) * 1d / 1000, 2) + "";
                            } else if (type.equals("calories")) {
                                // Calories are divided by 1000 and truncated to an int, so 5600
                                // shows as 5.
                                text = (int) MathUtils.keepDecimal(data.get(i) * 1d / 1000, 2) + "";
                            }
                        }
                    } else {
                        text = "";
                    }

                    sv.setX(event.getX());
                    sv.setText(text);
                    sv.postInvalidate();
                } else if (TOUCH_TYPE == 2) {
                    // Only a downward drag of more than 100 px acts; an upward drag of the same
                    // size does nothing.
                    if (y - event.getY() > 100) {

                    } else if (y - event.getY() < -100) {
                        // 下滑返回上一页
                        if (isReplace) {

                            MainActivity.popBackStack();
                            isReplace = false;
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Resets the mode so the next gesture is classified afresh.
                isTouch = true;
                TOUCH_TYPE = -1;
            }

            // Consuming every event keeps the move events coming to this listener for the whole
            // gesture.
            return true;
        }
    }

    /**
     * 下载和上传数据
     * 
     * @param starttime
     * @param endtime
     * @param type
     */
    private void upDownData(String starttime, String endtime, String type) {
        // Sends a total-sport query for the given start and end strings as a form-encoded body
        // through the inherited exchangeBase.
        getSport = new ExchangeBean();
        String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
        String userId = L30BandApplication.getInstance().user.getUserId();
        String watchType = "L31";
        String startTime = starttime;
        String endTime = endtime;
        String queryType = type;

        String postContent = "watchId=" + watchID + "&userId=" + userId + "&watchType=" + watchType + "&startTime="
                + startTime + "&endTime=" + endTime + "&queryType=" + queryType;
        String url = "https://app-sportband.example/sport/api/get_sport_total?";

        getSport.setUrl(url);
        System.out.println(postContent);
        getSport.setPostContent(postContent);

        // Request type "3" is set on exchangeBase before the query is started.
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, getSport);
    }

    /**
     * 下载和上传数据
     * 
     * @param c
     * @param type
     * @param rangeType
     *            1为截至当前月往前6个月，否则为从当前月往后6个月
     */
    private void upDownData(Calendar c, String type, int rangeType) {
        // Computes the query range from c and sends the same request as the string overload, with
        // a progress dialog shown until onAfterUIRun.
        getSport = new ExchangeBean();
        showDialog();
        // Works on a clone so the shown month in the field calendar is not moved by the range
        // arithmetic.
        Calendar calendar = (Calendar) c.clone();
        DateFormat d = new SimpleDateFormat("yyyy-MM");
        String endtime;
        String startime;
        // Range 1 runs from the first day of the month six before c to the last second of c's
        // month, so it covers seven calendar months; otherwise it covers c's month and the six
        // after it.
        if (rangeType == 1) {
            // Month lengths are always two digits (28 to 31), so the end date needs no padding.
            endtime = d.format(calendar.getTime()) + "-" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + " 23:59:59";
            calendar.add(Calendar.MONTH, -6);
            startime = d.format(calendar.getTime()) + "-01 00:00:00";
        } else {
            startime = d.format(calendar.getTime()) + "-01 00:00:00";
            calendar.add(Calendar.MONTH, 6);
            endtime = d.format(calendar.getTime()) + "-" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + " 23:59:59";
        }

        Log.e("", "------------------下载运动数据数据-------------------");

        String watchID = L30BandApplication.getInstance().deviceMsg.getDeviceId();
        String userId = L30BandApplication.getInstance().user.getUserId();
        String watchType = "L31";
        String startTime = startime;
        String endTime = endtime;
        // This is the query type passed in ("1" at every call site here), not the fragment's type
        // field, which the parameter hides.
        String queryType = type;

        String postContent = "watchId=" + watchID + "&userId=" + userId + "&watchType=" + watchType + "&startTime="
                + startTime + "&endTime=" + endTime + "&queryType=" + queryType;
        String url = "https://app-sportband.example/sport/api/get_sport_total?";

        getSport.setUrl(url);
        getSport.setPostContent(postContent);

        exchangeBase.setRequestType("3");
        exchangeBase.start(this, getSport);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
        System.out.println("-------------------------" + result.getCallBackContent());
        // Parsing runs only when a response body arrived; onAfterUIRun checks the same condition
        // before reading the parsed result.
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
            // The parsed result is an array holding the status map first and the record list
            // second.
            Object[] data = (Object[]) result.getParseBeanClass();
            HashMap<String, String> map = (HashMap<String, String>) data[0];
            if (map.get("result").equals("0")) {
                ArrayList<MovementDetails> mlist = (ArrayList<MovementDetails>) data[1];
                // Groups the records into months in the direction of the last download, then draws
                // the month in calendar from them.
                recordList = RecordUtils.getMonthData(calendar, mlist, upDownDataType);
                getData(recordList, type, 0);
            } else {
                ToastUtils.showTextToast(getActivity(), map.get("message"));
            }
            // The dialog is closed whether the server reported success or an error message.
            dismissDialog();
        }
    }
}
