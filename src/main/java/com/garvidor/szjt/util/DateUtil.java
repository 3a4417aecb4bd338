/*
 * Extends DateKit with two formatters that turn stored date strings into Chinese month-day labels,
 * parsing with DateKit.parse and formatting the result.
 */
package com.garvidor.szjt.util;

import com.hualong.framework.kit.DateKit;

import java.util.Calendar;
import java.util.Date;

public class DateUtil extends DateKit {
	private static final String TAG = DateUtil.class.getSimpleName();

	public static String getMDStr(String date) {

		Date dateD = DateKit.parse(date, "yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateD);
		// Calendar.MONTH is zero-based, so one is added to get the calendar month.
		int month = cal.get(Calendar.MONTH) + 1;
		int day_in_week = cal.get(Calendar.DAY_OF_WEEK);
		String day = getDay(day_in_week);
		String ymd = month + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日 " + "星期" + day;

		return ymd;
	}

	public static String getMDStr2(String date) {
		String date_format = "yyyyMMddHHmmss";
		Date dateD = DateKit.parse(date, date_format);
		// The same method reuses the format variable: it first parses a 14-digit timestamp, then
		// formats it as a zero-padded month and day.
		date_format = "MM月dd日";
		return DateKit.format(dateD, date_format);
	}
}
