/*
 * Draws a labelled marker for a station along a line on a Baidu MapView, choosing a stop icon or a
 * bus icon from the flag passed in. The constructor inflates the same layout the home overlay uses
 * and calls init only when the latitude is non-zero; init then also checks the longitude before
 * adding the view. The marker gets no click handler.
 */
package com.garvidor.szjt.ui.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.SubStation;

public class LineShowPointOverlay {

	private final String TAG = getClass().getSimpleName();

	private Context mContext;

	private MapView mMapView;

	private View mPopView;

	private SubStation mStation;

	/**
	 * True selects the stop icon in init, and false selects the bus icon.
	 */
	private boolean isStop = false;

	public LineShowPointOverlay(Context context, MapView mapview, SubStation ss, boolean stop) {
		if (context == null || mapview == null || ss == null) {
			return;
		}
		mContext = context;
		mMapView = mapview;
		mStation = ss;
		isStop = stop;
		mPopView = View.inflate(mContext, R.layout.popup_map_home_item, null);
		if (mStation.getLat() != 0) {
			init();
		}
	}

	private void init() {

		Logger.i(TAG, "--------------addPopView------------->" + mStation.getName());
		if (mPopView != null) {
			// 先删除
			mMapView.removeView(mPopView);
		}
		// Example: a latitude of 31.3 with a longitude of 0 passes the constructor's latitude
		// check, but init returns here without adding the view.
		if (mStation == null || mStation.getLat() == 0 || mStation.getLon() == 0) {
			return;
		}
		LatLng ll = new LatLng(mStation.getLat(), mStation.getLon());
		// 按地理位置添加view
		MapViewLayoutParams mp = new MapViewLayoutParams.Builder().position(ll).layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
				.build();

		TextView tv = (TextView) mPopView.findViewById(R.id.pop_text);
		// The label uses getNameForBus whatever the flag is.
		tv.setText(mStation.getNameForBus());
		Drawable drawable = null;
		if (isStop) {
			drawable = mContext.getResources().getDrawable(R.drawable.bg_map_icon_left_nexttext_selected_stop_icon);
		} else {
			drawable = mContext.getResources().getDrawable(R.drawable.bg_map_icon_left_nexttext_selected_bus_icon);
		}

		if (drawable != null) {
			tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
		mMapView.addView(mPopView, mp);
	}
}
