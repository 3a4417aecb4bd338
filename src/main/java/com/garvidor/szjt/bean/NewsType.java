/*
 * Holds one information category, made of a guid and a display name. parseNewsTypes reads a
 * response with "code", "message" and an "InfoTypeConfig" array into a YLResult, and fromJson
 * builds each entry.
 */
package com.garvidor.szjt.bean;

import com.hualong.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息类型
 */
public class NewsType implements Serializable {

	/**
	 * 标志
	 */
	private String guid;

	/**
	 * 信息类型名称
	 */
	private String name;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 公共方法，从一个json对象解析出model。
	 * 
	 * 2个字段
	 * 
	 * { "Guid" : 标志 , "ITypeName" : 类型名称 }
	 */
	public static NewsType fromJson(JSONObject jsonObject) {
		NewsType type = null;
		if (jsonObject != null) {
			type = new NewsType();
			// Missing fields become empty strings through optString rather than null.
			type.setGuid(jsonObject.optString("Guid"));
			type.setName(jsonObject.optString("ITypeName"));
		}
		return type;
	}

	/**
	 * 解析数据
	 * 
	 * @param json
	 *            返回的json字符串
	 * @return 信息类型列表
	 */
	public static YLResult<List<NewsType>> parseNewsTypes(final String json) {
		// result stays null only if the text is not valid JSON.
		YLResult<List<NewsType>> result = null;
		try {
			JSONObject allDataJsonObject = new JSONObject(json);
			result = new YLResult<List<NewsType>>();
			result.setCode(allDataJsonObject.optString("code"));
			result.setMessage(allDataJsonObject.optString("message"));
			// json数组数据
			JSONArray jsonArray = allDataJsonObject.optJSONArray("InfoTypeConfig");
			// When "InfoTypeConfig" is absent or not an array, data is left unset but code and
			// message are kept.
			if (jsonArray != null) {
				List<NewsType> list = new ArrayList<NewsType>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonData = jsonArray.getJSONObject(i);
					// No null check is needed because getJSONObject returns an object or throws.
					list.add(fromJson(jsonData));
				}
				result.setData(list);
			}
		} catch (Exception e) {
			// A non-object element throws inside the loop, so the list built so far is discarded
			// and only code and message are returned.
			Logger.e("", "", e);
		}

		return result;

	}

}
