package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Stand-in for the map SDK's overlay description: BaiduMap keeps each one added and MapView draws it. */
public abstract class OverlayOptions {

	abstract void draw(Canvas canvas, MapView view, Paint paint);
}
