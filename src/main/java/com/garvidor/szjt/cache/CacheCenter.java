/*
 * Reads the stored user phone and name from preferences, and keeps the subway line list as a
 * serialized object file, using the application instance as context.
 */
package com.garvidor.szjt.cache;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.kit.PreferenceKit;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.bean.Line;

import java.util.List;

public class CacheCenter {
	private final static String SUBWAY_LINES = "SUBWAY_LINES";
	public static String getUserPhone()
	{
		return PreferenceKit.getString(MyApplication.getInstance(), "PREFERENCE_USER_PHONE", "");
	}
	public static String getUserName()
	{
		return PreferenceKit.getString(MyApplication.getInstance(), "PREFERENCE_USER_NAME", "");
	}
	/**
	 * Returns null when nothing is stored yet or the read or cast fails, so callers must handle
	 * null.
	 */
	public static List<Line> getSubwayLines()
	{
		List<Line> result=null;
		try {
			result=(List<Line>) FileKit.getObject(MyApplication.getInstance(), SUBWAY_LINES);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public static void setSubwayLines(List<Line> lines)
	{
		FileKit.save(MyApplication.getInstance(), lines, SUBWAY_LINES);
	}
}
