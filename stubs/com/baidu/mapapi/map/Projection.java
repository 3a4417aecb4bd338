package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the map SDK's screen projection: plain linear maths around the map's centre. The
 * view's centre is the status target; one pixel spans 360 / (256 * 2^zoom) degrees of longitude
 * and that times cos(target latitude) degrees of latitude.
 */
public class Projection {

	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	/** Degrees of longitude per pixel at the current zoom. */
	static double lonStep(float zoom) {
		return 360 / (256 * Math.pow(2, zoom));
	}

	static double latStep(MapStatus s) {
		return lonStep(s.zoom) * Math.cos(Math.toRadians(s.target.latitude));
	}

	public Point toScreenLocation(LatLng point) {
		MapStatus s = view.getMap().getMapStatus();
		return new Point((int) Math.round(view.getWidth() / 2.0 + (point.longitude - s.target.longitude) / lonStep(s.zoom)),
				(int) Math.round(view.getHeight() / 2.0 - (point.latitude - s.target.latitude) / latStep(s)));
	}

	public LatLng fromScreenLocation(Point point) {
		MapStatus s = view.getMap().getMapStatus();
		return new LatLng(s.target.latitude - (point.y - view.getHeight() / 2.0) * latStep(s),
				s.target.longitude + (point.x - view.getWidth() / 2.0) * lonStep(s.zoom));
	}

	public GeoPoint fromPixels(int x, int y) {
		LatLng ll = fromScreenLocation(new Point(x, y));
		return new GeoPoint(ll.latitudeE6, ll.longitudeE6);
	}
}
