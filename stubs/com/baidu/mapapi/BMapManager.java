package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK's engine manager, in both the old form (instance init(listener),
 * start(), stop(), destroy()) and the newer static init(). The stand-in map needs no engine, so
 * these set nothing up.
 */
public class BMapManager {

	public BMapManager() {
	}

	public BMapManager(Context context) {
	}

	public static void init() {
	}

	public void init(Object listener) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}
}
