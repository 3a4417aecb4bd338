/*
 * Adds a labelled taxi marker that shows the taxi's card text at its position on a Baidu MapView.
 * The constructor reuses the home marker layout, attaches a tap handler that opens
 * NewTaxiMainActivity only when isMain is true, and calls init. init adds nothing when either E6
 * coordinate is zero; otherwise it sets the label and the taxi icon and adds the view. remove
 * detaches it.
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
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.ui.taxi.NewTaxiMainActivity;

public class TaxiOverlay {

	private final String TAG = getClass().getSimpleName();

	private Context mContext;

	private MapView mMapView;

	private View mPopView;

	private TaxiInfo mTaxi;

	private boolean isMainActivity = false;

	public TaxiOverlay(Context context, MapView mapview, TaxiInfo taxi, boolean isMain) {
		// With a null argument no view exists, and remove then does nothing.
		if (context == null || mapview == null || taxi == null) {
			return;
		}
		mContext = context;
		mMapView = mapview;
		mTaxi = taxi;
		isMainActivity = isMain;
		mPopView = View.inflate(mContext, R.layout.popup_map_home_item, null);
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
		if (mTaxi == null || mTaxi.getLatitudeE6() == 0 || mTaxi.getLongitudeE6() == 0) {
			return;
		}
		LatLng ll = new LatLng(mTaxi.getLatitude(), mTaxi.getLongitude());
		// 按地理位置添加view
		MapViewLayoutParams mp = new MapViewLayoutParams.Builder().position(ll).layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
				.build();

		TextView tv = (TextView) mPopView.findViewById(R.id.pop_text);
		// A null card leaves whatever text the layout already holds.
		if (mTaxi != null && mTaxi.getTaxiCard() != null) {
			String card = mTaxi.getTaxiCard();
			tv.setText(card);
		}
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.bg_map_icon_taxi_new);
		if (drawable != null) {
			// The intrinsic-bounds variant sizes the icon itself, so no setBounds call is needed
			// here, unlike in PopupOverlayBaidu.
			tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
		mMapView.addView(mPopView, mp);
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
