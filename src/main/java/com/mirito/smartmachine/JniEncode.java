/*
 * Builds a request URL by passing the URI, device ID, device info and current Unix time in seconds
 * to YLEncode.composeUri, logging the inputs and the result. Synchronized on the class, so calls
 * run one at a time.
 */
package com.mirito.smartmachine;

import android.util.Log;

public class JniEncode {
	public static synchronized String getEncodeUrl(String uri,String deviceID, String deviceInfo) {
		String encodedUri = null;
		long timestamp = System.currentTimeMillis()/1000;
		encodedUri = YLEncode.composeUri(uri, deviceID, deviceInfo,timestamp+"");

		Log.i("LibJniEncode", "URI: " + uri );
		Log.i("LibJniEncode", "URL: " + encodedUri );
		Log.i("LibJniEncode", "DEVICE_INFO: " + deviceInfo );
		Log.i("LibJniEncode", "DEVICE_ID: " + deviceID );
		return encodedUri;
	}
}
