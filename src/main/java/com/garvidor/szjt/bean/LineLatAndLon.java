/*
 * Holds one latitude/longitude point of a line's route and builds such points from JSON objects or
 * arrays.
 */
package com.garvidor.szjt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路坐标点
 */
public class LineLatAndLon implements Serializable {

	private static final long serialVersionUID = 9010321334618871579L;

	private double lat;// 纬度
	private double lon;// 经度

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public static LineLatAndLon fromJsonObject(JSONObject jsonObject) {
		LineLatAndLon lineLatAndLon = new LineLatAndLon();
		// optDouble gives NaN when "lat" or "lon" is missing or not numeric, so a point can hold
		// NaN coordinates.
		lineLatAndLon.lat = jsonObject.optDouble("lat");
		lineLatAndLon.lon = jsonObject.optDouble("lon");
		return lineLatAndLon;
	}

	public static List<LineLatAndLon> fromJsonArray(JSONArray jsonArray) throws JSONException {
		List<LineLatAndLon> stationList = new ArrayList<LineLatAndLon>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// getJSONObject throws if an element is not an object; the exception reaches the
			// caller and no partial list is returned.
			stationList.add(fromJsonObject(jsonArray.getJSONObject(i)));
		}
		return stationList;
	}

}
