package com.garvidor.szjt.data;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.hualong.framework.encode.YLBase64;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.net.HttpKit;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.LineInfo;
import com.garvidor.szjt.bean.LineLatAndLon;
import com.garvidor.szjt.bean.LineTime;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.bean.RoutePlan;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.StationInfo;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.bean.TaxiStatus;
import com.garvidor.szjt.util.iCityMachine;
import com.garvidor.szjt.vo.Favorite;
import com.garvidor.szjt.xml.PullXmlCenter;
import com.garvidor.szjt.xml.XmlParse;
import com.garvidor.szjt.xml.XmlParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 公交、换乘、收藏、反馈服务中心. Like the other service centers, every call passes its query
 * through an iCityMachine encoder (real-time data through encode_for_rt); free text goes through
 * YLBase64 first, IDs and numbers go in as they are. The favourites belong to the device id that
 * the encoded URL carries.
 */
public class ServiceCenter {
	private static final String TAG = ServiceCenter.class.getSimpleName();

	public enum Kind {
		STATION_BUS, STATION_SUBWAY, LINE_BUS, LINE_SUBWAY
	}

	/**
	 * The response body as a stream, or null when the request fails; the pull parsers return null
	 * for a null stream.
	 */
	private static InputStream get(String url) {
		String resp = HttpKit.getStringResponse(url);
		return resp == null ? null : StringKit.string2Stream(resp);
	}

	/** 站点的所有线路（静态） */
	public static List<LineInfo> getStationInfo(String stationId) throws XmlPullParserException, IOException {
		return PullXmlCenter.parseLineInfos(get(iCityMachine.encode(String.format("sjGetStationLines?stationID=%s", stationId))));
	}

	/** 站点各线路实时到站; null on any failure. */
	public static List<LineInfo> getStationRTInfo(String stationId) {
		try {
			return PullXmlCenter.parseLineInfos(get(iCityMachine.encode_for_rt(String.format("sjGetStationRTInfo?stationID=%s", stationId))));
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** 线路的站点列表; null on any failure. */
	public static List<StationInfo> getLineInfo(String lineId) {
		try {
			return PullXmlCenter.parseStationInfos(get(iCityMachine.encode(String.format("sjGetLineStations?lineID=%s", lineId))));
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** 线路实时车辆, same stations in the same order as getLineInfo; null on any failure. */
	public static List<StationInfo> getLineRTInfo(String lineId) {
		try {
			return PullXmlCenter.parseStationInfos(get(iCityMachine.encode_for_rt(String.format("sjGetLineRTInfo?lineID=%s", lineId))));
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** 线路首末班时间 */
	public static LineTime getLineTimeInfo(String lineId) throws XmlParseException {
		return XmlParse.parseLineTimeByUrl(iCityMachine.encode(String.format("sjGetLineTimeInfo?lineID=%s", lineId)));
	}

	/** 线路轨迹 (JSON array of {lat, lon}); null when the request fails. */
	public static List<LineLatAndLon> getLineLatAndLonList(String lineId) throws JSONException {
		String resp = HttpKit.getStringResponse(iCityMachine.encode(String.format("sjGetLineLatAndLon?lineID=%s", lineId)));
		return resp == null ? null : LineLatAndLon.fromJsonArray(new JSONArray(resp));
	}

	/** 换乘方案, coordinates in E6; null when the request fails, empty when there is no plan. */
	public static List<RoutePlan> getTransferPlans(int startLonE6, int startLatE6, int endLonE6, int endLatE6)
			throws XmlPullParserException, IOException {
		return PullXmlCenter.parseTransferPlans(get(iCityMachine.encode(String.format(
				"sjGetTransferPlans?startLon=%d&startLat=%d&endLon=%d&endLat=%d", startLonE6, startLatE6, endLonE6, endLatE6))));
	}

	/** 关键字查询地点; limit -1 means no limit. */
	public static List<PoiBean> getKeyWords(String word, int limit) throws XmlParseException {
		return XmlParse.parsePoiByUrl(iCityMachine.encode_for_common(String.format("sjGetPOIListByKeyword?keyword=%s&limit=%d", YLBase64.encode(word), limit)));
	}

	/** The names of all places matching word. */
	public static List<String> getKeyWords(String word) throws XmlParseException {
		List<String> names = new ArrayList<String>();
		for (PoiBean poi : getKeyWords(word, -1)) {
			names.add(poi.getName());
		}
		return names;
	}

	/** lessThan "0" gives the newest page; otherwise favourites whose ID is below it. */
	private static List<SubLine> favoriteLines(String lessThan, int number) throws XmlPullParserException, IOException {
		return PullXmlCenter.parseFavoriteLines(get(iCityMachine.encode(String.format("sjGetFavoriteLines?lessThan=%s&number=%d", lessThan, number))));
	}

	private static List<SubStation> favoriteStations(String lessThan, int number) throws XmlPullParserException, IOException {
		return PullXmlCenter.parseFavoriteStations(get(iCityMachine.encode(String.format("sjGetFavoriteStations?lessThan=%s&number=%d", lessThan, number))));
	}

	/** 收藏的线路, each wrapped in a bus Line of its own. */
	public static List<Line> getFavoriteLines(String lessThan, int number) throws XmlPullParserException, IOException {
		List<SubLine> subLines = favoriteLines(lessThan, number);
		if (subLines == null)
			return null;
		List<Line> lines = new ArrayList<Line>();
		for (SubLine sub : subLines) {
			Line line = new Line();
			line.setName(sub.getName());
			line.setCategory(Kind.LINE_BUS);
			line.setSubLines(Collections.singletonList(sub));
			lines.add(line);
		}
		return lines;
	}

	/** 收藏的线路 (ID, name, direction); null on any failure. */
	public static List<Favorite> getFavoriteLines2(String lessThan, int number) {
		try {
			List<SubLine> subLines = favoriteLines(lessThan, number);
			if (subLines == null)
				return null;
			List<Favorite> list = new ArrayList<Favorite>();
			for (SubLine sub : subLines) {
				list.add(new Favorite(sub.getId(), sub.getName(), sub.getDirection(), Kind.LINE_BUS));
			}
			return list;
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** 收藏的站点, each wrapped in a bus Station of its own. */
	public static List<Station> getFavoriteStations(String lessThan, int number) throws XmlPullParserException, IOException {
		List<SubStation> subStations = favoriteStations(lessThan, number);
		if (subStations == null)
			return null;
		List<Station> stations = new ArrayList<Station>();
		for (SubStation sub : subStations) {
			sub.setCategory(Kind.STATION_BUS);
			Station station = new Station();
			station.setName(sub.getName());
			station.setCategory(Kind.STATION_BUS);
			station.setSubStationList(Collections.singletonList(sub));
			stations.add(station);
		}
		return stations;
	}

	/** 收藏的站点 (ID, name, position); null on any failure. */
	public static List<Favorite> getFavoriteStations2(String lessThan, int number) {
		try {
			List<SubStation> subStations = favoriteStations(lessThan, number);
			if (subStations == null)
				return null;
			List<Favorite> list = new ArrayList<Favorite>();
			for (SubStation sub : subStations) {
				list.add(new Favorite(sub.getId(), sub.getName(), sub.getPosition(), Kind.STATION_BUS));
			}
			return list;
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** 删除收藏 (kind sent by its name, e.g. LINE_BUS); any 2xx answer is success. */
	public static void delFavorite(int id, Kind kind, AsyncHttpResponseHandler handler) {
		new AsyncHttpClient().get(iCityMachine.encode(String.format("sjDeleteFavorite?id=%d&kind=%s", id, kind.name())), handler);
	}

	/** 意见反馈; type counts from 1. */
	public static void postReport(String content, int type, String contact, TextHttpResponseHandler handler) {
		new AsyncHttpClient().get(iCityMachine.encode(String.format("sjSubmitReport?type=%d&content=%s&contact=%s",
				type, YLBase64.encode(content), YLBase64.encode(contact))), handler);
	}

	/** 应答出租车的位置, as TaxiServiceCenter.getAnswerTaxiInfo. */
	public static TaxiInfo getTaxiInfo(String tel) {
		return TaxiServiceCenter.getAnswerTaxiInfo(tel);
	}

	/** 周边出租车状况, as TaxiServiceCenter.getTaxiStatus (a null tel is allowed). */
	public static TaxiStatus getTaxiStatus(String tel, int latE6, int lonE6, String address) {
		return TaxiServiceCenter.getTaxiStatus(tel, latE6, lonE6, address);
	}

	/**
	 * GPS to map coordinates. The stand-in map uses GPS coordinates directly, so the point is the
	 * same one, in millionths of a degree.
	 */
	public static GeoPoint convertToBaiduCoord(double lat, double lon) {
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/** Map to GPS coordinates: the inverse of convertToBaiduCoord, so also the same point. */
	public static GeoPoint convertToGpsCoord(double lat, double lon) {
		return convertToBaiduCoord(lat, lon);
	}
}
