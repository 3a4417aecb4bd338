package com.garvidor.szjt.util.timepick;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts to scroll.<br>
 * The onScrollingFinished() method is called when the wheel stops scrolling.
 * </p>
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when the wheel starts scrolling
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling is finished
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);
}
