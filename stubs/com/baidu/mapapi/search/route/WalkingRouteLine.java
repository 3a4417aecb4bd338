package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

/** Stand-in for the route search's walking route: its two ends, length (metres) and time (seconds). */
public class WalkingRouteLine {

	private final RouteNode starting;
	private final RouteNode terminal;
	private final int distance;
	private final int duration;

	WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
		this.starting = starting;
		this.terminal = terminal;
		this.distance = distance;
		this.duration = duration;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
