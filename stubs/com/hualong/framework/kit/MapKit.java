package com.hualong.framework.kit;

/**
 * Stand-in for the framework's MapKit: great-circle distance between two points.
 */
public class MapKit {
	private static final double EARTH_RADIUS = 6378137;

	/** Distance in metres (haversine); arguments in degrees, latitude first. */
	public static long getDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)));
	}
}
