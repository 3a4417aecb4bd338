package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;

/**
 * Stand-in for the route search: a walking search answers its listener, on the main looper, with
 * one straight route from start to end. After destroy() nothing is answered.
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
		final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(new WalkingRouteLine(
				new RouteNode(option.from.location), new RouteNode(option.to.location))));
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (listener != null)
						listener.onGetWalkingRouteResult(result);
				}
			});
		}
	}

	public void destroy() {
		listener = null;
	}
}
