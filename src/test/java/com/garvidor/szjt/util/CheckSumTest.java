package com.garvidor.szjt.util;

import static org.junit.Assert.assertEquals;

import com.garvidor.szjt.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CheckSumTest {
	@Test
	public void bytesCountUnsignedAndNullCountsNothing() {
		// "é" is 0xC3 0xA9 in UTF-8: 195 + 169, not two negative bytes.
		assertEquals(364, CheckSum.checksum("é"));
		assertEquals('A' + 'b', CheckSum.checksum("Ab"));
		assertEquals(0, CheckSum.checksum(null));
	}
}
