/*
 * Holds one public bicycle station read from a JSON array. fromJsonArray builds the list in array
 * order and reads each field leniently, so a missing key gives an empty name or address, or a
 * coordinate of 0, rather than an exception.
 */
package com.garvidor.szjt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共自行车站点; lat and lon are degrees in map coordinates, 0 when missing.
 */
public class Bike implements Serializable {
	private static final long serialVersionUID = 6152471063302744201L;

	private String name;
	private String address;
	private double lat;
	private double lon;

	/**
	 * One Bike per object of bike.json: { "name", "address", "lat", "lon" }.
	 */
	public static List<Bike> fromJsonArray(JSONArray array) throws JSONException {
		List<Bike> list = new ArrayList<Bike>();
		// An element that is not an object makes getJSONObject throw JSONException, which ends the
		// whole parse and returns no partial list.
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Bike bike = new Bike();
			bike.name = object.optString("name");
			bike.address = object.optString("address");
			bike.lat = object.optDouble("lat", 0);
			bike.lon = object.optDouble("lon", 0);
			list.add(bike);
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
