package com.baidu.location;

/** Stand-in for the location SDK's fix: a position in degrees with a fixed accuracy and heading. */
public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres; the stand-in device always claims 10 m. */
	public float getRadius() {
		return 10f;
	}

	/** Heading in degrees clockwise from north; the stand-in device always faces north. */
	public float getDirection() {
		return 0f;
	}
}
