/*
 * Serializable value object for one line on a map: an id, the ordered coordinate points that trace
 * the route, and the station list. The setters store the given lists directly, so the caller and
 * this object share the same list instances.
 */
package com.garvidor.szjt.vo;

import com.garvidor.szjt.bean.LineLatAndLon;
import com.garvidor.szjt.bean.StationInfo;

import java.io.Serializable;
import java.util.List;

public class MapLine  implements Serializable{
	private String lineId;
	private List<LineLatAndLon> pointList; // 线路坐标
	private List<StationInfo> stationInfoList; // 站点列表
	
	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public List<LineLatAndLon> getPointList() {
		return pointList;
	}

	public void setPointList(List<LineLatAndLon> pointList) {
		this.pointList = pointList;
	}

	public List<StationInfo> getStationInfoList() {
		return stationInfoList;
	}

	public void setStationInfoList(List<StationInfo> stationInfoList) {
		this.stationInfoList = stationInfoList;
	}

}
