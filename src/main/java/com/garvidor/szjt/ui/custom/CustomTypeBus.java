package com.garvidor.szjt.ui.custom;

import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.SubStation;

import java.io.Serializable;
import java.util.List;

/**
 * Saved home card of type BUS: a stop and the lines to watch there.
 */
public class CustomTypeBus implements Serializable{

	/**
	 * The chosen bus stop.
	 */
	private SubStation station;

	/**
	 * The lines chosen at that stop.
	 */
	private List<LineInfo> lineList;

	/**
	 * Either field may be null until set. The list and its LineInfo items must be serializable
	 * for instances to serialize.
	 */
	public SubStation getStation() {
		return station;
	}

	public void setStation(SubStation station) {
		this.station = station;
	}

	public List<LineInfo> getLineList() {
		return lineList;
	}

	public void setLineList(List<LineInfo> lineList) {
		this.lineList = lineList;
	}
}
