package com.garvidor.szjt.bean;

import java.io.Serializable;

/**
 * 首页菜单项; filled by Gson from home_menu.json, so the field names are the JSON keys.
 */
public class MenuItem implements Serializable {
	private static final long serialVersionUID = 4412583040371180626L;

	private String menuName;
	private String menuIcon;
	/** "App" (detailObjectAndroid names an activity class or "toAlarmClock") or "Web" (detailWebURI). */
	private String detailType;
	private String detailObjectAndroid;
	private String detailWebURI;
	private boolean subscribed;

	public String getMenuName() {
		return menuName;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public String getDetailType() {
		return detailType;
	}

	public String getDetailObjectAndroid() {
		return detailObjectAndroid;
	}

	public String getDetailWebURI() {
		return detailWebURI;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}
}
