/*
 * Keeps the subway station search history in the ActiveAndroid table "DBSubwayStations", where
 * every field is a column. Rows are keyed by stationId, compared with SubStation.getId(): isSaved
 * checks for a row and unFavor deletes one. getDBSubwayStation and getSubStation convert between a
 * SubStation and a record using the same five fields, so a round trip keeps id, name, position,
 * lat and lon. getLimit6Station returns the newest six entries.
 */
package com.garvidor.szjt.bean;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 轨道交通搜索历史站点
 */
@Table(name = "DBSubwayStations")
public class DBSubwayStation extends com.activeandroid.Model implements Serializable {

	private static final long serialVersionUID = -1144186153629065803L;

	@Column(name = "stationId")
	private String stationId = "";
	@Column(name = "stationName")
	private String stationName = "";
	@Column(name = "lat")
	private double lat = 0;
	@Column(name = "lon")
	private double lon = 0;
	@Column(name = "stationPos")
	private String stationPos;

	public static boolean isSaved(SubStation subStation) {
		// Any matching row counts, so duplicate rows for one stationId still give true.
		List<DBSubwayStation> notes = new Select().from(DBSubwayStation.class).where("stationId = ?", subStation.getId())
				.execute();
		return (notes != null && notes.size() > 0);
	}

	public static void unFavor(SubStation subStation) {
		// Deletes every row with this stationId.
		new Delete().from(DBSubwayStation.class).where("stationId = ?", subStation.getId()).execute();
	}

	public static List<SubStation> getLimit6Station() {
		// Row id descending returns the latest history entries first, at most six; ret stays null
		// only if execute() gives null.
		List<DBSubwayStation> recordList = new Select().from(DBSubwayStation.class).orderBy("id DESC").limit(6).execute();
        List<SubStation> ret = null;
        if(recordList!=null){
         ret = new ArrayList<SubStation>();
         for (DBSubwayStation recordStation : recordList) {
            ret.add(recordStation.getSubStation());
        }   
        }
		return ret;
	}
	
	public SubStation getSubStation() {
		SubStation subStation = new SubStation();
		subStation.setId(getStationId());
		subStation.setLat(getLat());
		subStation.setLon(getLon());
		subStation.setName(getStationName());
		subStation.setPosition(getStationPos());
		return subStation;
	}
	
	public static DBSubwayStation getDBSubwayStation(SubStation subStation) {
		// Builds a new, unsaved record; it reaches the table only when save() is called on it, and
		// nothing here prevents a second row with the same stationId.
		DBSubwayStation record = new DBSubwayStation();
		record.setStationId(subStation.getId());
		record.setLat(subStation.getLat());
		record.setLon(subStation.getLon());
        record.setStationName(subStation.getName());
        record.setStationPos(subStation.getPosition());
		return record;
	}


	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationPos() {
		return stationPos;
	}

	public void setStationPos(String stationPos) {
		this.stationPos = stationPos;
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

}
