package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the map SDK's marker: its icon drawn with the bottom centre on the position (a red dot without icon). */
public class MarkerOptions extends OverlayOptions {

	private BitmapDescriptor icon;
	private LatLng position;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	@Override
	void draw(Canvas canvas, MapView view, Paint paint) {
		// With no position, this stub skips the marker, and with no icon it draws a red dot; the
		// SDK throws in either case instead.
		if (position == null) {
			return;
		}
		Point p = view.getProjection().toScreenLocation(position);
		if (icon == null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			canvas.drawCircle(p.x, p.y, 8, paint);
			return;
		}
		Drawable d = view.getResources().getDrawable(icon.resId);
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
		d.draw(canvas);
	}
}
