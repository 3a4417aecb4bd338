/*
 * Holds one station in a metro fare query: its id, names, arrival time and fare, all as the
 * server's text. getNameForSubway shortens the name with the shared SubStation rule.
 */
package com.garvidor.szjt.bean;

/***
 * 地铁区间到站时间和票价
 */
public class SubwayPrice {
	private String stationId;
	private String stationName;
	private String stationEName;
	private String inTime;
	/**
	 * The fare stays text, so no arithmetic or currency formatting happens here.
	 */
	private String price;

	public String getNameForSubway() {
		return SubStation.trimName(stationName, "轨道交通");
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

	public String getStationEName() {
		return stationEName;
	}

	public void setStationEName(String stationEName) {
		this.stationEName = stationEName;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
