/*
 * Shows a taxi's card number at the taxi's map position, with only the last two characters visible
 * behind a star. The constructor stores its inputs, inflates the popup and calls init(). init()
 * skips a taxi whose latitude or longitude is zero, anchors the view's bottom centre on the taxi,
 * sets the text and adds the view to the map. remove() detaches it.
 */
package com.garvidor.szjt.ui.map;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiInfo;

/**
 * 出租车pop
 * 
 * 
 */
public class TaxiWaitPopupOverlay {

	private final String TAG = this.getClass().getSimpleName();

	private MapView mMapView;

	private View mPopView;

	private TaxiInfo mTaxi;
	
	private int type;

	private Context mContext;

	public TaxiWaitPopupOverlay(Context context, MapView mapview, TaxiInfo taxiInfo, int pop_type) {

		if (context != null && mapview != null) {
			if (taxiInfo == null) {
				return;
			}
			mContext = context;
			mMapView = mapview;
			mTaxi = taxiInfo;
			type = pop_type;
			mPopView = View.inflate(mContext, R.layout.taxi_wait_pop_item_view, null);
			init();
		}
	}

	private void init() {
		if (mPopView != null) {
			mMapView.removeView(mPopView);
		}

		// Zero on either axis means no position, so nothing is added.
		if (mTaxi == null || mTaxi.getLatitudeE6() == 0 || mTaxi.getLongitudeE6() == 0) {
			return;
		}

		MapView.LayoutParams layoutParam = new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		layoutParam.point = new GeoPoint(mTaxi.getLatitudeE6(), mTaxi.getLongitudeE6());

		TextView taxiTv = (TextView) mPopView.findViewById(R.id.taxi_wait_card_tv);
		if (mTaxi != null && mTaxi.getTaxiCard() != null) {
			String card = mTaxi.getTaxiCard();
			if ( card != null ) {
				if ( card.length() >= 2 ) {
					// Keeps the last two characters after one star, e.g. "ABCDEFG" gives "*FG". A
					// one-character card is shown as it is.
					String part_content = card.substring((card.length() - 2));
					card = "*" + part_content;
				}
			}
			taxiTv.setText(card);
		}

		mMapView.addView(mPopView, layoutParam);
	}

	public void remove() {

		if (mPopView != null) {
			mMapView.removeView(mPopView);
		}
	}
}
