/*
 * Holds one value and time of a chart curve. parseItems reads a response with "code", "message"
 * and a "Point" array into a YLResult, and fromJson turns each element into a point. Elements
 * whose number cannot be read are left out of the list.
 */
package com.garvidor.szjt.bean;

import com.hualong.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 表示曲线图的一个点
 */
public class LinePoint implements Serializable {

	/** 点的数值 */
	private float number;
	/** 点的时间 */
	private String time;

	public float getNumber() {
		return number;
	}

	public void setNumber(float number) {
		this.number = number;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 公共方法，从一个json对象解析出model，格式：
	 * 
	 * { "DateTime" : 时间 , "Num" : 数值 }
	 */
	public static LinePoint fromJson(JSONObject jsonObject) {
		LinePoint point = null;
		// A null object gives a null point.
		if (jsonObject != null) {
			point = new LinePoint();

			// A missing or non-numeric "Num" makes parseFloat throw; such a point is returned as
			// null, and parseItems skips it.
			try {
				point.setNumber(Float.parseFloat(jsonObject.optString("Num")));
			} catch (NumberFormatException e) {
				return null;
			}
			// Set after the number, so a point that fails the number check is never half built; a
			// missing "DateTime" gives an empty string.
			point.setTime(jsonObject.optString("DateTime"));
		}

		return point;
	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 *            返回的json字符串
	 * @return 点列表
	 */
	public static YLResult<List<LinePoint>> parseItems(final String json) {
		// result stays null when the text is not valid JSON, because the JSONObject constructor
		// throws before the result is created.
		YLResult<List<LinePoint>> result = null;
		try {
			JSONObject allDataJsonObject = new JSONObject(json);
			result = new YLResult<List<LinePoint>>();
			result.setCode(allDataJsonObject.optString("code"));
			result.setMessage(allDataJsonObject.optString("message"));
			// json数组数据
			JSONArray jsonArray = allDataJsonObject.optJSONArray("Point");
			// Without a "Point" array, the result keeps its code and message but its data stays
			// unset.
			if (jsonArray != null) {
				List<LinePoint> list = new ArrayList<LinePoint>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// A non-object element throws here; the catch then returns the result with
					// code and message but no data, because setData is never reached.
					JSONObject jsonData = jsonArray.getJSONObject(i);
					LinePoint point = fromJson(jsonData);
					if (point != null) {
						list.add(point);
					}
				}
				result.setData(list);
			}
		} catch (Exception e) {
			Logger.e("", "", e);
		}

		return result;

	}

}
