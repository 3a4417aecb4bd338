package com.garvidor.szjt.util.timepick;

/**
 * Supplies the wheel item texts; getItem may return null.
 */
public interface WheelAdapter {
	/**
	 * @return the items count
	 */
	int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * @return the maximum length of item texts
	 */
	int getMaximumLength();
}
