package com.baidu.mapapi.search.route;

/** Stand-in for the route search's walking request: its start and end nodes. */
public class WalkingRoutePlanOption {

	PlanNode from;
	PlanNode to;

	public WalkingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
