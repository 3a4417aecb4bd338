/*
 * Backs a list of nearby taxis, one row each with a shortened card number, an icon chosen by taxi
 * type, and an address. setTaxiList() supplies the list, which getCount() and getView() read
 * directly. If a taxi has no address yet, getView() starts a GetTaxiPoiTask to look up nearby
 * places in the background. The task saves the chosen name on the TaxiInfo, so later binds show it
 * without a new lookup. Rows are recycled through ViewHolder, and its taxi field tells a finished
 * task whether its row still shows the same taxi.
 */
package com.garvidor.szjt.ui.ntaxi;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.hualong.framework.kit.MapKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NTaxiNearbyAdapter extends BaseAdapter {
	Context mContext;

	public NTaxiNearbyAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return taxiList == null ? 0 : taxiList.size();
	}

	@Override
	public Object getItem(int position) {
		return taxiList == null ? null : taxiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.n_taxi_nearby_item, null);
			mHolder = new ViewHolder();
			mHolder.mIcon = (ImageView) contentView
					.findViewById(R.id.nearby_item_img);
			mHolder.card = (TextView) contentView
					.findViewById(R.id.nearby_item_title);
			mHolder.address = (TextView) contentView
					.findViewById(R.id.nearby_item_address);
			mHolder.progress = contentView
					.findViewById(R.id.nearby_item_progress);
			contentView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) contentView.getTag();
		}
		TaxiInfo taxi = (TaxiInfo) getItem(position);
		mHolder.taxi = taxi;
		if (taxi != null) {
			mHolder.card
					.setText(CommonUtils.getShortCard(taxi.getTaxiCard()));
			// Type 2 gets one icon and every other type gets the other.
			if (taxi.getType() == 2) {
				mHolder.mIcon
						.setBackgroundResource(R.drawable.n_taxi_icon_nyyy);
			} else {
				mHolder.mIcon
						.setBackgroundResource(R.drawable.n_taxi_icon_yl);
			}
			// Clearing first stops a recycled row from showing the previous taxi's address while
			// the lookup runs.
			mHolder.address.setText("");
			if (StringKit.isEmpty(taxi.getAddress())) {
				// Above Honeycomb the task runs on the shared thread pool, so several rows can
				// look up at once; otherwise plain execute() is used.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					new GetTaxiPoiTask(mHolder, taxi).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new GetTaxiPoiTask(mHolder, taxi).execute();
				}
			}else {
				mHolder.progress.setVisibility(View.GONE);
				mHolder.address.setText(taxi.getAddress());
			}
		}
		return contentView;
	}

	class ViewHolder {
		ImageView mIcon;
		TextView card;
		TextView address;
		View progress;
		// The taxi the row shows now; a lookup started for another one leaves the row alone.
		TaxiInfo taxi;
	}
	
	List<TaxiInfo> taxiList;
	
	/**
	 * Stores the reference as given.
	 */
	public void setTaxiList(List<TaxiInfo> taxiList){
		this.taxiList = taxiList;
	}

	/**
	 * Finds the place closest to a taxi's position and writes its name into the row and onto the
	 * taxi.
	 */
	private class GetTaxiPoiTask extends AsyncTask<Void, Void, List<PoiBean>> {
		int lat1E6;
		int lon1E6;
		ViewHolder mViewHolder;
		TaxiInfo info;

		public GetTaxiPoiTask(ViewHolder holder, TaxiInfo taxi) {
			lat1E6 = taxi.getLatitudeE6();
			lon1E6 = taxi.getLongitudeE6();
			mViewHolder = holder;
			info = taxi;
		}

		@Override
		protected List<PoiBean> doInBackground(Void... params) {
			List<PoiBean> result = null;
			try {
				result = TaxiServiceCenter.getNearbyPOIList(lat1E6, lon1E6);
				List<PoiBean> newList = new ArrayList<PoiBean>();
				// flag goes false when a kept place already has the same name (ignoring case and
				// outer spaces), and is reset after each place. So only the first place of each
				// name is kept, with its distance filled in.
				boolean flag = true;
				for (int i = 0; i < result.size(); i++) {
					PoiBean poi = result.get(i);
					for (int j = 0; j < newList.size(); j++) {
						if (poi.getName().trim()
								.equalsIgnoreCase(newList.get(j).getName().trim())) {
							flag = false;
							break;
						}
					}
					if (flag) {
						long distance = MapKit.getDistance(
								lat1E6 / 1E6, lon1E6 / 1E6,
								poi.getLatE6() / 1E6, poi.getLonE6() / 1E6);
						poi.setDistance(distance);
						newList.add(poi);
					}
					flag = true;
				}
				// Sorts nearest first, so index 0 is the closest place.
				Collections.sort(newList, new Comparator<PoiBean>() {
					@Override
					public int compare(PoiBean lhs, PoiBean rhs) {
						return ((int) (lhs.getDistance() - rhs.getDistance()));
					}
				});
				// If no places were found, the reverse-geocoded address of the taxi's own position
				// becomes the only entry, with distance 0.
				if (newList.size() == 0) {
					String address = TaxiServiceCenter
							.geoCoder(new GeoPoint(lat1E6, lon1E6));
					PoiBean poi = new PoiBean();
					poi.setLatE6(lat1E6);
					poi.setLonE6(lon1E6);
					poi.setName(address);
					poi.setDistance(0L);
					newList.add(poi);
				}
				result = newList;
			} catch (Exception e) {
				Logger.e("", "", e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			mViewHolder.progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<PoiBean> result) {
			// Compares by identity. If the row was rebound to another taxi in the meantime, its
			// spinner and text are left alone, but the address is still saved on this task's taxi.
			boolean sameTaxi = mViewHolder.taxi == info;
			if (sameTaxi) {
				mViewHolder.progress.setVisibility(View.GONE);
			}
			if (result != null && result.size() > 0) {
				String address = result.get(0).getName().trim();
				if (sameTaxi) {
					mViewHolder.address.setText(address);
				}
				info.setAddress(address);
			}
		}
	}
}
