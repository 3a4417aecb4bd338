package com.hualong.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for the framework's TouchView: an ImageView filling its parent that shows the image
 * fitted to the view, zooms with a two-finger pinch and pans with a drag.
 */
public class TouchView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaler;
	private float lastX, lastY;
	private int lastCount;

	public TouchView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		if (getDrawable() == null || getWidth() == 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaler.onTouchEvent(ev);
		// Pans by the movement of the pointers' centre; a change in pointer count restarts it.
		float x = 0, y = 0;
		int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += ev.getX(i) / count;
			y += ev.getY(i) / count;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
			matrix.postTranslate(x - lastX, y - lastY);
			setImageMatrix(matrix);
		}
		lastX = x;
		lastY = y;
		lastCount = action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN ? count : 0;
		return true;
	}
}
