package com.garvidor.szjt.util;

import org.json.JSONObject;

/**
 * JSON工具箱
 * 
 * 
 */
public class JsonKit {

	/**
	 * 获取指定key的值
	 * 
	 * @param jObj
	 * @param key
	 * @return
	 */
	public static String optString(JSONObject jObj, String key) {
		String value = "";
		// optString turns JSON null into "null", so that value yields an empty string.
		if (jObj != null && key != null && !"null".equalsIgnoreCase(jObj.optString(key)))
			value = jObj.optString(key);
		return value;
	}

	/**
	 * 获取指定key的值
	 * 
	 * @param jObj
	 * @param key
	 * @return
	 */
	public static double optDouble(JSONObject jObj, String key) {
		double value = 0;
		// A JSON null gives 0 here.
		if (jObj != null && key != null && !"null".equalsIgnoreCase(jObj.optString(key)))
			value = jObj.optDouble(key);
		return value;
	}
}
