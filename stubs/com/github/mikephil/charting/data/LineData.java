package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.Legend;

import java.util.List;

/**
 * Stand-in for the chart library's line data: the x labels and the data sets drawn against them.
 */
public class LineData {

	private final List<String> xValues;
	private final List<LineDataSet> dataSets;

	public LineData(List<String> xValues, List<LineDataSet> dataSets) {
		this.xValues = xValues;
		this.dataSets = dataSets;
	}

	/**
	 * Draws the sets into area (the value range fills its height), the first and last x labels
	 * below it and a legend entry per set under those; phase (0..1) is the revealed share of the x
	 * axis. Used by the chart.
	 */
	public void draw(Canvas canvas, RectF area, float phase, Legend legend, Paint paint) {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (LineDataSet set : dataSets) {
			for (Entry e : set.entries) {
				min = Math.min(min, e.value);
				max = Math.max(max, e.value);
			}
		}
		if (min > max) {
			return;
		}
		float xStep = area.width() / Math.max(1, xValues.size() - 1);
		float yScale = max > min ? area.height() / (max - min) : 0;
		for (LineDataSet set : dataSets) {
			set.draw(canvas, area, xStep, min, yScale, phase * (xValues.size() - 1), paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff666666);
		float y = area.bottom + paint.getTextSize() * 1.5f;
		if (!xValues.isEmpty()) {
			canvas.drawText(xValues.get(0), area.left, y, paint);
			String last = xValues.get(xValues.size() - 1);
			canvas.drawText(last, area.right - paint.measureText(last), y, paint);
		}
		float x = area.left;
		for (LineDataSet set : dataSets) {
			x = legend.draw(canvas, x, y + paint.getTextSize() * 1.5f, set.label, set.color, paint);
		}
	}
}
