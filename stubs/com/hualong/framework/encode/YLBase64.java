package com.hualong.framework.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the framework's YLBase64: standard Base64 (no line breaks) of the UTF-8 bytes.
 */
public class YLBase64 {

	/** A null text gives "". */
	public static String encode(String text) {
		return text == null ? "" : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
