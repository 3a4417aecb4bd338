/*
 * Serializable holder that pairs a subway station with a subway line for a custom item; the
 * accessors only store and return the two references.
 */
package com.garvidor.szjt.ui.custom;

import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;

import java.io.Serializable;

/**
 * 自定义地铁类型
 */
public class CustomTypeSubway implements Serializable{
	
	/**
	 * 自定义地铁类型：地铁站点
	 */
	private SubStation station;
	
	/**
	 * 自定义地铁类型：地铁线路
	 */
	private SubLine line;

	public SubStation getStation() {
		return station;
	}

	public void setStation(SubStation station) {
		this.station = station;
	}

	public SubLine getLine() {
		return line;
	}

	public void setLine(SubLine line) {
		this.line = line;
	}
}
