package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's map view: a ViewGroup with no tiles. It keeps a BaiduMap (camera,
 * overlay options, my location) and the old-style overlay list, draws them plainly over a flat
 * background, lays child views out at their map positions, pans on drags and passes touches to the
 * map's touch listener.
 */
public class MapView extends ViewGroup {

	/** Old-style layout params: a child pinned to a point, centred or (BOTTOM) standing on it. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public GeoPoint point;
		final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private final BaiduMap map = new BaiduMap(this);
	private final MapController controller = new MapController(map);
	private final List<Overlay> overlays = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean scaleShown;
	private float lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return map.getProjection();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** The scale: metres covered by 100 pixels at the current zoom and centre. */
	public int getMapLevel() {
		return (int) Math.round(100 * Projection.latStep(map.getMapStatus()) * 111320);
	}

	public void showScaleControl(boolean show) {
		scaleShown = show;
		invalidate();
	}

	/** The stand-in has no zoom buttons. */
	public void showZoomControls(boolean show) {
	}

	public void refresh() {
		invalidate();
	}

	/** Nothing runs in the background, so there is nothing to pause or resume. */
	public void onPause() {
	}

	public void onResume() {
	}

	/** The stand-in holds no native map, so there is nothing to free. */
	public void onDestroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			LatLng at = lp instanceof LayoutParams ? ((LayoutParams) lp).point
					: lp instanceof MapViewLayoutParams ? ((MapViewLayoutParams) lp).position : null;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (at == null) {
				child.layout(0, 0, w, h);
				continue;
			}
			Point p = getProjection().toScreenLocation(at);
			boolean centred = lp instanceof LayoutParams
					&& (((LayoutParams) lp).alignment & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM;
			int top = centred ? p.y - h / 2 : p.y - h;
			child.layout(p.x - w / 2, top, p.x - w / 2 + w, top + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (OverlayOptions o : map.overlays) {
			o.draw(canvas, this, paint);
		}
		for (Overlay o : overlays) {
			o.draw(canvas, this, paint);
		}
		MyLocationData me = map.myLocation;
		if (map.myLocationEnabled && me != null) {
			Point p = getProjection().toScreenLocation(new LatLng(me.latitude, me.longitude));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x330000FF);
			canvas.drawCircle(p.x, p.y, me.accuracy * 100 / Math.max(1, getMapLevel()), paint);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
		if (scaleShown) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(24);
			canvas.drawText(getMapLevel() + " m", 16, getHeight() - 16, paint);
		}
	}

	/** Drags move the map by the finger's travel; every event then goes to the map's touch listener. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			LatLng centre = getProjection().fromScreenLocation(new Point(
					Math.round(getWidth() / 2f - event.getX() + lastX), Math.round(getHeight() / 2f - event.getY() + lastY)));
			map.move(centre, Float.NaN);
		}
		lastX = event.getX();
		lastY = event.getY();
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		return true;
	}
}
