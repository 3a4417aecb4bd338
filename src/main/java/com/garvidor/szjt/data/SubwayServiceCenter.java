/*
 * Builds query strings for the subway endpoints, passes them through iCityMachine.encode and hands
 * them to XmlParse, whose parse failures surface as XmlParseException. The two arrival methods
 * send the same query and differ only in how they merge records. getComingSubwayInfo groups
 * records by line name into Line objects, while getSubwayInfo keeps one SubLine per name and
 * direction. Both return null instead of an empty list.
 */
package com.garvidor.szjt.data;

import com.hualong.framework.encode.YLBase64;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.bean.SubwayPrice;
import com.garvidor.szjt.util.iCityMachine;
import com.garvidor.szjt.xml.XmlParse;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 地铁服务信息中心
 * 
 */
public class SubwayServiceCenter {

	/**
	 * 得到地铁即将来站信息
	 * 
	 * @param subway_station_ename
	 * @return
	 * @throws XmlParseException
	 */
	public static List<Line> getComingSubwayInfo(String subway_station_ename)
			throws XmlParseException {
		// The station name goes through YLBase64.encode before formatting, and kind is fixed at 0.
		String url = String.format("sjGetComingTrainInfo?station=%s&kind=0",
				YLBase64.encode(subway_station_ename));
		List<SubLine> subLineList = XmlParse.parseSubwayStationByUrl(iCityMachine
				.encode(url));
		// LinkedHashMap keeps lines in the order their names first appear in the response.
		Map<String, Line> lineMap = new LinkedHashMap<String, Line>();
		for (int i = 0; i < subLineList.size(); ++i) {
			SubLine sub = subLineList.get(i);
			if (lineMap.containsKey(sub.getName())) {
				Line line = lineMap.get(sub.getName());
				List<SubLine> subList = line.getSubLines();
				if (subList != null) {
					boolean exists = false;
					for (int j = 0; j < subList.size(); ++j) {
						SubLine existing = subList.get(j);
						// A repeated id under the same name folds into the first SubLine: id 5
						// arriving with in-time 120 and then 480 leaves one entry whose in-time is
						// 120 and whose second in-time is 480; a third repeat overwrites the
						// second values again.
						if (existing.getId().equals(sub.getId())) {
							existing.setInTimeSecond(sub.getInTime());
							existing.setInTrainIdSecond(sub.getInTrainId());
							exists = true;
							break;
						}
					}
					if (!exists) {
						subList.add(sub);
					}
				} else {
					subList = new ArrayList<SubLine>();
					subList.add(sub);
					line.setSubLines(subList);
				}
				lineMap.put(sub.getName(), line);
			} else {
				Line line = new Line();
				line.setName(sub.getName());
				List<SubLine> subList = new ArrayList<SubLine>();
				subList.add(sub);
				line.setSubLines(subList);
				lineMap.put(sub.getName(), line);
			}
		}

		return lineMap.size() == 0 ? null : new ArrayList<Line>(
				lineMap.values());
	}

	 /**
     * 得到地铁站各线路各方向即将来站信息
     * 
	 * @param subway_station_ename
	 * @return
	 * @throws XmlParseException
	 */
	public static List<SubLine> getSubwayInfo(String subway_station_ename)
			throws XmlParseException {
		String url = String.format("sjGetComingTrainInfo?station=%s&kind=0",
				YLBase64.encode(subway_station_ename));
		List<SubLine> subLineList = XmlParse.parseSubwayStationByUrl(iCityMachine
				.encode(url));
		Map<String, SubLine> lineMap = new LinkedHashMap<String, SubLine>();
		for (int i = 0; i < subLineList.size(); ++i) {
			SubLine sub = subLineList.get(i);
			// The key is the string concatenation of name and getDirectionType(), so each
			// direction of a line gets its own entry.
			String key = sub.getName() + sub.getDirectionType();
			if (!lineMap.containsKey(key)) {
				lineMap.put(key, sub);
			} else {
				SubLine line = lineMap.get(key);
				// Only a repeat's in-time is kept, as the second time; its train id is dropped,
				// unlike in getComingSubwayInfo.
				line.setInTimeSecond(sub.getInTime());
			}
		}
		return lineMap.size() == 0 ? null : new ArrayList<SubLine>(
				lineMap.values());
	}

    /**
     * 得到对应地铁线路的站点信息
     * 
     * @param subway_line_id
     * @return
     * @throws XmlParseException
     */
    public static List<SubStation> getSubwayLineInfo(String subway_line_id)
            throws XmlParseException {
        String url = String.format("sjGetTrainLineInfo?lineID=%s", subway_line_id);
        return XmlParse.parseSubwayLineByUrl(iCityMachine.encode(url));
    }

    /**
     * Converts the id with String.valueOf and delegates to the string overload.
     */
    public static List<SubStation> getSubwayLineInfo(int subway_line_id) throws XmlParseException {
        return getSubwayLineInfo(String.valueOf(subway_line_id));
    }

    /**
     * 得到地铁区间时间和票价信息
     * 
     * @param line_id
     * @param station_id
     * @param train_id
     * @return
     * @throws XmlParseException
     */
    public static List<SubwayPrice> getSubwayLineTime(int line_id, int station_id, int train_id)
            throws XmlParseException {
        String url = String.format("sjGetTrainLinePriceInfo?lineID=%d&stationID=%d&trainID=%d", line_id, station_id,
                train_id);
        return XmlParse.parseSubwayPriceByUrl(iCityMachine.encode(url));
    }

    /**
     * 得到全部地铁线路信息
     * 
     * @return
     * @throws XmlParseException
     */
    public static List<Line> getSubwayLines() throws XmlParseException {
        // Takes no parameters; the trailing '?' is sent as written.
        String url = "sjGetTrainLines?";
        return XmlParse.parseSubwayLinesByUrl(iCityMachine.encode(url));
    }
}
