/*
 * Describes one platform of a station with its pinyin name, category, position, distance and metro
 * hours. trimName gives shorter names for display and is shared with StationInfo and SubwayPrice.
 * getDBSubStation copies the storable subset into a database record.
 */
package com.garvidor.szjt.bean;

import com.garvidor.szjt.data.ServiceCenter;

import java.io.Serializable;

/***
 * 站点（某一侧的站台）; lat and lon are degrees in map coordinates.
 */
public class SubStation implements Serializable {
	private static final long serialVersionUID = 2317440516807425914L;

	private String id;
	private String name;
	/**
	 * Starts as "" rather than null, unlike the other strings.
	 */
	private String ename = "";// 拼音
	private String position;
	/**
	 * A ServiceCenter kind, null until set.
	 */
	private ServiceCenter.Kind category;
	private double lat;
	private double lon;
	private String favId;
	private long distance;// 米
	private String code;

	// 地铁首末班时间
	private String timeFirst;
	private String timeEnd;

	/**
	 * Names starting with prefix lose every prefix and one trailing "站" (kept in "车站" and a lone
	 * "站"), e.g. "轨道交通乐桥站" with "轨道交通" gives "乐桥"; other names are unchanged.
	 */
	static String trimName(String name, String prefix) {
		// A null name passes through as null, and only a leading prefix triggers removal, so
		// "乐桥公交" stays unchanged.
		if (name != null && name.startsWith(prefix)) {
			name = name.replace(prefix, "");
			// Checking "车站" first keeps names such as "公交火车站", which becomes "火车站" rather than
			// "火车".
			if (name.length() > 1 && !name.endsWith("车站") && name.endsWith("站")) {
				name = name.substring(0, name.length() - 1);
			}
		}
		return name;
	}

	public String getNameForSubway() {
		return trimName(name, "轨道交通");
	}

	public String getNameForBus() {
		return trimName(name, "公交");
	}

	/**
	 * Copies the five stored fields, as DBSubStation.getSubStation reads them back.
	 */
	public DBSubStation getDBSubStation() {
		// id goes to stationId. ename, category, favId, distance, code and the metro times are not
		// copied, so a record built here carries none of them.
		DBSubStation station = new DBSubStation();
		station.setStationId(id);
		station.setName(name);
		station.setPosition(position);
		station.setLat(lat);
		station.setLon(lon);
		return station;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public ServiceCenter.Kind getCategory() {
		return category;
	}

	public void setCategory(ServiceCenter.Kind category) {
		this.category = category;
	}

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

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTimeFirst() {
		return timeFirst;
	}

	public void setTimeFirst(String timeFirst) {
		this.timeFirst = timeFirst;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}
}
