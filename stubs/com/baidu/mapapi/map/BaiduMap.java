package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's map controller of a MapView: keeps the camera (MapStatus), the added
 * overlays and "my location", and hands touches to the touch listener. MapView draws what it keeps.
 */
public class BaiduMap {

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final MapView view;
	private final Projection projection;
	private MapStatus status = new MapStatus(new LatLng(22.5431, 114.0579), 12);
	final List<OverlayOptions> overlays = new ArrayList<>();
	MyLocationData myLocation;
	boolean myLocationEnabled;
	OnMapTouchListener touchListener;

	BaiduMap(MapView view) {
		this.view = view;
		projection = new Projection(view);
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		view.invalidate();
	}

	public Projection getProjection() {
		return projection;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		move(update.status.target, update.status.zoom);
	}

	/** Moves the camera; a null target or NaN zoom keeps the current one. */
	void move(LatLng target, float zoom) {
		status = new MapStatus(target != null ? target : status.target, Float.isNaN(zoom) ? status.zoom : zoom);
		view.requestLayout();
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	/** The stand-in map has no traffic layer. */
	public void setTrafficEnabled(boolean enabled) {
	}
}
