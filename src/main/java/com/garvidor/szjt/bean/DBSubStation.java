/*
 * Stores stations the user saved or searched in the ActiveAndroid table "DBSubStations", with
 * stationId, name, position, lat and lon as columns. Unlike DBSubwayStation, the static helpers
 * match rows by station name rather than by id: isSaved tests for a match, unFavor deletes
 * matches, and getLimit6Station returns the newest six as SubStation objects. getNameForSubway and
 * getNameForBus remove a prefix and a trailing "站" for display. getSubStation copies the persisted
 * columns into a SubStation.
 */
package com.garvidor.szjt.bean;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garvidor.szjt.data.ServiceCenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 轨道交通、公交站点，搜索结果
 */
@Table(name = "DBSubStations")
public class DBSubStation extends com.activeandroid.Model implements Serializable {

	private static final long serialVersionUID = 7215347014953062696L;

	@Column(name = "stationId")
	private String stationId = "";
	@Column(name = "name")
	private String name = "";
	private String ename = "";
	@Column(name = "position")
	private String position;
	private ServiceCenter.Kind category;
	@Column(name = "lat")
	private double lat = 0;
	@Column(name = "lon")
	private double lon = 0;
	private String favId;
	private long distance;
	private String code;

	// 地铁首末班时间
	private String timeFirst;
	private String timeEnd;

	public static boolean isSaved(SubStation subStation) {
		// The match is on name, so two different stations with the same name are treated as one
		// saved entry.
		List<DBSubStation> notes = new Select().from(DBSubStation.class).where("name = ?", subStation.getName())
				.execute();
		return (notes != null && notes.size() > 0);
	}

	public static void unFavor(SubStation subStation) {
		// Deletes every row with this name, including rows for other stations that share it.
		new Delete().from(DBSubStation.class).where("name = ?", subStation.getName()).execute();
	}

	public static List<SubStation> getLimit6Station() {
		// Row id descending gives the most recently inserted stations first, at most six.
		List<DBSubStation> recordList = new Select().from(DBSubStation.class).orderBy("id DESC").limit(6).execute();
		// ret stays null only if execute() gives null; an empty table yields an empty list.
		List<SubStation> ret = null;
		if (recordList != null) {
			ret = new ArrayList<SubStation>();
			for (DBSubStation recordStation : recordList) {
				ret.add(recordStation.getSubStation());
			}
		}

		return ret;
	}

	public static SubStation fromInfo(StationInfo stationInfo) {

		// A null StationInfo gives null; otherwise only name and id are copied, with no
		// coordinates or position.
		if (stationInfo == null)
			return null;

		SubStation subStation = new SubStation();
		subStation.setName(stationInfo.getName());
		subStation.setId(stationInfo.getId());
		return subStation;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getName() {
		return name;
	}

	/**
	 * UI需求处理，将轨道交通站点去除掉“轨交”和结尾处理
	 */
	public String getNameForSubway() {
		String name = getName();
		if (name != null) {
			// Only names starting with "轨交" are trimmed; every "轨交" is removed, e.g. "轨交人民广场站"
			// becomes "人民广场站" and then "人民广场".
			if (name.startsWith("轨交")) {
				name = name.replace("轨交", "");
				// A trailing "站" is kept when the name ends in "车站" or has only one character.
				if (name.length() > 1 && !name.endsWith("车站") && name.endsWith("站")) {
					name = name.substring(0, name.length() - 1);
				}
			}
		}
		return name;
	}
	
	/**
	 * UI需求处理，将公交站点去除掉“公交”和结尾处理
	 */
	public String getNameForBus() {
		String name = getName();
		if (name != null) {
			// Same trimming as the subway version but for the "公交" prefix: "公交火车站" becomes "火车站"
			// and keeps its ending because it ends in "车站".
			if (name.startsWith("公交")) {
				name = name.replace("公交", "");
				if (name.length() > 1 && !name.endsWith("车站") && name.endsWith("站")) {
					name = name.substring(0, name.length() - 1);
				}
			}
		}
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

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	@Override
	public String toString() {
		return getName();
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

	/**
	 * Copies the five persisted columns; category, distance, code and the first and last train
	 * times are not carried over.
	 */
	public SubStation getSubStation() {
		SubStation subStation = new SubStation();
		subStation.setId(getStationId());
		subStation.setLat(getLat());
		subStation.setLon(getLon());
		subStation.setName(getName());
		subStation.setPosition(getPosition());
		return subStation;
	}
}
