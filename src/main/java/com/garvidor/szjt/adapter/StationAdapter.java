/*
 * Backs a ListView of station search results that narrows a full station list as the user types.
 * The full list comes from setAllStationList. The Filter from getFilter matches each station's
 * name-and-code text against the typed text, ignoring case, and ranks the matches with
 * StationComparator. On the UI thread it then swaps in the shown list and keeps the typed text as
 * the highlight keyword. Each row shows the station name with the keyword highlighted and an icon
 * picked by the station's category.
 */
package com.garvidor.szjt.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.hualong.framework.kit.StringKit;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.data.ServiceCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * 为ListView实现站点查询过滤功能的数据适配器
 * 
 */
public class StationAdapter extends BaseAdapter {

	public static final String TAG = StationAdapter.class.getSimpleName();

	/**
	 * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
	 * mStationList and mKeyword are reassigned only on the UI side.
	 */
	final Filter filter = new Filter() {

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Null results mean no full list was set; the shown list, the visibility and the
			// keyword are then left as they were.
			if (results != null) {
				mStationList = (List<Station>) results.values;
				// A null value list comes from empty input. The ListView is hidden with INVISIBLE,
				// and the previous keyword is kept.
				if (mStationList == null) {
					mListView.setVisibility(View.INVISIBLE);
					notifyDataSetChanged();
				} else {
					// The keyword is updated only alongside a real result list, so highlighting
					// always follows the text that produced the rows.
					mKeyword = constraint;
					mListView.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
				}
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = null;
			if (mAllStationList == null) {
				results = null;
			} else {
				results = new FilterResults();
				// Empty input yields null values rather than every station, so clearing the text
				// empties and hides the list.
				if (constraint.length() == 0) {
					results.count = 0;
					results.values = null;
				} else {
					// match on name and code, ignoring case
					List<Station> stations = new ArrayList<Station>();
					for (Station station : mAllStationList) {
						if (station.getNameAndCode().toUpperCase()
								.contains(constraint.toString().toUpperCase())) {
							stations.add(station);
						}
					}
					// For keyword "HU", "HUB" and "HUXYZ" both have index 0 and sort by length,
					// then comes "XHUA" with index 1, and a station matched only by its code comes
					// last.
					Collections.sort(stations, new StationComparator(constraint.toString()));
					results.count = stations.size();
					results.values = stations;
				}
			}
			return results;
		}
		
	};

	/**
	 * Orders stations by the position of the keyword in the name, ignoring case, then by name
	 * length. A station whose name lacks the keyword (matched by its code) comes after those.
	 */
	static class StationComparator implements Comparator<Station> {

		private String keyword;
		public StationComparator(String keyword) {
			this.keyword = keyword.toUpperCase();
		}
		@Override
		public int compare(Station lhs, Station rhs) {
			int result = Integer.compare(indexOf(lhs), indexOf(rhs));
			if (result == 0) {
				// Ties in position fall back to the shorter name first. Equal lengths compare as
				// 0, and because Collections.sort is stable, such stations keep their order from
				// the full list.
				result = lhs.getName().length() - rhs.getName().length();
			}
			return result;
		}

		private int indexOf(Station station) {
			int index = station.getName().toUpperCase().indexOf(keyword);
			return index < 0 ? Integer.MAX_VALUE : index;
		}
		
	}

	/**
	 * The filter toggles this view's visibility.
	 */
	ListView mListView;
	List<Station> mStationList;
	/**
	 * Source list for every filter run; filtering builds new lists and never changes this one.
	 */
	List<Station> mAllStationList;
	/**
	 * Last typed text that produced results, used for highlighting in getView.
	 */
	CharSequence mKeyword;
	
	private Context mContext;

	public StationAdapter(Context context) {
		mContext = context;
	}

	/**
	 * publishResults calls setVisibility on this ListView, so this constructor supplies the view
	 * that the filter shows and hides.
	 */
	public StationAdapter(Context context, ListView listView) {
		mContext = context;
		mListView = listView;
	}

	public void setAllStationList(List<Station> allStationList) {
		// Kept by reference and read by each later filter run. Setting it does not change the rows
		// already shown.
		mAllStationList = allStationList;
	}

	public Filter getFilter() {
		return filter;
	}

	/** Appends to the shown (filtered) list, not to the full list. */
	public void add(Station station) {
		if (mStationList == null)
			mStationList = new ArrayList<Station>();
		mStationList.add(station);
	}

	public int getCount() {
		return mStationList != null ? mStationList.size() : 0;
	}

	public Object getItem(int position) {
		// Returns null while no filter result or add has filled the shown list, when getCount is
		// also 0.
		return mStationList != null ? mStationList.get(position) : null;

	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the filtered order changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_station, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.station_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Station station = (Station) getItem(position);

		if (station != null) {
			String name = station.getName();
			if (StringKit.isNotEmpty(name)) {
				// Matching ignored case, but this replace is case-sensitive. The colour markup
				// therefore appears only where the name holds the keyword exactly as typed.
				if (mKeyword != null && StringKit.isNotEmpty(mKeyword.toString())) {
					String color = mContext.getString(R.string.dark_red_color_hex,
							mKeyword);
					name = name.replace(mKeyword, color);
					holder.name.setText(Html.fromHtml(name));
				} else {
					// Without a keyword the name is set as plain text, not parsed as HTML.
					holder.name.setText(name);
				}
			}
			Drawable drawable;
			if (station.getCategory() == ServiceCenter.Kind.STATION_BUS) {
				drawable = mContext.getResources().getDrawable(R.drawable.ic_bus);
			} else if (station.getCategory() == ServiceCenter.Kind.STATION_SUBWAY) {
				drawable = mContext.getResources().getDrawable(R.drawable.ic_subway_station);
			} else {
				drawable = mContext.getResources().getDrawable(R.drawable.ic_other_station);
			}
			
			// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
			// intrinsic size first; otherwise the icon is drawn at zero size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			holder.name.setCompoundDrawables(drawable, null, null, null);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
	}

}
