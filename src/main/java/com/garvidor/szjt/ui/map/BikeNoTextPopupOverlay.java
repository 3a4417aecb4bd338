/*
 * Places a single image marker for a bike at the bike's coordinates on a Baidu MapView, and opens
 * BikeActivity for that bike when the marker is tapped. The constructor inflates the marker
 * layout, attaches the click handler and then calls init. init adds the view only when the map
 * level is below 200 and both coordinates are non-zero. remove detaches that same view, so each
 * instance owns one marker.
 */
package com.garvidor.szjt.ui.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Bike;
import com.garvidor.szjt.ui.bike.BikeActivity;

public class BikeNoTextPopupOverlay {

	private final String TAG = getClass().getSimpleName();

	private Context mContext;

	private MapView mMapView;

	private View mPopView;

	private Bike bike;

	public BikeNoTextPopupOverlay(Context context, MapView mapview, final Bike bike) {
		// With any null argument, every field stays null and no view is created, so remove later
		// does nothing.
		if (context == null || mapview == null || bike == null) {
			return;
		}
		mContext = context;
		mMapView = mapview;
		this.bike = bike;
		mPopView = View.inflate(mContext, R.layout.popup_map_bike_no_text_item, null);
		mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BikeNoTextPopupOverlay.this.mContext, BikeActivity.class);
				// The whole Bike goes into the intent under the key "bike", so BikeActivity reads
				// it from that key.
				intent.putExtra("bike", bike);
				mContext.startActivity(intent);
			}
		});
		init();
	}

	private void init() {

		Logger.i(TAG, "--------------addPopView------------->" + bike.getName());
		if (mPopView != null) {
			// 先删除
			mMapView.removeView(mPopView);
		}
		// Example: a level of 150 adds the marker, while a level of 200 or more sets the view to
		// GONE and never adds it.
		if (mMapView.getMapLevel() < 200) {
			if (bike == null || bike.getLat() == 0 || bike.getLon() == 0) {
				return;
			}
			LatLng ll = new LatLng(bike.getLat(), bike.getLon());
			// 按地理位置添加view
			MapViewLayoutParams mp = new MapViewLayoutParams.Builder().position(ll).layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
					.build();

			ImageView iv = (ImageView) mPopView.findViewById(R.id.no_text_pop_bg);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.bg_map_icon_left_nexttext_selected_icon);
			if (drawable != null) {
				iv.setImageDrawable(drawable);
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
			Logger.i(TAG, "------------DOREMOVE----------");
			mMapView.removeView(mPopView);
		}
	}
	
	public Bike getBike(){
		return bike;
	}
}
