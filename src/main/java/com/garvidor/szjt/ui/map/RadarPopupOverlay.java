/*
 * Pins an animated waiting image to a map point. The constructor inflates the popup, centres it on
 * a copy of the point, starts the loading animation and adds the view to the map, and remove()
 * takes it off. If the context, map or point is null, the constructor returns early and the fields
 * stay null.
 */
package com.garvidor.szjt.ui.map;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.garvidor.szjt.R;

public class RadarPopupOverlay {

	private final String TAG = this.getClass().getSimpleName();

	private MapView mMapView;

	private Context mContext;

	View mPopView;

	Animation mWaitImageAnim;

	public RadarPopupOverlay(Context context, MapView mapview, GeoPoint point) {

		if (context != null && mapview != null) {

			if (point == null) {
				return;
			}

			mContext = context;
			mMapView = mapview;
			mPopView = View.inflate(mContext, R.layout.radar_wait_popup, null);

			if (mPopView != null) {
				mMapView.removeView(mPopView);
			}

			// Centre gravity puts the middle of the popup on the point, so the spinning image
			// covers the location itself.
			MapView.LayoutParams layoutParam = new MapView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
					Gravity.CENTER);
			layoutParam.point = new GeoPoint(point.getLatitudeE6(),
					point.getLongitudeE6());

			ImageView radarWaitImage = (ImageView) mPopView
					.findViewById(R.id.radar_waitImg);
			mWaitImageAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.loading_img_anim);
			// The animation is attached and then started, so it is already running when the view
			// joins the map.
			radarWaitImage.setAnimation(mWaitImageAnim);
			radarWaitImage.startAnimation(mWaitImageAnim);

			mMapView.addView(mPopView, layoutParam);
		}
	}

	/**
	 * Does nothing when the constructor returned early, because both fields are then null.
	 */
	public void remove() {
		if (mMapView != null && mPopView != null) {
			mMapView.removeView(mPopView);
		}
	}
}
