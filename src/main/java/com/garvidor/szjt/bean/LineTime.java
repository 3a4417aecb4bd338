/*
 * Holds the first and last departure of a line, each with its terminal's id, name and time as
 * text, filled through setters.
 */
package com.garvidor.szjt.bean;

/***
 * 线路首末班时间
 */
public class LineTime {
	private String firstStationId;
	private String firstStationName;
	/**
	 * The time is kept as the server's text and not parsed here, so any format check falls to the
	 * caller.
	 */
	private String firstTime;
	private String lastStationId;
	private String lastStationName;
	private String lastTime;

	public void setFirstStationId(String firstStationId) {
		this.firstStationId = firstStationId;
	}

	public String getFirstStationName() {
		return firstStationName;
	}

	public void setFirstStationName(String firstStationName) {
		this.firstStationName = firstStationName;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public void setLastStationId(String lastStationId) {
		this.lastStationId = lastStationId;
	}

	public String getLastStationName() {
		return lastStationName;
	}

	public void setLastStationName(String lastStationName) {
		this.lastStationName = lastStationName;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
