/*
 * Shows taxi points of interest from the list given to setPoiList, each row with the trimmed place
 * name and an approximate distance; a null list counts as zero rows.
 */
package com.garvidor.szjt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.PoiBean;

import java.util.List;

public class TaxiPoiAdapter extends BaseAdapter {
	private Context mContext;
	private List<PoiBean> mPoiList = null;

	public TaxiPoiAdapter(Context context) {
		mContext = context;
	}

	public void setPoiList(List<PoiBean> PoiList) {
		// Kept by reference and not copied. The caller must call notifyDataSetChanged for the rows
		// to redraw.
		mPoiList = PoiList;
	}

	@Override
	public int getCount() {
		return mPoiList != null ? mPoiList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPoiList != null ? mPoiList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		PoiBean poiBean = mPoiList.get(position);

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_taxi_poi, null);
			holder = new ViewHolder();

			holder.text1 = (TextView) convertView.findViewById(R.id.poi_name); // 地点名称
			holder.text2 = (TextView) convertView.findViewById(R.id.poi_distance); // 距离
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (poiBean != null) {
			// Trimming drops leading and trailing whitespace from the name so it lines up in the
			// row.
			holder.text1.setText(poiBean.getName().trim());
			// The distance is wrapped as 约N米, so 120 shows as "约120米".
			holder.text2.setText("约" + poiBean.getDistance() + "米");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView text1;
		TextView text2;
	}
}
