package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Stand-in for the old map SDK's overlay base: MapView draws each one in its getOverlays() list. */
public abstract class Overlay {

	abstract void draw(Canvas canvas, MapView view, Paint paint);
}
