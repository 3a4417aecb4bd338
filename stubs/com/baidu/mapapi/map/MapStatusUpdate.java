package com.baidu.mapapi.map;

/** Stand-in for the map SDK's camera change: carries the status that BaiduMap.setMapStatus applies. */
public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
