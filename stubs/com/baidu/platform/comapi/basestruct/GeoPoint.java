package com.baidu.platform.comapi.basestruct;

/**
 * Stand-in for the old map SDK's micro-degree point. It extends the newer GeoPoint (and so LatLng),
 * which lets the old and new screens share one point.
 */
public class GeoPoint extends com.baidu.mapapi.model.inner.GeoPoint {

	public GeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}
}
