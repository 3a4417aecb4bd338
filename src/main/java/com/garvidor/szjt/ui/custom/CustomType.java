package com.garvidor.szjt.ui.custom;

/**
 * 自定义项目类型
 */
public enum CustomType {
	/**
	 * 无
	 */
	None,
	/***
	 * 打车类型
	 */
	TAXI, 
	/***
	 * 公交类型
	 */
	BUS, 
	/**
	 * 地铁类型
	 */
	SUBWAY
}
