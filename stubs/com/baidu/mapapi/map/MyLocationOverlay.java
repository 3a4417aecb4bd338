package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the old map SDK's "my location" overlay: a blue dot at the data's position. */
public class MyLocationOverlay extends Overlay {

	private LocationData data;

	public MyLocationOverlay(MapView view) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	/** The stand-in has no compass, so these change nothing. */
	public void enableCompass() {
	}

	public void disableCompass() {
	}

	@Override
	void draw(Canvas canvas, MapView view, Paint paint) {
		if (data != null) {
			Point p = view.getProjection().toScreenLocation(new LatLng(data.latitude, data.longitude));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
