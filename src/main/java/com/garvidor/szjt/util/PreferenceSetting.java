/*
 * Reads three user settings from the default SharedPreferences through the application context.
 * Each key name comes from a string resource, so the keys must match the ones the settings screen
 * writes.
 */
package com.garvidor.szjt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;

/**
 * 系统设置
 * 
 */
public class PreferenceSetting {

	/**
	 * 是否仅WIFI才能下载
	 * 
	 * @return
	 */
	public static boolean isWifiOnly() {
		Context context = MyApplication.getInstance();
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
		// The setting is stored as the string "1" or "0". With the default "0", this returns false
		// until the user turns it on.
		String value = prefer.getString(context.getString(R.string.pref_key_downonwifi), "0");
		return "1".equals(value);
	}

	/**
	 * 启动时是否检测更新
	 * 
	 * @return
	 */
	public static boolean isUpdateOnStartup() {
		Context context = MyApplication.getInstance();
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefer.getString(context.getString(R.string.pref_key_update_onstartup), "0");
		// The test is inverted: the method returns true unless the stored value is "1". A missing
		// value (default "0") therefore means updates are checked on startup.
		return !"1".equals(value);
	}

	/**
	 * 是否自动检测更新
	 * 
	 * @return
	 */
	public static boolean isUpdateAuto() {
		Context context = MyApplication.getInstance();
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike the other two settings, this one is read as a boolean and defaults to true when
		// it has never been set.
		return prefer.getBoolean(context.getString(R.string.pref_key_update_auto), true);
	}

}
