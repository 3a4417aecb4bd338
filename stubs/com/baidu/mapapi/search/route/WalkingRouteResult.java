package com.baidu.mapapi.search.route;

import java.util.List;

/** Stand-in for the route search's walking result: the route lines found. */
public class WalkingRouteResult {

	private final List<WalkingRouteLine> routeLines;

	WalkingRouteResult(List<WalkingRouteLine> routeLines) {
		this.routeLines = routeLines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
