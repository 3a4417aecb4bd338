package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;

/**
 * Stand-in for the route search: a walking search answers its listener, on the main looper, with
 * one straight route from start to end; its distance is the great-circle (haversine) distance and
 * its duration that distance at 1.2 m/s.
 */
public class RoutePlanSearch {

	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		LatLng a = option.from.location, b = option.to.location;
		double dLat = Math.toRadians(b.latitude - a.latitude), dLon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
		double metres = 2 * 6371000 * Math.asin(Math.sqrt(h));
		final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(new WalkingRouteLine(
				new RouteNode(a), new RouteNode(b), (int) Math.round(metres), (int) Math.round(metres / 1.2))));
		final OnGetRoutePlanResultListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onGetWalkingRouteResult(result);
				}
			});
		}
	}
}
