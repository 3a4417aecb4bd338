/*
 * Shows a bubble for a bus or subway station on a Baidu MapView and forwards taps on its walk
 * button to a caller-supplied listener, together with the station. The constructor inflates the
 * bubble, wires the button to mOnClick and calls init. init places the view at the station's
 * coordinates with a label and icon chosen by category. A listener can be set at any time after
 * construction, because mOnClick reads mListener only when a tap happens.
 */
package com.garvidor.szjt.ui.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.data.ServiceCenter;

public class PopupOverlayBaidu {

	private final String TAG = getClass().getSimpleName();

	// 弹出泡泡图层

	private Context mContext;

	private MapView mMapView;

	private View mPopView;

	private SubStation mStation;

	/**
	 * Reads mListener at tap time, so taps do nothing until setOnPopupClickListener is called, or
	 * after it is passed null.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClick(v, mStation);
			}
		}
	};

	private OnPopupClickListener mListener = null;

	public interface OnPopupClickListener {
		public void onClick(View view, SubStation station);
	}

	public PopupOverlayBaidu(Context context, MapView mapview, SubStation ss) {
		if (context == null || mapview == null || ss == null) {
			return;
		}
		mContext = context;
		mMapView = mapview;
		mStation = ss;
		mPopView = View.inflate(mContext, R.layout.popup_map_item, null);

		ImageButton ibWalk = (ImageButton) mPopView.findViewById(R.id.bt_walk);
		ibWalk.setOnClickListener(mOnClick);

		init();
	}

	// 显示pop
	private void init() {

		Logger.i(TAG, "--------------ShowPopView-------------");
		if (mPopView != null) {
			// 先删除
			mMapView.removeView(mPopView);
		}
		if (mStation == null || mStation.getLat() == 0 || mStation.getLon() == 0) {
			return;
		}
		LatLng ll = new LatLng(mStation.getLat(), mStation.getLon());
		// 按地理位置添加view
		MapViewLayoutParams mp = new MapViewLayoutParams.Builder().position(ll).layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
				.build();

		TextView tv = (TextView) mPopView.findViewById(R.id.popup_text);
		// Other categories keep this plain name; bus and subway stations overwrite it below with
		// their own forms of the name.
		tv.setText(mStation.getName());

		Drawable drawable = null;
		if (mStation.getCategory() == ServiceCenter.Kind.STATION_BUS) {
			drawable = mContext.getResources().getDrawable(R.drawable.bg_map_icon_left_nexttext_selected_bus_icon);
			tv.setText(mStation.getNameForBus());
		} else if (mStation.getCategory() == ServiceCenter.Kind.STATION_SUBWAY) {
			drawable = mContext.getResources().getDrawable(R.drawable.bg_map_icon_subway_normal);
			tv.setText(mStation.getNameForSubway());
		}

		if (drawable != null) {
			// 此为左边图片的大小
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// 放到控件上
			tv.setCompoundDrawables(drawable, null, null, null);
		}
		mMapView.addView(mPopView, mp);

	}

	public void setOnPopupClickListener(OnPopupClickListener l) {
		mListener = l;
	}

}
