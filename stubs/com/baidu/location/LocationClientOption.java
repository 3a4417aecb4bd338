package com.baidu.location;

/**
 * Stand-in for the location SDK's request options. The stand-in device answers the same way
 * whatever is asked (one fix per start() or requestLocation()), so the settings are accepted and
 * not kept.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setCoorType(String coorType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setScanSpan(int millis) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setNeedDeviceDirect(boolean needDirect) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
