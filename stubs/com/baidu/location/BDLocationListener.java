package com.baidu.location;

/** Stand-in for the location SDK's listener interface: gets each fix from LocationClient. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	/** The stand-in device reports no points of interest, so this is never called. */
	default void onReceivePoi(BDLocation location) {
	}
}
