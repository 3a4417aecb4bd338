/*
 * Describes one stop along a bus line and, when a vehicle is there, its arrival time, departure
 * time and plate, filled field by field through setters.
 */
package com.garvidor.szjt.bean;

import java.io.Serializable;

/***
 * 线路上的站点，含实时车辆（inTime/outTime/inCard 只在有车时填写）
 */
public class StationInfo implements Serializable {
	private static final long serialVersionUID = -8016275314093540719L;

	private String id;
	private String name;
	private String code;
	private String inTime;
	private String outTime;
	private String inCard;// 车牌

	public String getNameForBus() {
		// Strips the "公交" prefix with the shared SubStation rule; a name without that prefix comes
		// back unchanged, and null stays null.
		return SubStation.trimName(name, "公交");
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getOutTime() {
		return outTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public String getInCard() {
		return inCard;
	}

	public void setInCard(String inCard) {
		this.inCard = inCard;
	}
}
