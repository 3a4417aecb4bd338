package com.garvidor.szjt.bean;

import com.hualong.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息（新闻）
 */
public class News implements Serializable {
	private static final long serialVersionUID = -3539517512271640283L;

	/**
	 * CHART opens the chart of businessType, MAP the map at lat/lon; any other type is plain text
	 * (null).
	 */
	public enum MessageType {
		CHART, MAP
	}

	private String title;
	private String time;
	private String content;
	/** Base64 (no line breaks) of the picture, or "". */
	private String imageData;
	private MessageType messageType;
	private String businessType;
	private double lat;
	private double lon;

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getImageData() {
		return imageData;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public String getBusinessType() {
		return businessType;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * { "Title", "Time", "Content", "ImageData", "MessageType" : CHART / MAP / other,
	 * "BusinessType", "Lat", "Lon" }
	 */
	private static News fromJson(JSONObject jsonObject) {
		News news = new News();
		news.title = jsonObject.optString("Title");
		news.time = jsonObject.optString("Time");
		news.content = jsonObject.optString("Content");
		news.imageData = jsonObject.optString("ImageData");
		String type = jsonObject.optString("MessageType");
		for (MessageType t : MessageType.values()) {
			if (t.name().equals(type)) {
				news.messageType = t;
			}
		}
		news.businessType = jsonObject.optString("BusinessType");
		news.lat = jsonObject.optDouble("Lat", 0);
		news.lon = jsonObject.optDouble("Lon", 0);
		return news;
	}

	/**
	 * 解析数据: { "code", "message", "Info" : [ news... ] }. Null only when json is not a valid
	 * object; data stays null when "Info" is absent.
	 */
	public static YLResult<List<News>> parseNews(final String json) {
		YLResult<List<News>> result = null;
		try {
			JSONObject allDataJsonObject = new JSONObject(json);
			result = new YLResult<List<News>>();
			result.setCode(allDataJsonObject.optString("code"));
			result.setMessage(allDataJsonObject.optString("message"));
			JSONArray jsonArray = allDataJsonObject.optJSONArray("Info");
			if (jsonArray != null) {
				List<News> list = new ArrayList<News>();
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(fromJson(jsonArray.getJSONObject(i)));
				}
				result.setData(list);
			}
		} catch (Exception e) {
			Logger.e("", "", e);
		}
		return result;
	}
}
