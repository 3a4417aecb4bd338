package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for the old map SDK's camera controller: moves the map of its MapView at once (no animation). */
public class MapController {

	private final BaiduMap map;

	MapController(BaiduMap map) {
		this.map = map;
	}

	public void animateTo(GeoPoint point) {
		map.move(point, Float.NaN);
	}

	public void setCenter(GeoPoint point) {
		map.move(point, Float.NaN);
	}

	public void setZoom(float zoom) {
		map.move(null, zoom);
	}
}
