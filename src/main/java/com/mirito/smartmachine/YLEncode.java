/*
 * Loads native library YLEncode on class initialization and exposes its composeUri.
 */
package com.mirito.smartmachine;

public class YLEncode {
	static {
		System.loadLibrary("YLEncode"); 
	}
	
	public static native String composeUri(String uri, String deviceID, String deviceInfo, String timestamp);
}
