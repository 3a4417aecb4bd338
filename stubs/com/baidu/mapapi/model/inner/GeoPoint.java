package com.baidu.mapapi.model.inner;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the map SDK's micro-degree point: a LatLng given in millionths of a degree. */
public class GeoPoint extends LatLng {

	public GeoPoint(double latitudeE6, double longitudeE6) {
		super(latitudeE6 / 1e6, longitudeE6 / 1e6);
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
