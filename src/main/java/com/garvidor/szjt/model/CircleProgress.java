package com.garvidor.szjt.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown ring: a faint full circle with an arc on top that shrinks from a full turn to nothing
 * over the time given to startCartoom. The arc starts at 12 o'clock.
 */
public class CircleProgress extends View {

	private static final int FRAME_MS = 50;

	private final CircleAttribute circleAttribute = new CircleAttribute();
	private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private long startTime;
	private long duration;
	private boolean running = false;
	/** Share of the ring still drawn, 1 at the start and 0 at the end. */
	private float remaining = 1f;

	public CircleProgress(Context context) {
		super(context);
		init();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setColor(0x22000000);
	}

	/**
	 * Paint settings of the arc. A new color shows at the next frame.
	 */
	public CircleAttribute getCircleAttribute() {
		return circleAttribute;
	}

	/**
	 * Starts a full ring that empties over the given number of seconds.
	 */
	public void startCartoom(int seconds) {
		duration = Math.max(1, seconds) * 1000L;
		startTime = SystemClock.uptimeMillis();
		remaining = 1f;
		running = true;
		invalidate();
	}

	/**
	 * Freezes the ring where it is.
	 */
	public void stopCartoom() {
		running = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (running) {
			remaining = Math.max(0f, 1f - (SystemClock.uptimeMillis() - startTime) / (float) duration);
			if (remaining == 0f) {
				running = false;
			} else {
				postInvalidateDelayed(FRAME_MS);
			}
		}
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float stroke = Math.max(2f, size / 12f);
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		backPaint.setStrokeWidth(stroke);
		circleAttribute.paint.setStrokeWidth(stroke);
		canvas.drawArc(oval, 0, 360, false, backPaint);
		canvas.drawArc(oval, -90, 360 * remaining, false, circleAttribute.paint);
	}

	public class CircleAttribute {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		CircleAttribute() {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setColor(0xff00a0e9);
		}

		public void setPaintColor(int color) {
			paint.setColor(color);
			invalidate();
		}
	}
}
