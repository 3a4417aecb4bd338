/*
 * Holds one parsed ad response: the list of Advertisement entries plus refresh and display
 * settings, all kept as raw strings. AdLoadTask and AdRefreshTask get instances from XmlParse, and
 * AdLoadTask writes the slot ID into each listed ad. Serializable, so an instance can be passed
 * between components as a whole.
 */
package com.garvidor.szjt.ad;

import java.io.Serializable;
import java.util.List;

public class AdInfo implements Serializable {

	/**
	 * 刷新时间间隔
	 */
	private String refreshInterval;
	
	/**
	 * 轮播时间间隔
	 */
	private String displayInterval;
	/**
	 * 广告列表
	 */
	private List<Advertisement> adList;

	/**
	 * 刷新的方式
	 */
	private String refreshType;
	/**
	 * 广告显示的方式
	 */
	private String displayType;
	
	public String getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(String refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setDisplayInterval(String displayInterval) {
		this.displayInterval = displayInterval;
	}

	/**
	 * May be null when the response has no list; callers check for null before iterating.
	 */
	public List<Advertisement> getAdList() {
		return adList;
	}

	public void setAdList(List<Advertisement> adList) {
		this.adList = adList;
	}

	public String getRefreshType() {
		return refreshType;
	}

	public void setRefreshType(String refreshType) {
		this.refreshType = refreshType;
	}
	
	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}
}
