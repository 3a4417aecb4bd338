package com.garvidor.szjt.ad;

/**
 * 广告的进出动画 ANIMATION_RANDOM 随机的进出动画 ANIMATION_NONE 无动画 ANIMATION_PUSH_UP 向上推进
 * ANIMATION_PUSH_LEFT 向左推进
 */

public enum AdAnimation {
	/**
	 * Reordering these constants changes their ordinal() values and values() indices.
	 */
	ANIMATION_RANDOM, ANIMATION_NONE, ANIMATION_PUSH_UP, ANIMATION_PUSH_LEFT
}
