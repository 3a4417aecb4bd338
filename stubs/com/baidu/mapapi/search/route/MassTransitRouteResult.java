package com.baidu.mapapi.search.route;

/** Stand-in for the route search's intercity public transport result: the app only walks, so this is never made. */
public class MassTransitRouteResult {
}
