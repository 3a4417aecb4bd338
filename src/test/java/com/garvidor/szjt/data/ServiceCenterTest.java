/*
 * Exercises the data-layer request methods against a local transit server and checks that each
 * answer depends on the ids or words asked for, not on fixed content. One test checks that an
 * encoded request URL reaches the server and returns a timetable for the asked line. Another
 * fetches a line's stops and compares them with the line's real-time, coordinate, timetable and
 * stop-to-line answers. A third checks keyword search and transfer planning.
 */
package com.garvidor.szjt.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.bean.RoutePlan;
import com.garvidor.szjt.bean.StationInfo;
import com.garvidor.szjt.util.iCityMachine;
import com.hualong.framework.net.HttpKit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's own requests against the stand-in server: answers computed from what was asked. */
@RunWith(AppTestRunner.class)
public class ServiceCenterTest {
	@BeforeClass
	public static void startServer() {
		// Started once in @BeforeClass, so every test in the class talks to the same server.
		server.TransitServer.start();
	}

	@Test
	public void encodedUrlIsReadBackByTheServer() {
		// encode turns a method name with its query into a full request URL, and the next line
		// checks its scheme, host and port prefix.
		String url = iCityMachine.encode("sjGetLineTimeInfo?lineID=102");
		assertTrue(url, url.startsWith("http://transit-api.example:18008/"));
		String body = HttpKit.getStringResponse(url);
		// 1路 the way back runs from 火车站 to 西湖公园.
		assertTrue(body, body.contains("火车站") && body.indexOf("火车站") < body.indexOf("西湖公园"));
	}

	@Test
	public void lineAndStopAnswersFollowTheAskedIds() throws Exception {
		List<StationInfo> stops = ServiceCenter.getLineInfo("101");
		List<String> names = new ArrayList<String>();
		for (StationInfo s : stops) names.add(s.getName());
		assertEquals(Arrays.asList("西湖公园", "文化中心", "图书馆", "市民广场", "会展中心", "东门", "火车站"), names);
		// The real-time and coordinate answers hold one entry per stop, so their sizes must equal
		// the stop count.
		assertEquals(stops.size(), ServiceCenter.getLineRTInfo("101").size());
		assertEquals(stops.size(), ServiceCenter.getLineLatAndLonList("101").size());
		assertEquals("西湖公园", ServiceCenter.getLineTimeInfo("101").getFirstStationName());
		// 市民广场 (A side) is served by 1路 and 2路 in their first direction.
		List<String> lines = new ArrayList<String>();
		// Index 3 is the fourth stop of the list asserted above, 市民广场.
		for (LineInfo l : ServiceCenter.getStationInfo(stops.get(3).getId())) lines.add(l.getId());
		assertTrue(lines.toString(), lines.containsAll(Arrays.asList("101", "201")));
		// An unknown line id gives an empty list rather than null or an exception.
		assertTrue(ServiceCenter.getLineInfo("999").isEmpty());
	}

	@Test
	public void searchAndTransferAreComputedFromTheCity() throws Exception {
		// The limit of 10 caps the hits, and every hit's name must contain the keyword.
		List<PoiBean> found = ServiceCenter.getKeyWords("体育", 10);
		assertFalse(found.isEmpty());
		for (PoiBean p : found) assertTrue(p.getName(), p.getName().contains("体育"));
		assertTrue(ServiceCenter.getKeyWords("没有这个地方", 10).isEmpty());
		// From 西湖公园 to 科技园: no line runs both, so a plan needs a change.
		List<RoutePlan> plans = ServiceCenter.getTransferPlans(114020000, 22540000, poi("科技园").getLonE6(), poi("科技园").getLatE6());
		// The start point goes as longitude then latitude in millionths of a degree, the same
		// order as getLonE6 and getLatE6 for the end point.
		assertFalse(plans.isEmpty());
	}

	private static PoiBean poi(String name) throws Exception {
		// Takes the first hit with a limit of 1, and fails with an IndexOutOfBoundsException when
		// nothing matches.
		return ServiceCenter.getKeyWords(name, 1).get(0);
	}
}
