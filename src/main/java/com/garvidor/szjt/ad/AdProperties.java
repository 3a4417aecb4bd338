/*
 * Builds the relative request string for an ad slot and fetches that slot's XML. getAdUrl sizes
 * the request to the screen: slot IDs ending in "100" ask for the full screen height, others for
 * the ad_height dimension, and the width is always the screen width. For example
 * getAdNumber("100") gives "1031000100", which ends in "100" and so gets full-screen height.
 * getAdInfoString encodes that string with iCityMachine and returns the HTTP response body.
 */
package com.garvidor.szjt.ad;

import android.content.Context;

import com.hualong.framework.kit.StringKit;
import com.hualong.framework.net.HttpKit;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.util.iCityMachine;

/**
 * 广告信息属性配置（广告位ID，网络资源路径等信息）
 */
public class AdProperties {

	/**
	 * 获取广告唯一标识
	 */
	public static String getAdNumber(String position) {
		return "1031000" + position;
	}

	/**
	 * 获取广告地址
	 */
	public static String getAdUrl(String indentify) {
		Context context = MyApplication.getInstance();
		int advertisementY = 0;
		if (indentify != null && indentify.endsWith("100")) {
			advertisementY = context.getResources().getDisplayMetrics().heightPixels;
		} else {
			advertisementY = (int) context.getResources().getDimension(
					R.dimen.ad_height);
		}
		String cityName = "";
		if (StringKit.isEmpty(cityName)) {
			cityName = "苏州市";
		}
		String uri = "getAdInfo?id=%s&device=%d&advertisementX=%d&advertisementY=%d&city=%s";
		return String.format(uri, indentify,
				102, context.getResources().getDisplayMetrics().widthPixels,
				advertisementY, cityName);
	}

	/**
	 * 获取广告信息
	 */
	public static String getAdInfoString(String indentify) {
		String url = AdProperties.getAdUrl(indentify);
		String xml = HttpKit.getStringResponse(iCityMachine.encode_for_common(url));
		return xml;
	}

}
