package com.garvidor.szjt.ui.map.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking route on a map: a line from the route's start to its end, with a marker on each
 * end. Nothing is drawn before setData, or for an end without a location.
 */
public class WalkingRouteOverlay {

	private final BaiduMap mBaiduMap;
	private WalkingRouteLine mRouteLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		this.mBaiduMap = baiduMap;
	}

	public void setData(WalkingRouteLine line) {
		this.mRouteLine = line;
	}

	public void addToMap() {
		if (mBaiduMap == null || mRouteLine == null || mRouteLine.getStarting() == null
				|| mRouteLine.getTerminal() == null) {
			return;
		}
		LatLng start = mRouteLine.getStarting().getLocation();
		LatLng end = mRouteLine.getTerminal().getLocation();
		if (start == null || end == null) {
			return;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(start);
		points.add(end);
		mBaiduMap.addOverlay(new PolylineOptions().width(10).color(0xAA3A7BD5).points(points));
		mBaiduMap.addOverlay(new MarkerOptions().position(start));
		mBaiduMap.addOverlay(new MarkerOptions().position(end));
	}
}
