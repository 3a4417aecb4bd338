package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for the chart library's legend: one form (a short line in the set's colour) and the
 * set's label per data set.
 */
public class Legend {

	public enum LegendForm {
		LINE
	}

	private float formSize = 8f;
	private int textColor = 0xff000000;

	public void setForm(LegendForm form) {
		// LINE is the only form.
	}

	public void setFormSize(float size) {
		formSize = size;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	/** Draws one entry with its baseline at y, starting at x; returns the x after it. Used by the chart data. */
	public float draw(Canvas canvas, float x, float y, String label, int color, Paint paint) {
		// formSize is in dp; the chart's text size is 12dp.
		float size = formSize * paint.getTextSize() / 12f;
		paint.setColor(color);
		paint.setStrokeWidth(3f);
		canvas.drawLine(x, y - paint.getTextSize() / 3, x + size, y - paint.getTextSize() / 3, paint);
		paint.setColor(textColor);
		String text = label == null ? "" : label;
		canvas.drawText(text, x + size * 1.5f, y, paint);
		return x + size * 3f + paint.measureText(text);
	}
}
