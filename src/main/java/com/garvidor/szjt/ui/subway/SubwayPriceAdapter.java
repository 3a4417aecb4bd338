/*
 * Renders SubwayPrice rows for the price screen, each showing the name, the arrival time shortened
 * by CommonUtils, and the price. The row views are cached in a ViewHolder kept in the row's tag.
 * The activity fills the adapter through clear and this class's addAll.
 */
package com.garvidor.szjt.ui.subway;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.SubwayPrice;
import com.garvidor.szjt.util.CommonUtils;

import java.util.Collection;

public class SubwayPriceAdapter extends ArrayAdapter<SubwayPrice> {

	public SubwayPriceAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own row layout and never uses the
		// default text binding.
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and given a holder; recycled rows already carry one in
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_subway_price_row, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.price_row_name);
			holder.mTime = (TextView) convertView.findViewById(R.id.price_row_time);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price_row_price);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		SubwayPrice sp = getItem(position);
		// A null item leaves the recycled row's old texts in place.
		if (sp != null) {
			holder.mName.setText(sp.getNameForSubway());
			holder.mTime.setText(CommonUtils.getShortTime(sp.getInTime()));
			holder.mPrice.setText(sp.getPrice());

		}
		return convertView;
	}

	@Override
	public void addAll(Collection<? extends SubwayPrice> collection) {
		if (collection != null) {
			for (SubwayPrice subwayPrice : collection) {
				add(subwayPrice);
			}
		}
	}

	class ViewHolder {
		TextView mName;
		TextView mTime;
		TextView mPrice;
	}
}
