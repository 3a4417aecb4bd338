/*
 * Groups the directions of a bus or subway line under the line's name. getList reads a JSON object
 * whose keys are line names and whose values are arrays of direction entries; each key becomes one
 * Line, and each entry becomes a SubLine with the entry's ID, direction and category and the key
 * as its name. compareTo orders lines numerically by the digits in their names, falling back to
 * string order.
 */
package com.garvidor.szjt.bean;

import com.garvidor.szjt.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路
 */
public class Line extends Model implements Comparable<Line> {

	private static final long serialVersionUID = -1130232861432802680L;

	private List<SubLine> subLines;
	private String icon;

	public static List<Line> getList(JSONObject json) throws JSONException {
		List<Line> list = new ArrayList<Line>();
		// Lines follow the object's key iteration order, which is not sorted; compareTo gives
		// callers a numeric order.
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			Line line = new Line();
			List<SubLine> subLines = new ArrayList<SubLine>();
			String key = keys.next();
			line.setName(key);
			// getJSONArray throws when a value is not an array, which aborts the whole parse with
			// no partial list.
			JSONArray array = json.getJSONArray(key);
			for (int i = 0; i < array.length(); i++) {
				SubLine subline = new SubLine();
				JSONObject object = array.getJSONObject(i);
				subline.setId(object.optString("ID"));
				// The sub line takes its name from the key, not from a field of the entry.
				subline.setName(key);
				// optInt yields 0 when "Category" is missing or not numeric; the raw number is
				// kept as a string on the SubLine.
				int category = object.optInt("Category");
				subline.setCategory(String.valueOf(category));
				// Set again for every entry, so the Line ends up with the kind of its last entry;
				// codes other than 1 and 50 give null.
				line.setCategory(parseLineCategory(category));
				subline.setDirection(object.optString("Direction"));
				subLines.add(subline);
			}
			line.setSubLines(subLines);
			list.add(line);
		}
		return list;
	}

	@Override
	public String toString() {
		return getName();
	}

	public List<SubLine> getSubLines() {
		return subLines;
	}

	public void setSubLines(List<SubLine> subLines) {
		this.subLines = subLines;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 升序排序，先按名称中的数字比较，无法转为数字时按字符串比较
	 */
	@Override
	public int compareTo(Line another) {
		int result = 0;
		// Same rule as DBSubLine.compareTo: both names compare as ints when getDigit output
		// parses, otherwise as strings.
		String name1 = CommonUtils.getDigit(getName());
		String name2 = CommonUtils.getDigit(another.getName());
		try {
			int digit1 = Integer.parseInt(name1);
			int digit2 = Integer.parseInt(name2);
			result = digit1 > digit2 ? 1 : (digit1 == digit2 ? 0 : -1);
		} catch (NumberFormatException e) {
			result = name1.compareTo(name2);
		}
		return result;
	}

}
