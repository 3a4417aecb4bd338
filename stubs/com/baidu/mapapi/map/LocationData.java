package com.baidu.mapapi.map;

/** Stand-in for the old map SDK's location data shown by MyLocationOverlay (degrees). */
public class LocationData {

	public double latitude;
	public double longitude;
}
