package com.hualong.framework.kit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the framework's ImageKit: decodes image bytes.
 */
public class ImageKit {

	/** The decoded bitmap, or null for empty or undecodable bytes. */
	public static Bitmap bytesToBitmap(byte[] bytes) {
		return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
