package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK's engine manager, in both the old form (instance init(listener),
 * start(), stop()) and the newer static init() and destroy(). The stand-in map needs no engine, so
 * these set nothing up.
 */
public class BMapManager {

	public BMapManager() {
	}

	public BMapManager(Context context) {
	}

	public static void init() {
	}

	public static void destroy() {
	}

	public void init(Object listener) {
	}

	public void start() {
	}

	public void stop() {
	}
}
