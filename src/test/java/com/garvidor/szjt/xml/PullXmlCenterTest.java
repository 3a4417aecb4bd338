/*
 * Feeds small XML strings to PullXmlCenter and checks the beans it builds for line lists and
 * transfer plans.
 */
package com.garvidor.szjt.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.garvidor.szjt.AppTestRunner;
import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.Route;
import com.garvidor.szjt.bean.RoutePlan;
import com.hualong.framework.kit.StringKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParserException;

import java.util.List;

@RunWith(AppTestRunner.class)
public class PullXmlCenterTest {

	@Test
	public void lineListNeedsItsRootAndAnEmptyDistanceMeansNone() throws Exception {
		List<LineInfo> lines = PullXmlCenter.parseLineInfos(StringKit.string2Stream(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><LineList><Line><ID>101</ID><Name>1路</Name>"
						+ "<Direction>A→B</Direction><StationCName>C</StationCName><Distince>3</Distince></Line>"
						+ "<Line><ID>102</ID><Name>1路</Name><Distince></Distince></Line></LineList>"));
		assertEquals(2, lines.size());
		assertEquals("101", lines.get(0).getId());
		assertEquals(3, lines.get(0).getDistance());
		// An empty Distince element yields -2, not 0.
		assertEquals(-2, lines.get(1).getDistance());
		try {
			// A document whose root is not LineList must throw XmlPullParserException.
			PullXmlCenter.parseLineInfos(StringKit.string2Stream("<StationList></StationList>"));
			fail("another root is refused");
		} catch (XmlPullParserException expected) {
		}
	}

	@Test
	public void eachLineListIsOnePlanOfLegs() throws Exception {
		// Each LineList inside PlanList becomes one RoutePlan, and each Line becomes one Route
		// leg.
		List<RoutePlan> plans = PullXmlCenter.parseTransferPlans(StringKit.string2Stream(
				"<PlanList><LineList><Line><Category>50</Category><LineID>101,201</LineID><sStationID>1</sStationID>"
						+ "<eStationID>2</eStationID><Num>5,3</Num></Line><Line><Category>2</Category><LineID></LineID>"
						+ "<Num>0</Num></Line></LineList><LineList><Line><Category>1</Category><Num>2</Num></Line>"
						+ "</LineList></PlanList>"));
		assertEquals(2, plans.size());
		List<Route> legs = plans.get(0).getRouteList();
		assertEquals(2, legs.size());
		assertEquals("101,201", legs.get(0).getIds());
		// Num "5,3" gives a station count of 5, its first value.
		assertEquals(5, legs.get(0).getStationNum());
		// An sStationID alone does not set the leg's start station.
		assertNull(legs.get(0).getStartStation());
		// A leg with an empty LineID is still kept, with its category.
		assertEquals(2, legs.get(1).getCategory());
		assertEquals(1, plans.get(1).getRouteList().size());
	}
}
