package com.baidu.mapapi.map;

/** Stand-in for the map SDK's "my location" data, drawn by MapView as a dot with its accuracy circle. */
public class MyLocationData {

	final double latitude;
	final double longitude;
	final float accuracy;

	MyLocationData(double latitude, double longitude, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public static class Builder {

		private double latitude;
		private double longitude;
		private float accuracy;

		public Builder accuracy(float metres) {
			accuracy = metres;
			return this;
		}

		/** The stand-in draws no heading arrow, so the direction is not kept. */
		public Builder direction(float degrees) {
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude, accuracy);
		}
	}
}
