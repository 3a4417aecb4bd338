/*
 * Builds request URLs. A base address is prefixed to a string that the native JniEncode produces
 * from the request path, the device id and a device-info line. The single-argument helpers only
 * choose the base address: three share one port, and encode_for_rt uses another. Everything else
 * goes through encode(baseUrl, uri).
 */
package com.garvidor.szjt.util;

import android.os.Build;

import com.baidu.mapapi.model.inner.GeoPoint;
import com.hualong.framework.log.Logger;
import com.mirito.smartmachine.JniEncode;
import com.garvidor.szjt.MyApplication;

/**
 * iCity盒子工具类
 * 
 * 
 */
public class iCityMachine {

	/**
	 * 标准-加密URL
	 * 
	 * @param uri
	 * @return
	 */
	public static String encode(String uri) {
		return encode("http://transit-api.example:18008/", uri);
	}

	/**
	 * 加密URL-为报站服务
	 * 
	 * @param uri
	 * @return
	 */
	public static String encode_for_rt(String uri) {
		return encode("http://transit-api.example:18508/", uri);
	}

	/**
	 * 加密URL-签到,天气,地铁
	 * 
	 * @param uri
	 * @return
	 */
	public static String encode_for_weather(String uri) {
		return encode("http://transit-api.example:18008/", uri);
	}

	/**
	 * 标准-加密URL
	 * 
	 * @param uri
	 * @return
	 */
	public static String encode_for_common(String uri) {
		return encode("http://transit-api.example:18008/", uri);
	}

	public static String encode(String baseUrl, String uri) {
		Logger.i("JniEncode", "URI: " + uri);

		// Coordinates default to 0 when no location is known. The E6 values are cast to int before
		// they go into the info string.
		int lat = 0;
		int lon = 0;
		GeoPoint location = MyApplication.getMyLocationGeoPoint();
		if (location != null) {
			lat = (int) location.getLatitudeE6();
			lon = (int) location.getLongitudeE6();
		}

		// The info line includes the OS release, the app version and the current coordinates, so
		// the encoded output changes as the device moves.
		String DEVICE_INFO = String.format(
				"Model: Android; Software Version: %s; Client Version: %s-Android-%s-%s; Lat: %d; Lon: %d ",
				Build.VERSION.RELEASE, "iCitySZXing", MyApplication.getInstance().getAppVersion(),
				"ExampleCorp", lat, lon);
		String DEVICE_ID = MyApplication.getInstance().getUDID();
		Logger.i("JniEncode", "DEVICE_INFO: " + DEVICE_INFO);
		Logger.i("JniEncode", "DEVICE_ID: " + DEVICE_ID);
		// Nothing is inserted between the base and the encoded part, so baseUrl must already end
		// with "/" as the helpers supply it.
		String encode_url = baseUrl + JniEncode.getEncodeUrl(uri, DEVICE_ID, DEVICE_INFO);
		Logger.i("JniEncode", "ENCODE URL: " + encode_url);

		return encode_url;
	}
}
