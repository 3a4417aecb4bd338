/*
 * Describes one transit line: its id, name and direction, plus arrival fields for the first and
 * next vehicles, their train ids and a tomorrow flag. Lines compare by the strings that
 * CommonUtils.getDigit returns for their names. Route.getLines uses that order to sort the lines
 * it resolves. fromInfo builds a line from a LineInfo, and getDBSubLine turns a line into a
 * DBSubLine. getNameForSubway shortens rail line names for display.
 */
package com.garvidor.szjt.bean;

import com.garvidor.szjt.util.CommonUtils;

import java.io.Serializable;

/***
 * 线路信息
 */
public class SubLine implements Serializable, Comparable<SubLine> {
	private static final long serialVersionUID = 1410566764143562171L;

	private String id;
	private String category;
	private String name;// 线路名称

	private String direction;// 方向

	private String favId;

	private String inTime;// 首班车到站时间
	private String directionType;// 方向
	private String inTimeSecond;// 次班车到站时间
	private boolean isTomorrow;// 是否是明天的班次
	private int inTrainId;// 首班车ID
	private int inTrainIdSecond;// 次班车ID
	private int inStationId;

	/**
	 * A null info gives null. Only id, name and direction are copied; every arrival field keeps
	 * its default.
	 */
	public static SubLine fromInfo(LineInfo info) {
		if (info == null) {
			return null;
		}
		SubLine line = new SubLine();
		line.setId(info.getId());
		line.setName(info.getName());
		line.setDirection(info.getDirection());
		return line;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
		return name;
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
	 * Only names that start with "轨道" are changed. Every "轨道交通" is removed, and then a trailing
	 * "站" is dropped unless the name ends in "车站". For example, "轨道交通2号线站" becomes "2号线".
	 */
	public String getNameForSubway() {
		String str = name;
		if (str == null) {
			return null;
		}

		if (str.startsWith("轨道")) {
			str = str.replace("轨道交通", "");
			// 去掉"站"字
			if (str.length() > 1 && (!str.endsWith("车站"))
					&& str.endsWith("站")) {
				str = str.substring(0, str.length() - 1);
			}
		}
		return str;
	}

	@Override
	public int compareTo(SubLine another) {
		// When both strings parse as ints, they compare numerically, so 2 comes before 10. When
		// either fails to parse, for example an empty string, the two strings are compared
		// lexicographically instead.
		String text1 = CommonUtils.getDigit(getName());
		String text2 = CommonUtils.getDigit(another.getName());
		int result = 0;
		try {
			int num1 = Integer.parseInt(text1);
			int num2 = Integer.parseInt(text2);
			if (num1 > num2) {
				result = 1;
			} else if (num1 == num2) {
				result = 0;
			} else {
				result = -1;
			}
		} catch (NumberFormatException ex) {
			result = text1.compareTo(text2);
		}
		return result;
	}

	/**
	 * Only id (as lineId) and name are carried over; direction and the arrival fields are not.
	 */
	public DBSubLine getDBSubLine() {
		DBSubLine line = new DBSubLine();
		line.setLineId(getId());
		line.setName(getName());
		return line;
	}

}
