/*
 * Puts an image-only taxi marker at the taxi's position on a Baidu MapView. The constructor reuses
 * the bike marker layout and, only when isMain is true, makes a tap open NewTaxiMainActivity;
 * otherwise the marker ignores taps. init checks the E6 coordinates for zero but positions the
 * view with getLatitude and getLongitude, then sets the taxi icon and adds the view. remove
 * detaches it.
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
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.ui.taxi.NewTaxiMainActivity;

public class TaxiNoTextPopupOverlay {

	private final String TAG = getClass().getSimpleName();

	// 弹出泡泡图层

	private Context mContext;

	private MapView mMapView;

	private View mPopView;

	private TaxiInfo mTaxi;

	/**
	 * Set from the constructor's isMain argument; it only decides whether the click handler is
	 * attached.
	 */
	private boolean isMainActivity = false;

	public TaxiNoTextPopupOverlay(Context context, MapView mapview, TaxiInfo taxi, boolean isMain) {
		if (context == null || mapview == null || taxi == null) {
			return;
		}
		mContext = context;
		mMapView = mapview;
		mTaxi = taxi;
		isMainActivity = isMain;
		mPopView = View.inflate(mContext, R.layout.popup_map_bike_no_text_item, null);
		if (isMainActivity) {
			mPopView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, NewTaxiMainActivity.class);
					mContext.startActivity(intent);
				}
			});
		}
		init();
	}

	private void init() {
		if (mPopView != null) {
			// 先删除
			mMapView.removeView(mPopView);
		}
		// A zero in either E6 value means no position, so nothing is added and no log line is
		// written.
		if (mTaxi == null || mTaxi.getLatitudeE6() == 0 || mTaxi.getLongitudeE6() == 0) {
			return;
		}
		Logger.i(TAG, "------addTAXI-----------");
		LatLng ll = new LatLng(mTaxi.getLatitude(), mTaxi.getLongitude());
		// 按地理位置添加view
		MapViewLayoutParams mp = new MapViewLayoutParams.Builder().position(ll).layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
				.build();

		ImageView iv = (ImageView) mPopView.findViewById(R.id.no_text_pop_bg);
		if (mTaxi != null && mTaxi.getTaxiCard() != null) {
			String card = mTaxi.getTaxiCard();
			if (card.length() >= 7) {
				String replace_content = card.substring(5, 7);
				card.replace(replace_content, "**");
			}
		}
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.bg_map_icon_taxi);
		if (drawable != null) {
			iv.setImageDrawable(drawable);
		}
		mMapView.addView(mPopView, mp);
		// Logged after the view is added; getAddress is concatenated as it is, so a null address
		// prints as "null".
		Logger.i(TAG, "--------addpopuView=========" + mTaxi.getAddress());
	}
	/**
	 * 从MapView中移除pop view
	 */
	public void remove() {
		if (mPopView != null) {
			mMapView.removeView(mPopView);
		}
	}
}
