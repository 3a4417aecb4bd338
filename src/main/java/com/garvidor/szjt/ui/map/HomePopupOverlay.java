/*
 * Shows a labelled bus or subway station marker on a Baidu MapView and opens a station screen when
 * it is tapped. The constructor stores the station, inflates the marker and wires a click handler
 * that picks the target screen by station category, then calls init to place the view. init skips
 * placement when the map level is 200 or more or when either coordinate is zero, and it picks the
 * left icon by category. remove hides and detaches the view, and getStation returns the station
 * the marker was built for.
 */
package com.garvidor.szjt.ui.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.ServiceCenter;
import com.garvidor.szjt.ui.StationActivity;
import com.garvidor.szjt.ui.subway.SubwayStationDetailActivity;

public class HomePopupOverlay {

	private final String TAG = getClass().getSimpleName();

	private Context mContext;

	private MapView mMapView;

	private View mPopView;

	private SubStation mStation;

	public HomePopupOverlay(Context context, MapView mapview, SubStation ss) {
		if (context == null || mapview == null || ss == null) {
			return;
		}
		mContext = context;
		mMapView = mapview;
		mStation = ss;
		mPopView = View.inflate(mContext, R.layout.popup_map_home_item, null);
		mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bus stations are opened by name only, and subway stations by passing the whole
				// SubStation under "station". Any other category makes the tap do nothing.
				if (mStation != null && mStation.getCategory() == ServiceCenter.Kind.STATION_BUS) {
					Intent intent = new Intent();
					intent.setClass(mContext, StationActivity.class);
					intent.putExtra("name", mStation.getName());
					mContext.startActivity(intent);
				} else if (mStation != null && mStation.getCategory() == ServiceCenter.Kind.STATION_SUBWAY) {
					Intent intent = new Intent();
					intent.setClass(mContext, SubwayStationDetailActivity.class);
					intent.putExtra("station", mStation);
					mContext.startActivity(intent);
				}
			}
		});
		init();
	}

	private void init() {

		Logger.i(TAG, "--------------addPopView------------->" + mStation.getName());
		if (mPopView != null) {
			// 先删除
			mMapView.removeView(mPopView);
		}
		// Only levels below 200 get a marker; at 200 or more the view is set to GONE and never
		// added to the map.
		if (mMapView.getMapLevel() < 200) {
			if (mStation == null || mStation.getLat() == 0 || mStation.getLon() == 0) {
				return;
			}
			LatLng ll = new LatLng(mStation.getLat(), mStation.getLon());
			// 按地理位置添加view
			MapViewLayoutParams mp = new MapViewLayoutParams.Builder().position(ll).layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
					.build();

			TextView tv = (TextView) mPopView.findViewById(R.id.pop_text);
			tv.setText(mStation.getNameForBus());
			// Categories other than bus and subway leave drawable null, so the label shows with no
			// icon.
			Drawable drawable = null;
			if (mStation.getCategory() == ServiceCenter.Kind.STATION_BUS) {
				drawable = mContext.getResources().getDrawable(R.drawable.bg_map_icon_left_nexttext_selected_bus_icon);
			} else if (mStation.getCategory() == ServiceCenter.Kind.STATION_SUBWAY) {
				drawable = mContext.getResources().getDrawable(R.drawable.bg_map_icon_subway_normal);
			} 
			if (drawable != null) {
				tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}

			mMapView.addView(mPopView, mp);
			mMapView.refreshDrawableState();
		} else {
			mPopView.setVisibility(View.GONE);
		}
	}

	/**
	 * 从MapView中移除pop view
	 */
	public void remove() {
		if (mPopView != null) {
			mPopView.setVisibility(View.INVISIBLE);
			mMapView.removeView(mPopView);
		}
	}
	
	public SubStation getStation(){
		return mStation;
	}
}
