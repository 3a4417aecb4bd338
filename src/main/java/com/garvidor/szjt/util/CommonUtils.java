/*
 * Stateless string and number helpers for display text: digit extraction, distance labels from
 * status codes, dp-to-pixel conversion, compass headings, and shortened plate and time strings.
 */
package com.garvidor.szjt.util;

import android.content.Context;
import android.util.TypedValue;

import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;

public class CommonUtils {
	// 提取数字串
	public static String getDigit(String src) {
		if (src == null)
			return null;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < src.length(); i++) {
			char ch = src.charAt(i);
			if (Character.isDigit(ch))
				sb.append(ch);
			else
				break;
		}
		// Only the leading run of digits is kept: "12路" gives "12". If the first character is not
		// a digit, the input comes back unchanged, so "K1" gives "K1".
		return sb.length() != 0 ? sb.toString() : src;
	}

	public static String getDistanceDesc(int distance) {
		Context context = MyApplication.getInstance();
		String distanceDesc = "";
		// The values 0, 1, -1 and -2 are status codes with fixed labels, and -2 gives an empty
		// string.
		if (distance == 0) {
			distanceDesc = context.getString(R.string.timer_arriving);
		} else if (distance == 1) {
			distanceDesc = context.getString(R.string.timer_arrived);
		} else if (distance == -1) {
			distanceDesc = context.getString(R.string.timer_unstart);
		} else if (distance == -2) {
			distanceDesc = "";
		} else {
			// Any other value is shown as distance minus one, so 3 is formatted as 2.
			distanceDesc = String.format(context.getString(R.string.timer_distance), distance - 1);
		}
		return distanceDesc;
	}

	public static int dip2px(Context mContext, float dpValue) {
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources()
				.getDisplayMetrics());
		return Math.round(fPx);
	}

	/** Heading in degrees (0 = north, clockwise) as one of eight directions; null for NaN. */
	public static String convertDegreeToDescription(float degree) {
		if (Float.isNaN(degree))
			return null;
		// The double modulo normalises negative angles, and the final % 8 folds a rounded 8 back
		// to north. For -30, -30 % 360 = -30, plus 360 gives 330, 330 / 45 = 7.33 rounds to 7,
		// "西北". For 350, 7.78 rounds to 8, and 8 % 8 = 0 gives "北".
		int index = Math.round(((degree % 360 + 360) % 360) / 45) % 8;
		return new String[] { "北", "东北", "东", "东南", "南", "西南", "西", "西北" }[index];
	}

	/** The plate without its leading province character, e.g. "苏E12345" gives "E12345". */
	public static String getShortCard(String card) {
		// A first character above 127 means a non-ASCII leading character. Strings of one
		// character or less are returned as they are.
		return card != null && card.length() > 1 && card.charAt(0) > 127 ? card.substring(1) : card;
	}

	public static String getShortTime(String time) {
		// This keeps the first five characters, so "08:30:00" becomes "08:30". Shorter strings and
		// null pass through unchanged.
		if (time == null || time.length() <= 5)
			return time;
		return time.substring(0, 5);
	}
}
