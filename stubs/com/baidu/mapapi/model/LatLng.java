package com.baidu.mapapi.model;

/**
 * Stand-in for the map SDK's point in degrees. The E6 fields hold the same point in millionths of
 * a degree, rounded. The micro-degree GeoPoint classes extend this one, so either kind of point is
 * accepted wherever a LatLng is.
 */
public class LatLng {

	public final double latitude;
	public final double longitude;
	public final int latitudeE6;
	public final int longitudeE6;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		latitudeE6 = (int) Math.round(latitude * 1e6);
		longitudeE6 = (int) Math.round(longitude * 1e6);
	}
}
