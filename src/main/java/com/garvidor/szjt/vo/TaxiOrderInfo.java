/*
 * Serializable holder for a list of POI results and one coordinate kept as integers. Setters store
 * values as given, and the POI list stays null until it is set.
 */
package com.garvidor.szjt.vo;

import com.garvidor.szjt.bean.PoiBean;

import java.io.Serializable;
import java.util.List;

public class TaxiOrderInfo implements Serializable {
	private List<PoiBean> poiList = null; // 坐标地址
	/**
	 * Integer latitude and longitude use the same E6 scaling as the location values read
	 * elsewhere.
	 */
	private int lat1E6;// 纬度
	private int lon1E6;// 经度

	public List<PoiBean> getPoiList() {
		return poiList;
	}

	public void setPoiList(List<PoiBean> poiList) {
		this.poiList = poiList;
	}

	public int getLat1E6() {
		return lat1E6;
	}

	public void setLat1E6(int lat1e6) {
		lat1E6 = lat1e6;
	}

	public int getLon1E6() {
		return lon1E6;
	}

	public void setLon1E6(int lon1e6) {
		lon1E6 = lon1e6;
	}

}
