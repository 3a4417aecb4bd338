package com.github.mikephil.charting.data;

/**
 * Stand-in for the chart library's data point: a value at an x index (a position in the x labels).
 */
public class Entry {

	final float value;
	final int xIndex;

	public Entry(float value, int xIndex) {
		this.value = value;
		this.xIndex = xIndex;
	}
}
