/*
 * Feeds a two-level expandable list of search hints in which each group is a Line taken from the
 * inherited object list and its children are that line's SubLines. All lookups go through getGroup
 * and getChild, which return null instead of throwing when a position is past the end. The counts,
 * ids and views build on those lookups, so a null or short list gives empty rows rather than
 * exceptions. Group rows show the line name with the keyword from setKeyword highlighted by HTML
 * markup.
 */
package com.garvidor.szjt.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.SubLine;

import java.util.List;

public class HintLineAdapter extends ExpandedArrayAdapter<Line> {

	/**
	 * Text to highlight in group names. It starts empty, and setKeyword only assigns it, so the
	 * highlight changes on the next redraw.
	 */
	private String keyword = "";

	public HintLineAdapter(Context context) {
		super(context);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		SubLine result = null;
		// Null comes back when there are no objects, the group index is past the end, the line has
		// no sub-lines, or the child index is past them.
		if (getObjects() != null && groupPosition < getObjects().size()) {
			List<SubLine> subLines = getObjects().get(groupPosition).getSubLines();
			if (subLines != null && childPosition < subLines.size()) {
				result = subLines.get(childPosition);
			}
		}
		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		SubLine result = (SubLine) getChild(groupPosition, childPosition);
		// The sub-line id string is parsed as a decimal long, so "12" gives 12. A missing child
		// gives 0, and a non-numeric id makes parseLong throw NumberFormatException.
		return result != null ? Long.parseLong(result.getId()) : 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only when no recycled row is passed in; a recycled row carries its holder in
		// its tag, which saves the findViewById lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_bus_line, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubLine subLine = (SubLine) getChild(groupPosition, childPosition);
		if (subLine != null && subLine.getDirection() != null) {
			// The direction is parsed as HTML, so markup in it is rendered rather than shown
			// literally.
			holder.text.setText(Html.fromHtml(subLine.getDirection()));
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		if (getObjects() != null && groupPosition < getObjects().size()) {
			List<SubLine> subLines = getObjects().get(groupPosition).getSubLines();
			if (subLines != null) {
				result = subLines.size();
			}
		}
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Line result = null;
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
		// Every group reports id 0, which fits only because hasStableIds returns false below.
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_hint_station, null);
			holder = new ViewHolder();
			// The root of item_hint_station is itself the TextView, so it is cast directly rather
			// than looked up by id.
			holder.text = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Line line = (Line) getGroup(groupPosition);
		if (line != null) {
			String name = line.getName();
			// The colour string resource is formatted with the keyword. That result replaces each
			// case-sensitive occurrence of the keyword in the name, and the whole name is then
			// parsed as HTML.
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
	
	/**
	 * Caches the single TextView of a row, group or child, in the view's tag.
	 */
	static class ViewHolder {
		TextView text;
	}

}
