package com.elvomex.l30band.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * First and last day of the week a date falls in.
 */
public class WeekUtile {

	/** true: weeks run Monday to Sunday; false: Sunday to Saturday. */
	public static boolean isMondayFirst = false;

	/** The first day of the week of the given date, at the same time of day. */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int first = isMondayFirst ? Calendar.MONDAY : Calendar.SUNDAY;
		// days since the first day of the week, 0..6
		int back = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c.getTime();
	}

	/** The last day of the week of the given date, at the same time of day. */
	public static Date getLastDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getFirstDayOfWeek(date));
		c.add(Calendar.DAY_OF_MONTH, 6);
		return c.getTime();
	}
}
