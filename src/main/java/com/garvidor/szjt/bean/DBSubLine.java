/*
 * Stores lines the user saved or searched in the ActiveAndroid table "DBSubLines". Only lineId and
 * name carry @Column, so only those two values are written to and read back from the table. The
 * static helpers all key on lineId, compared with SubLine.getId(): isSaved checks for a row,
 * unFavor deletes rows, and getLimit6Line returns the newest six rows as SubLine objects through
 * getSubLine. fromInfo turns a LineInfo into a SubLine without touching the table. compareTo
 * orders records by the digits in their names.
 */
package com.garvidor.szjt.bean;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garvidor.szjt.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地铁、公交线路，搜索结果
 */
@Table(name = "DBSubLines")
public class DBSubLine extends com.activeandroid.Model implements Serializable, Comparable<DBSubLine> {

	private static final long serialVersionUID = -1277177962108454891L;

	/**
	 * Key that isSaved and unFavor match against SubLine.getId(); nothing here enforces
	 * uniqueness, so several rows can share one lineId.
	 */
	@Column(name = "lineId")
	private String lineId;
	private String category;
	private String direction;
	@Column(name = "name")
	private String name;

	private String favId;

	private String inTime;
	private String directionType;
	private String inTimeSecond;
	private int inTrainId;
	private int inStationId;
	private boolean isTomorrow;
	private int inTrainIdSecond;

	public static boolean isSaved(SubLine subLine) {
		// Any row count above zero counts as saved, so duplicate rows for one lineId still give
		// true.
		List<DBSubLine> notes = new Select().from(DBSubLine.class).where("lineId = ?", subLine.getId()).execute();
		return (notes != null && notes.size() > 0);
	}

	public static void unFavor(SubLine subLine) {
		// Removes every row with this lineId at once, so duplicates disappear together.
		new Delete().from(DBSubLine.class).where("lineId = ?", subLine.getId()).execute();
	}

	public static List<SubLine> getLimit6Line() {
		// Sorting by row id descending puts the most recently inserted rows first, and limit(6)
		// keeps at most six of them.
		List<DBSubLine> recordList = new Select().from(DBSubLine.class).orderBy("id DESC").limit(6).execute();
		// ret stays null only if execute() gives null; an empty table yields an empty list.
		List<SubLine> ret = null;
		if (recordList != null) {
			ret = new ArrayList<SubLine>();
			for (DBSubLine recordLine : recordList) {
				// Each row is copied into a new SubLine holding just the id and name.
				ret.add(recordLine.getSubLine());
			}
		}

		return ret;
	}

	public static SubLine fromInfo(LineInfo lineInfo) {
		// A null LineInfo gives null; otherwise only id, name and direction are copied, and
		// category is left unset.
		if (lineInfo == null)
			return null;

		SubLine subLine = new SubLine();
		subLine.setId(lineInfo.getId());
		subLine.setName(lineInfo.getName());
		subLine.setDirection(lineInfo.getDirection());

		return subLine;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	@Override
	public String toString() {
		return getName();
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getDirectionType() {
		return directionType;
	}

	public void setDirectionType(String directionType) {
		this.directionType = directionType;
	}

	public String getInTimeSecond() {
		return inTimeSecond;
	}

	public void setInTimeSecond(String inTimeSecond) {
		this.inTimeSecond = inTimeSecond;
	}

	public boolean isTomorrow() {
		return isTomorrow;
	}

	public void setTomorrow(boolean isTomorrow) {
		this.isTomorrow = isTomorrow;
	}

	public int getInTrainId() {
		return inTrainId;
	}

	public void setInTrainId(int inTrainId) {
		this.inTrainId = inTrainId;
	}

	public int getInStationId() {
		return inStationId;
	}

	public void setInStationId(int inStationId) {
		this.inStationId = inStationId;
	}

	public int getInTrainIdSecond() {
		return inTrainIdSecond;
	}

	public void setInTrainIdSecond(int inTrainIdSecond) {
		this.inTrainIdSecond = inTrainIdSecond;
	}

	/**
	 * UI需求处理，将轨道交通去除掉“轨道交通”和结尾处理
	 */
	public String getNameForSubway() {
		String name = getName();
		if (name != null) {
			// Only names starting with "轨道" are changed; replace removes every "轨道交通" in the name,
			// e.g. "轨道交通人民广场站" becomes "人民广场站" and then "人民广场".
			if (name.startsWith("轨道")) {
				name = name.replace("轨道交通", "");
				// A trailing "站" is dropped unless the name ends in "车站" or is a single character,
				// so "轨道交通火车站" keeps "火车站".
				if (name.length() > 1 && !name.endsWith("车站") && name.endsWith("站")) {
					name = name.substring(0, name.length() - 1);
				}
			}
		}
		return name;
	}

	/**
	 * 升序排序，先按名称中的数字比较，无法转为数字时按字符串比较
	 */
	@Override
	public int compareTo(DBSubLine another) {
		int result = 0;
		// Both names go through CommonUtils.getDigit before being compared, so the order depends
		// only on what that method extracts.
		String name1 = CommonUtils.getDigit(getName());
		String name2 = CommonUtils.getDigit(another.getName());
		try {
			// When both strings parse, they compare as numbers: "2" and "10" give -1, whereas a
			// string comparison would put "10" first.
			int digit1 = Integer.parseInt(name1);
			int digit2 = Integer.parseInt(name2);
			result = digit1 > digit2 ? 1 : (digit1 == digit2 ? 0 : -1);
		} catch (NumberFormatException e) {
			// If either string does not parse as an int, both are compared as strings, so a pair
			// that mixes numeric and non-numeric names is ordered lexically.
			result = name1.compareTo(name2);
		}
		return result;
	}

	/**
	 * Copies only lineId and name; direction and category stay unset on the returned SubLine.
	 */
	public SubLine getSubLine() {
		SubLine recordLine = new SubLine();
		recordLine.setId(getLineId());
		recordLine.setName(getName());
		return recordLine;
	}
}
