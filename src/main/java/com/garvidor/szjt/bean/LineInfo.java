/*
 * Describes one bus line serving a stop, with live arrival data for both sides of the road. The
 * plain fields cover one platform and the "Second" fields mirror them for the other, each set
 * filled on its own through the setters.
 */
package com.garvidor.szjt.bean;

import java.io.Serializable;

/***
 * 站点上的线路信息，含实时到站（Distance）; the "Second" fields hold the same values for the
 * stop on the opposite side of the road.
 */
public class LineInfo implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String direction;
	private String station;// 最近车辆所在站
	/**
	 * Stops away as CommonUtils.getDistanceDesc reads it; -2 (show nothing) until known.
	 */
	private int distance = -2;
	private String directionSecond;
	private String stationSecond;
	/**
	 * Starts at -2 like distance, so a line with no data for the far side also shows nothing
	 * there.
	 */
	private int distanceSecond = -2;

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

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setDirectionSecond(String directionSecond) {
		this.directionSecond = directionSecond;
	}

	public String getStationSecond() {
		return stationSecond;
	}

	public void setStationSecond(String stationSecond) {
		this.stationSecond = stationSecond;
	}

	public int getDistanceSecond() {
		return distanceSecond;
	}

	public void setDistanceSecond(int distanceSecond) {
		this.distanceSecond = distanceSecond;
	}
}
