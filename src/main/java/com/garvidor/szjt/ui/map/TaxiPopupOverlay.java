/*
 * Shows a taxi's partly masked card number as a label on a map, with the label's bottom centre on
 * the taxi's position. The constructor stores its inputs and inflates the popup. When isMain is
 * true, a tap on the popup opens NewTaxiMainActivity. init() then positions and fills the view and
 * adds it to the map, and remove() detaches it. A null context, map or taxi leaves the object
 * empty, so remove() does nothing.
 */
package com.garvidor.szjt.ui.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.ui.taxi.NewTaxiMainActivity;

/**
 * 出租车pop
 * 
 * 
 */
public class TaxiPopupOverlay {

	private final String TAG = this.getClass().getSimpleName();

	private MapView mMapView;

	private View mPopView;

	private boolean isMainActivity;
	
	private TaxiInfo mTaxi;

	private Context mContext;

	public TaxiPopupOverlay(Context context, MapView mapview, TaxiInfo taxiInfo, boolean isMain) {

		if (context != null && mapview != null) {
			if (taxiInfo == null) {
				return;
			}
			mContext = context;
			mMapView = mapview;
			mTaxi = taxiInfo;
			isMainActivity = isMain;
			mPopView = View.inflate(mContext, R.layout.taxi_pop_item_view, null);
			
			if ( isMainActivity ) {
				mPopView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent calltaxi= 
								new Intent();
						calltaxi.setClass(mContext, NewTaxiMainActivity.class);
						mContext.startActivity(calltaxi);
					}
				});
			}
			init();
		}
	}

	private void init() {
		if (mPopView != null) {
			mMapView.removeView(mPopView);
		}

		// A zero E6 value on either axis counts as no position, so the popup is never added for
		// it.
		if (mTaxi == null || mTaxi.getLatitudeE6() == 0 || mTaxi.getLongitudeE6() == 0) {
			return;
		}

		// Bottom-centre gravity puts the popup's lower edge on the point, so the label sits just
		// above the taxi.
		MapView.LayoutParams layoutParam = new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		layoutParam.point = new GeoPoint(mTaxi.getLatitudeE6(), mTaxi.getLongitudeE6());

		TextView taxiTv = (TextView) mPopView.findViewById(R.id.taxi_card_tv);
		if (mTaxi != null && mTaxi.getTaxiCard() != null) {
			String card = mTaxi.getTaxiCard();
			// Characters 5 and 6 become "**". String.replace swaps every occurrence of that pair,
			// e.g. "ABCDEFGH" gives "ABCDE**H". Cards shorter than 7 characters are shown
			// unchanged.
			if ( card.length() >= 7 ) {
				String replace_content = card.substring(5, 7);
				card = card.replace(replace_content, "**");
			}
			taxiTv.setText(card);
		}
		// Puts the icon to the left of the card text.
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.map_local_right_icon);
		if (drawable != null) {
			taxiTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
		}

		mMapView.addView(mPopView, layoutParam);
	}

	public void remove() {

		if (mPopView != null) {
			mMapView.removeView(mPopView);
		}
	}
}
