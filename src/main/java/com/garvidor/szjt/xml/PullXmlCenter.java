/*
 * Static helpers that turn XML replies into app beans, using Android's pull parser set up by
 * getParser. The stream methods return null for a null stream and close the stream in a finally
 * block. The string methods wrap their text in a stream first. Two parsing styles are used. Flat
 * loops create the current object on its start tag and commit it on its end tag. Nested loops stop
 * at a named end tag and hand each record to readLineInfo or readStationInfo, which read up to and
 * including the record's closing tag.
 */
package com.garvidor.szjt.xml;

import android.text.TextUtils;
import android.util.Xml;

import com.hualong.framework.kit.StringKit;
import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.Route;
import com.garvidor.szjt.bean.RoutePlan;
import com.garvidor.szjt.bean.StationInfo;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.bean.TaxiStatus;
import com.garvidor.szjt.data.OffLineDataCenter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PullXmlCenter {
	/**
	 * A null namespace makes parser.require skip the namespace check and compare only the event
	 * type and tag name.
	 */
	private static final String NS = null;

	/**
	 * Each LineList element becomes a RoutePlan and each Line inside it becomes a Route. The child
	 * tags write into whichever Route was created last, so they only land correctly when they sit
	 * inside a Line.
	 */
	public static List<RoutePlan> parseTransferPlans(InputStream ins)
			throws XmlPullParserException, IOException {
		List<RoutePlan> plans = null;
		if (ins == null)
			return null;

		try {
			XmlPullParser parser = getParser(ins);

			plans = new ArrayList<RoutePlan>();
			RoutePlan plan = null;
			List<Route> routes = null;
			Route route = null;
			// Reads every event to the end of the document, so a reply with several LineList
			// elements yields one plan per element, in document order.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("LineList".equals(name)) {
						plan = new RoutePlan();
						 routes = new ArrayList<Route>();
					} else if ("Line".equals(name)) {
						route = new Route();
					} else if ("LineID".equals(name)) {
						// nextText returns the element's text and leaves the parser on that
						// element's end tag, so the next loop pass continues with the following
						// sibling.
						String ids = parser.nextText();
						route.setIds(ids);
					} else if ("sStationID".equals(name)) {
						// Station ids are resolved to SubStation objects through the offline data
						// lookup rather than being read from the reply.
						SubStation sub = OffLineDataCenter.findStationById(parser.nextText());
						route.setStartStation(sub);
					} else if ("eStationID".equals(name)) {
						SubStation sub = OffLineDataCenter.findStationById(parser.nextText());
						route.setEndStation(sub);
					} else if ("Num".equals(name)) {
						// Only the first comma-separated value is kept, e.g. "5,7" gives 5.
						// Non-numeric text makes Integer.parseInt throw NumberFormatException,
						// which propagates to the caller.
						String temp = parser.nextText().split(",")[0];
						route.setStationNum(Integer.parseInt(temp));
					} else if ("Category".equals(name)) {
						route.setCategory(Integer.parseInt(parser.nextText()));
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if ("Line".equals(name)) {
						// The route is committed only at its end tag, so all of a Line's fields
						// must appear before it closes.
						routes.add(route);
					} else if ("LineList".equals(name)) {
						// The plan receives its route list only when its LineList closes. A
						// document that ends before that adds no plan for it.
						plan.setRouteList(routes);
						plans.add(plan);
					}
				}
			}
		} finally {
			if (ins != null)
				ins.close();
		}
		return plans;
	}
	
	// parse all available lines
	public static List<LineInfo> parseLineInfos(InputStream is)
			throws IOException, XmlPullParserException {
		List<LineInfo> lines = null;
		if (is == null) {
			return null;
		}
		
		try {
			XmlPullParser parser = getParser(is);

			// nextTag skips the prolog and whitespace to reach the first tag, and throws if it
			// meets other content instead.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, NS, "LineList");
			lines = new ArrayList<LineInfo>();
			// The loop ends only on an END_TAG named LineList. readLineInfo returns positioned on
			// </Line>, so that end tag does not stop the outer loop.
			while (parser.next() != XmlPullParser.END_TAG
					|| !"LineList".equals(parser.getName())) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("Line".equals(name)) {
						LineInfo info = readLineInfo(parser);
						lines.add(info);
					}
				}
			}
		} finally {
			is.close();
		}
		return lines;
	}
	
	/**
	 * The root tag is not checked. Each Favorite element builds a SubLine from its ID, Name,
	 * Direction and FavoriteID children, and the SubLine is added at </Favorite>.
	 */
	public static List<SubLine> parseFavoriteLines(InputStream is) throws IOException, XmlPullParserException {
		List<SubLine> lines = null;
		if (is == null) {
			return null;
		}
		
		try {
			XmlPullParser parser = getParser(is);
			parser.nextTag();
			lines = new ArrayList<SubLine>();
			// After nextTag the current event is already the root START_TAG, so the switch handles
			// the root before calling next().
			int eventType = parser.getEventType();
			SubLine line = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if ("Favorite".equals(tagName)) {
						line = new SubLine();
					} else if ("ID".equals(tagName)) {
						line.setId(parser.nextText());
					} else if ("Name".equals(tagName)) {
						line.setName(parser.nextText());
					} else if ("Direction".equals(tagName)) {
						line.setDirection(parser.nextText());
					} else if ("FavoriteID".equals(tagName)) {
						line.setFavId(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String endTagName = parser.getName();
					if ("Favorite".equals(endTagName))
						lines.add(line);
					break;
				}
				
				// Field end tags left by nextText are not named Favorite, so the END_TAG case
				// ignores them.
				eventType = parser.next();
			}
		} finally {
			if (is != null)
				is.close();			
		}
		return lines;
	}
	
	/**
	 * Same loop as parseFavoriteLines, but it builds SubStation records and reads Position in
	 * place of Direction.
	 */
	public static List<SubStation> parseFavoriteStations(InputStream is) throws IOException, XmlPullParserException {
		List<SubStation> stations = null;
		if (is == null) {
			return null;
		}
		
		try {
			XmlPullParser parser = getParser(is);
			parser.nextTag();
			stations = new ArrayList<SubStation>();
			int eventType = parser.getEventType();
			SubStation station = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if ("Favorite".equals(tagName)) {
						station = new SubStation();
					} else if ("ID".equals(tagName)) {
						station.setId(parser.nextText());
					} else if ("Name".equals(tagName)) {
						station.setName(parser.nextText());
					} else if ("Position".equals(tagName)) {
						station.setPosition(parser.nextText());
					} else if ("FavoriteID".equals(tagName)) {
						station.setFavId(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String endTagName = parser.getName();
					if ("Favorite".equals(endTagName))
						stations.add(station);
					break;
				}
				
				eventType = parser.next();
			}
		} finally {
			if (is != null)
				is.close();			
		}
		return stations;
	}
	
	/**
	 * The root is not checked with require. Parsing ends at the </StationList> end tag, and each
	 * Station element is read by readStationInfo.
	 */
	public static List<StationInfo> parseStationInfos(InputStream is) throws XmlPullParserException, IOException {
		List<StationInfo> stations = null;
		if (is == null) {
			return null;
		}
		
		try {
			XmlPullParser parser = getParser(is);
			parser.nextTag();
			stations = new ArrayList<StationInfo>();
			while (parser.next() != XmlPullParser.END_TAG || 
					!"StationList".equals(parser.getName())) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("Station".equals(name)) {
						StationInfo station = readStationInfo(parser);
						stations.add(station);
					}
				}
			}
		} finally {
			if (is != null)
				is.close();
		}
		return stations;
	}
	
	/**
	 * Reads the Special and Common counts as integers until </TaxiStatus>. A null string returns
	 * null, and a tag that never appears leaves the TaxiStatus default for that field.
	 */
	public static TaxiStatus parseTaxiStatus(String xml) throws XmlPullParserException, IOException {
		if (xml == null)
			return null;
		
		InputStream is = null;
		TaxiStatus status = null;
		try {	
			is = new ByteArrayInputStream(xml.getBytes());
			XmlPullParser parser = getParser(is);
			
			parser.nextTag();
			status = new TaxiStatus();
			while (parser.next() != XmlPullParser.END_TAG || 
					!"TaxiStatus".equals(parser.getName())) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("Special".equals(name)) {
						status.setSpecial(Integer.parseInt(parser.nextText()));
					} else if ("Common".equals(name)) {
						status.setCommon(Integer.parseInt(parser.nextText()));
					}
				}
			}
		} finally {
			is.close();
		}
		return status;
	}
	
	/**
	 * Returns false at the first ErrorCode whose trimmed text is not "0", and true otherwise,
	 * including when no ErrorCode is present. For example " 0 " trims to "0" and keeps true, while
	 * "12" returns false at once.
	 */
	public static boolean parseCheckUser(String xml) throws XmlPullParserException, IOException {
		boolean status = true;
		XmlPullParser parser = getParser(StringKit.string2Stream(xml));
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String tagName = parser.getName();
			if ("ErrorCode".equals(tagName)) {
				String error = parser.nextText().trim();
				if (!"0".equals(error)) {
					status = false;
					break;
				}
			}
		}
		return status;
	}
	
	/**
	 * A TaxiInfo start tag creates the object and its children fill in the card and coordinates.
	 * At </TaxiInfo> the coordinates go through convertToBaidu. The method returns null when no
	 * TaxiInfo element exists, and returns the last one when there are several.
	 */
	public static TaxiInfo parseTaxiInfo(String xml) throws XmlPullParserException, IOException {
		TaxiInfo taxi = null;
		XmlPullParser parser = getParser(StringKit.string2Stream(xml));
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// The tag name is read before the event type check because both branches use it. On
			// text events it is null, which the literal-first equals calls tolerate.
			String tagName = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if ("TaxiInfo".equals(tagName)) {
					taxi = new TaxiInfo();
				}
				// This is a separate if rather than an else-if because the TaxiInfo tag creates
				// the object and carries none of the field tags tested below.
				if ("TaxiCard".equals(tagName)) {
					taxi.setTaxiCard(parser.nextText());
				} else if ("Longitude".equals(tagName)) {
					taxi.setLon(parser.nextText());
				} else if ("Latitude".equals(tagName)) {
					taxi.setLat(parser.nextText());
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG) {
				if ("TaxiInfo".equals(tagName)) {
					taxi.convertToBaidu();
				}
			}
			
			eventType = parser.next();
		}
		return taxi;
	}
	
	/**
	 * The order and its TaxiInfo are created up front, so the result is never null. Tags are
	 * matched wherever they appear, regardless of nesting, and absent tags leave the defaults.
	 */
	public static TaxiOrder parseOrderInfo(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = getParser(StringKit.string2Stream(xml));
		TaxiOrder order = new TaxiOrder();
		TaxiInfo taxi = new TaxiInfo();
		order.setTaxiInfo(taxi);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// tagName stays null for anything but a start tag, so neither if chain below can
			// match.
			String tagName = null;
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				tagName = parser.getName();
				if ("ID".equals(tagName)) {
					order.setId(parser.nextText());
				} else if ("TaxiDriver".equals(tagName)) {
					order.setDriver(parser.nextText());
				} else if ("TaxiPhone".equals(tagName)) {
					order.setPhone(parser.nextText());
				} else if ("IsCommunistParty".equals(tagName)) {
					order.setCommunistPartyFlag(parser.nextText());
				} else if ("CountDown".equals(tagName)) {
					order.setCountDown(Integer.parseInt(parser.nextText()));
				} else if ("Status".equals(tagName)) {
					order.setStatus(Integer.parseInt(parser.nextText()));
				}
				
				// A second chain is safe here because its names never match the first chain's, so
				// nextText runs at most once per start tag. A second nextText on the same element
				// would fail, since the parser already sits on its end tag.
				if ("TaxiCard".equals(tagName)) {
					taxi.setTaxiCard(parser.nextText());
				} else if ("Type".equals(tagName)) {
					taxi.setType(Integer.parseInt(parser.nextText()));
				} else if ("Kind".equals(tagName)) {
					taxi.setKind(Integer.parseInt(parser.nextText()));
				}
			}
			
			eventType = parser.next();
		}
		return order;
	}
	
	/**
	 * Namespace processing is off, so getName returns the raw tag text, including any prefix. A
	 * null encoding lets the parser detect the encoding from the XML declaration or byte order
	 * mark.
	 */
	private static XmlPullParser getParser(InputStream ins) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(ins, null);
		return parser;
	}
	
	/**
	 * Precondition: the parser is on a <Line> start tag. On return it sits on the matching
	 * </Line>, which the caller's loop relies on.
	 */
	private static LineInfo readLineInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NS, "Line");
		LineInfo info = new LineInfo();
		while (parser.next() != XmlPullParser.END_TAG || !"Line".equals(parser.getName())) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("Name".equals(name)) {
					info.setName(parser.nextText());
				} else if ("Direction".equals(name)) {
					info.setDirection(parser.nextText());
				} else if ("ID".equals(name)) {
					info.setId(parser.nextText());
				} else if ("StationCName".equals(name)) {
					info.setStation(parser.nextText());
				} else if ("Distince".equals(name)) {
					String dis = parser.nextText();
					int distance;
					// An empty Distince value is stored as -2 instead of being parsed. For example
					// "" gives -2 and "350" gives 350.
					if (StringKit.isEmpty(dis)) {
						distance = -2;
					} else {
						distance = Integer.parseInt(dis);
					}
					info.setDistance(distance);
				}
			}
		}
		return info;
	}
	
	/**
	 * Same contract as readLineInfo: it starts on <Station> and leaves the parser on </Station>.
	 * The BusInfo text is stored through setInCard.
	 */
	private static StationInfo readStationInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NS, "Station");
		StationInfo info = new StationInfo();
		while (parser.next() != XmlPullParser.END_TAG || 
				!"Station".equals(parser.getName())) {
			if (parser.getEventType() == XmlPullParser.START_TAG)  {
				String name = parser.getName();
				if ("StationCName".equals(name)) {
					info.setName(parser.nextText());
				} else if ("ID".equals(name)) {
					info.setId(parser.nextText());
				} else if ("Code".equals(name)) {
					info.setCode(parser.nextText());
				} else if ("InTime".equals(name)) {
					info.setInTime(parser.nextText());
				}  else if ("OutTime".equals(name)) {
					info.setOutTime(parser.nextText());
				} else if ("BusInfo".equals(name)) {
					info.setInCard(parser.nextText());
				}
			}
		}
		return info;
	}
	
	/**
	 * Each Taxi element becomes a TaxiInfo, which is converted and appended at </Taxi>. The method
	 * returns an empty list when no Taxi elements occur.
	 */
	public static List<TaxiInfo> parseNearbyTaxiInfo(String xml) throws XmlPullParserException, IOException {
		TaxiInfo taxi = null;
		XmlPullParser parser = getParser(StringKit.string2Stream(xml));
		List<TaxiInfo> taxiList = new ArrayList<TaxiInfo>();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if ("Taxi".equals(tagName)) {
					taxi = new TaxiInfo();
				}
				if ("TaxiCard".equals(tagName)) {
					taxi.setTaxiCard(parser.nextText());
				} else if ("TaxiLon".equals(tagName)) {
					taxi.setLon(parser.nextText());
				} else if ("TaxiLat".equals(tagName)) {
					taxi.setLat(parser.nextText());
				} else if ("TaxiType".equals(tagName)) {
					// The type is set only for non-empty, all-digit text. For example "3" sets 3,
					// while "" or "-1" leave the type unset, because isDigitsOnly rejects the
					// minus sign.
					String type = parser.nextText();
					if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type))
						taxi.setType(Integer.parseInt(type));
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG) {
				if ("Taxi".equals(tagName)) {
					taxi.convertToBaidu();
					taxiList.add(taxi);
				}
			}
			
			eventType = parser.next();
		}
		return taxiList;
	}
}
