package com.baidu.mapapi.search.route;

/** Stand-in for the route search's driving result: the app only walks, so this is never made. */
public class DrivingRouteResult {
}
