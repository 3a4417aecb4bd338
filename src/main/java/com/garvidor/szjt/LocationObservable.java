/*
 * Passes a LatLng to every registered observer, calling setChanged first because Observable skips
 * notifying otherwise.
 */
package com.garvidor.szjt;

import com.baidu.mapapi.model.LatLng;

import java.util.Observable;

public class LocationObservable extends Observable {
	public void notifyAllObservers(LatLng location) {
		this.setChanged();
		this.notifyObservers(location);
	}
}
