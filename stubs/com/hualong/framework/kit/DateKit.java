package com.hualong.framework.kit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the framework's DateKit: date parsing and formatting by pattern, and the Chinese
 * weekday name. Subclassed by the app's DateUtil.
 */
public class DateKit {

	/** The parsed date, or null when text does not match pattern. */
	public static Date parse(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** Weekday name for a Calendar.DAY_OF_WEEK value: 1 (Sunday) gives "日", 2 gives "一". */
	protected static String getDay(int dayOfWeek) {
		return String.valueOf("日一二三四五六".charAt(dayOfWeek - 1));
	}
}
