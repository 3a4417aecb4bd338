package com.garvidor.szjt.ad;

/**
 * 广告的展现方式 ONCE 只显示一次后就不再显示loop LOOP 每次都循环展示 ONCE_OR_LOOP 时间跨度内循环显示，时间跨度外则只显示一次
 * REPEAT 即ONCE_OR_LOOP,轮播的时候循环展示，不轮播只显示一次
 */
public enum AdDisplayType {
	/**
	 * Reordering these constants changes their ordinal() values and values() indices.
	 */
	ONCE, LOOP, ONCE_OR_LOOP, REPEAT
}
