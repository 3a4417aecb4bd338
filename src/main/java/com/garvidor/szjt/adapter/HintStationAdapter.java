/*
 * Feeds a two-level expandable hint list in which each group is a Station from the inherited
 * object list and its children are that station's SubStations. Group and child lookups return null
 * for positions past the end, and the counts and ids build on them. Group rows highlight the
 * keyword from setKeyword in the station name by HTML markup. Child rows show the sub-station's
 * position text and, when setShowDistance(true) has been called, its distance. Both settings are
 * read only when a row is bound, so they take effect on the next redraw.
 */
package com.garvidor.szjt.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.SubStation;

import java.util.List;

public class HintStationAdapter extends ExpandedArrayAdapter<Station> {

	/**
	 * Applies to every child row at once. When false, the distance view is hidden with GONE so it
	 * takes no space.
	 */
	private boolean showDistance = false;
	private String keyword = "";

	public HintStationAdapter(Context context) {
		super(context);
	}

	public void setShowDistance(boolean show) {
		this.showDistance = show;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Null comes back when there are no objects, the group index is past the end, the station
		// has no sub-stations, or the child index is past them.
		SubStation result = null;
		if (getObjects() != null && groupPosition < getObjects().size()) {
			List<SubStation> subStations = getObjects().get(groupPosition).getSubStationList();
			if (subStations != null && childPosition < subStations.size()) {
				result = subStations.get(childPosition);
			}
		}
		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		SubStation result = (SubStation) getChild(groupPosition, childPosition);
		// The sub-station id string is parsed as a decimal long, so "7" gives 7. A missing child
		// gives 0, and a non-numeric id makes parseLong throw NumberFormatException.
		return result != null ? Long.parseLong(result.getId()) : 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			// Child rows reuse the item_bus_line layout: text1 holds the position and text2 the
			// distance.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_bus_line, null);
			holder = new ChildViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.text1);
			holder.distance = (TextView) convertView.findViewById(R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		SubStation subStaion = (SubStation) getChild(groupPosition, childPosition);
		if (subStaion != null) {
			holder.name.setText(subStaion.getPosition());
			// Visibility is set in both branches because a recycled row may have been bound while
			// the flag had the other value.
			if (showDistance) {
				holder.distance.setVisibility(View.VISIBLE);
				// The distance is followed by 米, so a distance of 350 shows as "350米".
				holder.distance.setText(subStaion.getDistance() + "米");
			} else {
				holder.distance.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		if (getObjects() != null && groupPosition < getObjects().size()) {
			List<SubStation> subStations = getObjects().get(groupPosition).getSubStationList();
			if (subStations != null) {
				result = subStations.size();
			}
		}
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Station result = null;
		if (getObjects() != null && groupPosition < getObjects().size()) {
			result = getObjects().get(groupPosition);
		}
		return result;
	}

	@Override
	public int getGroupCount() {
		return getObjects() == null ? 0 : getObjects().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group reports id 0, which fits only because hasStableIds returns false.
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_hint_station, null);
			holder = new ViewHolder();
			// The root of item_hint_station is itself the TextView, so the view is cast directly.
			holder.text = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Station station = (Station) getGroup(groupPosition);
		if (station != null) {
			String name = station.getName();
			// The colour string is formatted with the keyword and replaces each case-sensitive
			// occurrence of it in the name before HTML parsing.
			String color = getContext().getString(R.string.dark_red_color_hex, keyword);
			holder.text.setText(Html.fromHtml(name.replace(keyword, color))); 
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ViewHolder {
		TextView text;
	}

	/**
	 * Holds the two text views of a child row; group rows use the one-field ViewHolder.
	 */
	static class ChildViewHolder {
		TextView name;
		TextView distance;
	}
	
}
