/*
 * Shows the taxi destination history strings given to setHistoryList, one text row each; a null
 * list counts as zero rows.
 */
package com.garvidor.szjt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvidor.szjt.R;

import java.util.List;

public class TaxiDestinationHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mHistoryList = null;

	public TaxiDestinationHistoryAdapter(Context context) {
		mContext = context;
	}

	public void setHistoryList(List<String> PoiList) {
		// Kept by reference and not copied. The caller must call notifyDataSetChanged for the rows
		// to redraw.
		mHistoryList = PoiList;
	}

	@Override
	public int getCount() {
		return mHistoryList != null ? mHistoryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mHistoryList != null ? mHistoryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The entry is read before the row view is prepared; getCount guarantees that the list
		// exists whenever the framework asks for a row.
		String history = mHistoryList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_taxi_destination_history, null);
			holder = new ViewHolder();
			holder.history = (TextView) convertView.findViewById(R.id.taxi_destination_history_item); // 历史
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (history != null) {
			holder.history.setText(history);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView history;
	}
}
