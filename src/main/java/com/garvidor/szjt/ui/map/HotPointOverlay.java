/*
 * Adds a text marker for a point of interest at its coordinates on a Baidu MapView; tapping it
 * opens ChangeActivity with the PoiBean under "extra_poi". Unlike the station overlays, init
 * places the marker at every map level and skips it only when a coordinate is zero. remove hides
 * the view and then detaches it.
 */
package com.garvidor.szjt.ui.map;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.ui.ChangeActivity;

public class HotPointOverlay {

	private final String TAG = getClass().getSimpleName();

	private Context mContext;

	private MapView mMapView;

	private View mPopView;

	private PoiBean mPoiBean;

	public HotPointOverlay(Context context, MapView mapview, PoiBean poi) {
		// A null argument leaves the object without a view, and remove then skips its work.
		if (context == null || mapview == null || poi == null) {
			return;
		}
		mContext = context;
		mMapView = mapview;
		mPoiBean = poi;
		mPopView = View.inflate(mContext, R.layout.popup_map_hpot_item, null);
		mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPoiBean != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, ChangeActivity.class);
					intent.putExtra("extra_poi", mPoiBean);
					mContext.startActivity(intent);
				}
			}
		});
		init();
	}

	private void init() {

		Logger.i(TAG, "--------------addPopView------------->" + mPoiBean.getName());
		if (mPopView != null) {
			// 先删除
			mMapView.removeView(mPopView);
		}
		// Either coordinate being exactly 0 counts as having no position, so no view is added.
		if (mPoiBean == null || mPoiBean.getLat() == 0 || mPoiBean.getLon() == 0) {
			return;
		}
		LatLng ll = new LatLng(mPoiBean.getLat(), mPoiBean.getLon());
		// 按地理位置添加view
		MapViewLayoutParams mp = new MapViewLayoutParams.Builder().position(ll).layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
				.build();

		TextView tv = (TextView) mPopView.findViewById(R.id.pop_text);
		tv.setText(mPoiBean.getName());

		mMapView.addView(mPopView, mp);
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
}
