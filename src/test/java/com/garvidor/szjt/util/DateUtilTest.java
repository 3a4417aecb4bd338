/*
 * Checks month-day formatting: with weekday from a dashed date, without from a compact timestamp.
 */
package com.garvidor.szjt.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {
	@Test
	public void datesShowMonthDayAndWeekday() {
		assertEquals("12月17日 星期四", DateUtil.getMDStr("2026-12-17"));
		assertEquals("01月05日", DateUtil.getMDStr2("20260105083000"));
	}
}
