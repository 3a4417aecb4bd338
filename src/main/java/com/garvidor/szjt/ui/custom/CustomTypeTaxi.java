package com.garvidor.szjt.ui.custom;

import java.io.Serializable;

/**
 * Saved home card of type TAXI: a one-tap order's address, car type and point.
 */
public class CustomTypeTaxi implements Serializable{

	/**
	 * Pick-up address.
	 */
	private String orderAddress;

	/**
	 * Car type: 0 normal, anything else comfort.
	 */
	private int orderType;

	/**
	 * Pick-up point in millionths of a degree; 0 when no point was chosen.
	 */
	private int lat1E6;
	private int lon1E6;

	public String getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(String orderAddress) {
		this.orderAddress = orderAddress;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getLat1E6() {
		return lat1E6;
	}

	public void setLat1E6(int lat1E6) {
		this.lat1E6 = lat1E6;
	}

	public int getLon1E6() {
		return lon1E6;
	}

	public void setLon1E6(int lon1E6) {
		this.lon1E6 = lon1E6;
	}
}
