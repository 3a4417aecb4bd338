package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

/**
 * Stand-in for the chart library's line data set: the entries of one line, its label and how the
 * line is drawn (width, colour, circles, cubic smoothing, fill).
 */
public class LineDataSet {

	final List<Entry> entries;
	final String label;
	private float lineWidth = 1f;
	private float circleSize = 4f;
	int color = Color.rgb(140, 234, 255);
	private int circleColor = color;
	private boolean drawCircles = true;
	private boolean drawCubic;
	private float cubicIntensity = 0.2f;
	private boolean drawFilled;
	private int fillColor = color;

	public LineDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	/**
	 * Stored as given and used in pixels; the library clamps the width to 0.2–10 dp and converts
	 * it to pixels.
	 */
	public void setLineWidth(float width) {
		lineWidth = width;
	}

	/**
	 * Used as a pixel radius as given; the library converts the size from dp.
	 */
	public void setCircleSize(float size) {
		circleSize = size;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	public void setDrawCubic(boolean enabled) {
		drawCubic = enabled;
	}

	/**
	 * Stored as given; the library clamps the intensity to 0.05–1.
	 */
	public void setCubicIntensity(float intensity) {
		cubicIntensity = intensity;
	}

	public void setDrawFilled(boolean filled) {
		drawFilled = filled;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	/** Draws the entries whose x index is at most maxX, mapped into area by the given scales. */
	void draw(Canvas canvas, RectF area, float xStep, float yMin, float yScale, float maxX, Paint paint) {
		Path path = new Path();
		float firstX = 0, lastX = 0, prevX = 0, prevY = 0;
		int n = 0;
		for (Entry e : entries) {
			if (e.xIndex > maxX) {
				break;
			}
			float x = area.left + e.xIndex * xStep, y = area.bottom - (e.value - yMin) * yScale;
			if (n == 0) {
				path.moveTo(x, y);
				firstX = x;
			} else if (drawCubic) {
				float dx = (x - prevX) * cubicIntensity;
				path.cubicTo(prevX + dx, prevY, x - dx, y, x, y);
			} else {
				path.lineTo(x, y);
			}
			prevX = x;
			prevY = y;
			lastX = x;
			n++;
		}
		if (n == 0) {
			return;
		}
		paint.setStrokeWidth(lineWidth);
		if (drawFilled) {
			Path fill = new Path(path);
			fill.lineTo(lastX, area.bottom);
			fill.lineTo(firstX, area.bottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			paint.setAlpha(85);
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		canvas.drawPath(path, paint);
		if (drawCircles) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(circleColor);
			for (Entry e : entries) {
				if (e.xIndex <= maxX) {
					canvas.drawCircle(area.left + e.xIndex * xStep, area.bottom - (e.value - yMin) * yScale, circleSize, paint);
				}
			}
		}
	}
}
