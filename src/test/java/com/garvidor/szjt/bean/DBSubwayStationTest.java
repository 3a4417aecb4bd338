/*
 * Checks the newest-first favourite subway station list: duplicate saves, the cap of six, and
 * removal by station id. Each station built by station() has its id and a name of "S" plus that
 * id, so the names in the assertions can be traced back to the ids.
 */
package com.garvidor.szjt.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvidor.szjt.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** Favourite subway stations as the entry page reads them. */
@RunWith(AppTestRunner.class)
public class DBSubwayStationTest {
	@Test
	public void newestSixComeFirstAndUnfavourRemovesEveryCopy() {
		assertTrue(DBSubwayStation.getLimit6Station().isEmpty());
		for (int i = 1; i <= 8; i++)
			DBSubwayStation.getDBSubwayStation(station("1000" + i)).save();
		// Saving 10008 again adds a second row rather than replacing the first, so the newest six
		// become 10008, 10008, 10007, 10006, 10005 and 10004.
		DBSubwayStation.getDBSubwayStation(station("10008")).save();
		assertEquals("[10008, 10008, 10007, 10006, 10005, 10004]", ids());
		assertEquals("S10008", DBSubwayStation.getLimit6Station().get(0).getName());

		// Both 10008 rows go, so the six newest are now 10007 down to 10002, while 10001 stays
		// saved but falls below the cut.
		DBSubwayStation.unFavor(station("10008"));
		assertFalse(DBSubwayStation.isSaved(station("10008")));
		assertTrue(DBSubwayStation.isSaved(station("10001")));
		assertEquals("[10007, 10006, 10005, 10004, 10003, 10002]", ids());
	}

	private static String ids() {
		List<String> ids = new ArrayList<String>();
		for (SubStation s : DBSubwayStation.getLimit6Station())
			ids.add(s.getId());
		return ids.toString();
	}

	private static SubStation station(String id) {
		SubStation s = new SubStation();
		s.setId(id);
		s.setName("S" + id);
		return s;
	}
}
