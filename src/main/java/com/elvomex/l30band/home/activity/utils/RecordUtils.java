package com.elvomex.l30band.home.activity.utils;

import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.SleepStatus;
import com.elvomex.l30band.model.TotalSleep;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The records of one day, week or month for the charts, and the helpers that group the
 * downloaded records into them.
 *
 * Day windows (get24HourData, getSleepOneDayData, getSleepRecordData): type 3 covers the day
 * 7 days before the calendar's day up to today, any other type up to the calendar's day.
 * Week and month windows: type 1 is the 7 weeks/months ending with the calendar's one (it is
 * index 6), any other type the 7 starting with it (index 0).
 */
public class RecordUtils {

	/** "yyyyMMdd" for a day or a week (its Monday), "yyyyMM" for a month. */
	private String date;
	/** Step rows: 24 by hour for a day, one per day for a week or month. */
	private ArrayList<MovementDetails> mList;
	private TotalSleep totalSleep;
	private SleepStatus sleepStatus;
	/** Minutes asleep (deep + light) per day of the week or month. */
	private ArrayList<Integer> sleepList;

	public String getDate() {
		return date;
	}

	public ArrayList<MovementDetails> getmList() {
		return mList;
	}

	/** The day's sleep totals, null when there are none. */
	public TotalSleep getTotalSleep() {
		return totalSleep;
	}

	/** The night's sleep chart, null when there is no record. */
	public SleepStatus getSleepStatus() {
		return sleepStatus;
	}

	public ArrayList<Integer> getSleepList() {
		return sleepList;
	}

	/** One colour per value: dark from 2/3 of the largest value up, mid from 1/3, else light. */
	public static ArrayList<Integer> getDataColor(ArrayList<Integer> data) {
		int max = 0;
		for (int i = 0; i < data.size(); i++) {
			max = Math.max(max, data.get(i));
		}
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < data.size(); i++) {
			int v = data.get(i);
			if (max > 0 && v * 3 >= max * 2) {
				colors.add(0xFF1565C0);
			} else if (max > 0 && v * 3 >= max) {
				colors.add(0xFF42A5F5);
			} else {
				colors.add(0xFF90CAF9);
			}
		}
		return colors;
	}

	/** One entry per day of the window, each with 24 hourly rows (index = hour, 0 if none). */
	public static ArrayList<RecordUtils> get24HourData(Calendar calendar, ArrayList<MovementDetails> list, int type) {
		HashMap<String, MovementDetails> byHour = new HashMap<String, MovementDetails>();
		for (int i = 0; i < list.size(); i++) {
			MovementDetails m = list.get(i);
			if (m.getHour() != null) {
				byHour.put(m.getDay() + "/" + Integer.parseInt(m.getHour()), m);
			}
		}
		ArrayList<RecordUtils> result = new ArrayList<RecordUtils>();
		ArrayList<String> days = dayWindow(calendar, type);
		for (int d = 0; d < days.size(); d++) {
			RecordUtils r = new RecordUtils();
			r.date = days.get(d);
			r.mList = new ArrayList<MovementDetails>();
			for (int h = 0; h < 24; h++) {
				MovementDetails m = byHour.get(r.date + "/" + h);
				r.mList.add(m != null ? m : zero(r.date));
			}
			result.add(r);
		}
		return result;
	}

	/** 7 weeks (Monday first), each with 7 daily rows, Monday to Sunday. */
	public static ArrayList<RecordUtils> getWeekData(Calendar calendar, ArrayList<MovementDetails> list, int type) {
		HashMap<String, MovementDetails> byDay = byDay(list);
		ArrayList<RecordUtils> result = new ArrayList<RecordUtils>();
		for (int w = 0; w < 7; w++) {
			Calendar c = weekStart(calendar, type == 1 ? w - 6 : w);
			RecordUtils r = new RecordUtils();
			r.date = day(c);
			r.mList = new ArrayList<MovementDetails>();
			for (int d = 0; d < 7; d++) {
				r.mList.add(dayRow(byDay, day(c)));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			result.add(r);
		}
		return result;
	}

	/** 7 months, each with one daily row per day of the month. */
	public static ArrayList<RecordUtils> getMonthData(Calendar calendar, ArrayList<MovementDetails> list, int type) {
		HashMap<String, MovementDetails> byDay = byDay(list);
		ArrayList<RecordUtils> result = new ArrayList<RecordUtils>();
		for (int mo = 0; mo < 7; mo++) {
			Calendar c = monthStart(calendar, type == 1 ? mo - 6 : mo);
			RecordUtils r = new RecordUtils();
			r.date = month(c);
			r.mList = new ArrayList<MovementDetails>();
			int n = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int d = 0; d < n; d++) {
				r.mList.add(dayRow(byDay, day(c)));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			result.add(r);
		}
		return result;
	}

	/** One entry per day of the window with that day's sleep totals (null if none). */
	public static ArrayList<RecordUtils> getSleepOneDayData(Calendar calendar, ArrayList<TotalSleep> list, int type) {
		HashMap<String, TotalSleep> byDay = sleepByDay(list);
		ArrayList<RecordUtils> result = new ArrayList<RecordUtils>();
		ArrayList<String> days = dayWindow(calendar, type);
		for (int d = 0; d < days.size(); d++) {
			RecordUtils r = new RecordUtils();
			r.date = days.get(d);
			r.totalSleep = byDay.get(r.date);
			result.add(r);
		}
		return result;
	}

	/**
	 * One entry per day of the window with the night that ends on it (null if none): bed and
	 * wake time in timeFormat, and the records' segments in order, a gap between two records
	 * counted as awake.
	 */
	public static ArrayList<RecordUtils> getSleepRecordData(Calendar calendar, ArrayList<TotalSleep> list, int type,
			DateFormat timeFormat) {
		DateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ArrayList<RecordUtils> result = new ArrayList<RecordUtils>();
		ArrayList<String> days = dayWindow(calendar, type);
		for (int d = 0; d < days.size(); d++) {
			RecordUtils r = new RecordUtils();
			r.date = days.get(d);
			// the day's records, by start time
			ArrayList<TotalSleep> night = new ArrayList<TotalSleep>();
			for (int i = 0; i < list.size(); i++) {
				TotalSleep t = list.get(i);
				if (r.date.equals(t.getDays()) && t.getStartTime() != null && t.getEndTime() != null) {
					int at = 0;
					while (at < night.size() && night.get(at).getStartTime().compareTo(t.getStartTime()) < 0) {
						at++;
					}
					night.add(at, t);
				}
			}
			if (!night.isEmpty()) {
				try {
					SleepStatus s = new SleepStatus();
					Date end = null;
					for (int i = 0; i < night.size(); i++) {
						Date start = in.parse(night.get(i).getStartTime());
						if (end != null && start.after(end)) {
							s.getList().add(new SleepStatus.Segment("2", (int) ((start.getTime() - end.getTime()) / 60000)));
						}
						s.getList().addAll(night.get(i).getDetails());
						end = in.parse(night.get(i).getEndTime());
					}
					s.setStartSleepTime(timeFormat.format(in.parse(night.get(0).getStartTime())));
					s.setEndSleepTime(timeFormat.format(end));
					r.sleepStatus = s;
				} catch (ParseException e) {
					System.out.println("sleep record time not read: " + e.getMessage());
				}
			}
			result.add(r);
		}
		return result;
	}

	/** 7 weeks (Monday first), each with the minutes asleep of its 7 days. */
	public static ArrayList<RecordUtils> getWeekSleepData(Calendar calendar, ArrayList<TotalSleep> list, int type) {
		HashMap<String, TotalSleep> byDay = sleepByDay(list);
		ArrayList<RecordUtils> result = new ArrayList<RecordUtils>();
		for (int w = 0; w < 7; w++) {
			Calendar c = weekStart(calendar, type == 1 ? w - 6 : w);
			RecordUtils r = new RecordUtils();
			r.date = day(c);
			r.sleepList = new ArrayList<Integer>();
			for (int d = 0; d < 7; d++) {
				r.sleepList.add(sleepMinutes(byDay.get(day(c))));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			result.add(r);
		}
		return result;
	}

	/** 7 months, each with the minutes asleep of each of its days. */
	public static ArrayList<RecordUtils> getMonthSleepData(Calendar calendar, ArrayList<TotalSleep> list, int type) {
		HashMap<String, TotalSleep> byDay = sleepByDay(list);
		ArrayList<RecordUtils> result = new ArrayList<RecordUtils>();
		for (int mo = 0; mo < 7; mo++) {
			Calendar c = monthStart(calendar, type == 1 ? mo - 6 : mo);
			RecordUtils r = new RecordUtils();
			r.date = month(c);
			r.sleepList = new ArrayList<Integer>();
			int n = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int d = 0; d < n; d++) {
				r.sleepList.add(sleepMinutes(byDay.get(day(c))));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			result.add(r);
		}
		return result;
	}

	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	private static String month(Calendar c) {
		return new SimpleDateFormat("yyyyMM").format(c.getTime());
	}

	/** The days from 7 before the calendar's day up to it, or up to today for type 3. */
	private static ArrayList<String> dayWindow(Calendar calendar, int type) {
		Calendar c = (Calendar) calendar.clone();
		c.add(Calendar.DAY_OF_MONTH, -7);
		String last = day(type == 3 ? Calendar.getInstance() : calendar);
		ArrayList<String> days = new ArrayList<String>();
		// yyyyMMdd strings order like the days they name
		while (day(c).compareTo(last) <= 0) {
			days.add(day(c));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/** Monday of the week `weeks` weeks after the calendar's. */
	private static Calendar weekStart(Calendar calendar, int weeks) {
		Calendar c = (Calendar) calendar.clone();
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7) + weeks * 7);
		return c;
	}

	/** The 1st of the month `months` months after the calendar's. */
	private static Calendar monthStart(Calendar calendar, int months) {
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		return c;
	}

	private static HashMap<String, MovementDetails> byDay(ArrayList<MovementDetails> list) {
		HashMap<String, MovementDetails> map = new HashMap<String, MovementDetails>();
		for (int i = 0; i < list.size(); i++) {
			map.put(list.get(i).getDay(), list.get(i));
		}
		return map;
	}

	private static HashMap<String, TotalSleep> sleepByDay(ArrayList<TotalSleep> list) {
		HashMap<String, TotalSleep> map = new HashMap<String, TotalSleep>();
		for (int i = 0; i < list.size(); i++) {
			map.put(list.get(i).getDays(), list.get(i));
		}
		return map;
	}

	private static MovementDetails dayRow(HashMap<String, MovementDetails> byDay, String day) {
		MovementDetails m = byDay.get(day);
		return m != null ? m : zero(day);
	}

	private static MovementDetails zero(String day) {
		MovementDetails m = new MovementDetails();
		m.setDay(day);
		m.setSteps("0");
		m.setDist("0");
		m.setCal("0");
		return m;
	}

	/** Deep plus light sleep, in whole minutes. */
	private static int sleepMinutes(TotalSleep t) {
		if (t == null) {
			return 0;
		}
		return (int) Math.round((parse(t.getDeepDuration()) + parse(t.getLightDuration())) * 60);
	}

	private static double parse(String s) {
		return s == null || s.length() == 0 ? 0 : Double.parseDouble(s);
	}
}
