package com.garvidor.szjt.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.SubLine;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** How the coming-train rows of the server become the detail screen's lines. */
@RunWith(AppTestRunner.class)
public class SubwayServiceCenterTest {
	@BeforeClass
	public static void startServer() {
		server.TransitServer.start();
	}

	@Test
	public void comingTrainsMergeByLineWithTheRepeatedDirectionAsSecondTrain() throws Exception {
		// 会展: lines in the order they first appear, one sub-line per direction, never a third.
		List<Line> lines = SubwayServiceCenter.getComingSubwayInfo("HuiZhan");
		assertEquals("[轨道交通1号线, 轨道交通2号线]", lines.toString());
		for (Line l : lines) {
			assertEquals(2, l.getSubLines().size());
			assertEquals("上行", l.getSubLines().get(0).getDirectionType());
			for (SubLine s : l.getSubLines()) {
				assertNotNull(s.getInTimeSecond());
				assertNotEquals(s.getInTrainId(), s.getInTrainIdSecond());
			}
		}
		// A terminus has trains one way only; an unknown station gives null, not an empty list.
		assertEquals(1, SubwayServiceCenter.getComingSubwayInfo("XiHu").get(0).getSubLines().size());
		assertNull(SubwayServiceCenter.getComingSubwayInfo("NoSuchStation"));
	}

	@Test
	public void afterTheLastTrainBothTrainsAreTomorrows() throws Exception {
		System.setProperty("transit.clock", "23:30");
		try {
			SubLine up = SubwayServiceCenter.getComingSubwayInfo("HuiZhan").get(0).getSubLines().get(0);
			assertTrue(up.isTomorrow());
			// 轨道交通1号线 leaves its first stop at 06:30 every 6 minutes, 2 minutes a stop.
			assertEquals("06:36:00", up.getInTime());
			assertEquals("06:42:00", up.getInTimeSecond());
		} finally {
			System.clearProperty("transit.clock");
		}
	}

	@Test
	public void unknownLineOrStationGivesEmptyLists() throws Exception {
		String up = SubwayServiceCenter.getSubwayLines().get(0).getSubLines().get(0).getId();
		assertEquals(5, SubwayServiceCenter.getSubwayLineInfo(up).size());
		assertTrue(SubwayServiceCenter.getSubwayLineInfo("999").isEmpty());
		// Fares start after the asked station, so a station off the line has none.
		assertTrue(SubwayServiceCenter.getSubwayLineTime(Integer.parseInt(up), 99999, 1).isEmpty());
	}
}
