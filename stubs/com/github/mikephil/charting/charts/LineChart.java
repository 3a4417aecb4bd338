package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;

/**
 * Stand-in for the chart library's line chart: a plain View that draws its data sets as lines, the
 * outer x labels, a legend and the description, or the no-data text while it has no data. It has
 * no touch gestures.
 */
public class LineChart extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Legend legend = new Legend();
	private LineData data;
	private String description = "";
	private String noDataText = "";
	private boolean drawGridBackground = true;
	private float phase = 1f;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setDescription(String text) {
		description = text;
		invalidate();
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
		invalidate();
	}

	public void setDragEnabled(boolean enabled) {
		// No gestures in the stand-in.
	}

	public void setScaleEnabled(boolean enabled) {
		// No gestures in the stand-in.
	}

	public void setNoDataText(String text) {
		noDataText = text;
		invalidate();
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public Legend getLegend() {
		return legend;
	}

	/** Reveals the lines from left to right over the given milliseconds. */
	public void animateX(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
		animator.addUpdateListener(a -> {
			phase = (Float) a.getAnimatedValue();
			invalidate();
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		float text = paint.getTextSize();
		if (data == null) {
			paint.setColor(0xff666666);
			canvas.drawText(noDataText, (getWidth() - paint.measureText(noDataText)) / 2, getHeight() / 2f, paint);
			return;
		}
		RectF area = new RectF(text, text, getWidth() - text, getHeight() - text * 5);
		if (drawGridBackground) {
			paint.setColor(0xfff0f0f0);
			canvas.drawRect(area, paint);
		}
		data.draw(canvas, area, phase, legend, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		canvas.drawText(description, getWidth() - text - paint.measureText(description), getHeight() - text / 2, paint);
	}
}
