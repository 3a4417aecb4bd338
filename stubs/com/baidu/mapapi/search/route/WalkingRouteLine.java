package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

/** Stand-in for the route search's walking route: its two ends. */
public class WalkingRouteLine {

	private final RouteNode starting;
	private final RouteNode terminal;

	WalkingRouteLine(RouteNode starting, RouteNode terminal) {
		this.starting = starting;
		this.terminal = terminal;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}
}
