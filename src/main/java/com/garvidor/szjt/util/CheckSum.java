package com.garvidor.szjt.util;

import com.hualong.framework.log.Logger;

public class CheckSum {
	private static final String TAG = CheckSum.class.getSimpleName();

	/**
	 * Sums the unsigned values of the string's bytes.
	 * 
	 * @param str
	 * @return checksum
	 */
	public static long checksum(String str) {
		long check_sum = 0;

		// A null string is caught and yields 0.
		try {
			byte[] data = str.getBytes();
			for (int i = 0; i < data.length; i++) {
				byte b = data[i];

				// Masking counts each byte as 0..255, so byte -61 adds 195.
				check_sum += (b & 0xff);
			}

			Logger.d(TAG, String.format("CheckSum: %s", check_sum));
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}

		return check_sum;
	}
}
