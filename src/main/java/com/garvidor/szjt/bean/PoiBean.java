/*
 * Represents a place found by search: its name, kind, integer microdegree position and distance in
 * metres. getLat and getLon turn the stored integers back into degrees on each call.
 */
package com.garvidor.szjt.bean;

import java.io.Serializable;

/***
 * 兴趣点（地址）; latE6/lonE6 are degrees times 1,000,000 in map coordinates.
 */
public class PoiBean implements Serializable {
	private static final long serialVersionUID = -5861047731552416512L;

	private String name;
	private int type;
	/** 0 bus stop, 1 point, 2 major place (icon choice). */
	private int kinder;
	/**
	 * An int holds every valid coordinate in microdegrees, since the largest, 180,000,000, is far
	 * below the int limit.
	 */
	private int latE6;
	private int lonE6;
	private long distance;// 米

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getKinder() {
		return kinder;
	}

	public void setKinder(int kinder) {
		this.kinder = kinder;
	}

	public int getLatE6() {
		return latE6;
	}

	public void setLatE6(int latE6) {
		this.latE6 = latE6;
	}

	public int getLonE6() {
		return lonE6;
	}

	public void setLonE6(int lonE6) {
		this.lonE6 = lonE6;
	}

	/** Degrees, e.g. 31303600 gives 31.3036. */
	public double getLat() {
		// Dividing by the double 1E6 keeps the fraction, where an int divisor would cut 31303600
		// down to 31.
		return latE6 / 1E6;
	}

	public double getLon() {
		return lonE6 / 1E6;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}
}
