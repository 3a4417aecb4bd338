/*
 * Maps an AQI reading given as a string to a four-element array: grade, description, a slot that
 * stays "N/A", and a colour int written as a decimal string.
 */
package com.garvidor.szjt.util;

import android.graphics.Color;

import com.hualong.framework.log.Logger;

public class PmUtils {

	public static String[] getLevel(String pms) {

		String[] level = new String[4];
		level[0] = "N/A";
		level[1] = "N/A";
		level[2] = "N/A";
		level[3] = "0";

		try {
			// Input that is not numeric, including null, throws here. The exception is caught, and
			// the defaults "N/A", "N/A", "N/A" and "0" are returned.
			int iAQI = Integer.parseInt(pms);// java.lang.NumberFormatException
			// The upper bounds are exclusive, so 150 falls in 三级. Negative values also land in
			// this first branch.
			if (iAQI < 51) {// 0~50 (含0)
				level[0] = "一级";
				level[1] = "优";
				level[3] = "" + Color.rgb(0, 228, 0);
			} else if (iAQI < 101) {// 51~100（含51）
				level[0] = "二级";
				level[1] = "良";
				level[3] = "" + Color.rgb(255, 255, 0);
			} else if (iAQI < 151) {// 101~150（含101）
				level[0] = "三级";
				level[1] = "轻度污染";
				level[3] = "" + Color.rgb(255, 126, 0);
			} else if (iAQI < 201) {// 151~200（含151）
				level[0] = "四级";
				level[1] = "中度污染";
				level[3] = "" + Color.rgb(255, 0, 0);
			} else if (iAQI < 301) {// 201~300（含201）
				level[0] = "五级";
				level[1] = "重度污染";
				level[3] = "" + Color.rgb(153, 0, 76);
			} else if (301 <= iAQI) {// 大于300（含301）
				level[0] = "六级";
				level[1] = "严重污染";
				level[3] = "" + Color.rgb(126, 0, 35);
			}
		} catch (Exception e) {
			Logger.e("PmUtils", e.getMessage(), e);
		}

		return level;
	}

}
