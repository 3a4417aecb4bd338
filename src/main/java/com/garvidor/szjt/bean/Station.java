/*
 * Groups the sub-stations that share one station name and builds them from a JSON object. getList
 * reads each key of the data object as a station name, takes EName and CATEGORY from the value,
 * and creates one SubStation per entry of its INFO array. Each SubStation copies the parent's
 * name, ename and kind, and adds its own id, position, coordinates and code. toString returns
 * getNameAndCode, which joins the name with every sub-station code.
 */
package com.garvidor.szjt.bean;

import com.garvidor.szjt.data.ServiceCenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 基本站信息
 */
public class Station extends Model {
    private static final long serialVersionUID = -4014644868135029174L;
    private String ename = "";// 拼音
    private List<SubStation> subStationList;

    /**
     * Produces one Station per key, in the order the keys iterator gives them. If a key's value is
     * not an object or has no INFO array, getJSONObject or getJSONArray throws JSONException and
     * the whole list is lost. Missing optional fields fall back to org.json defaults: "" for
     * strings, 0 for CATEGORY and NaN for lat and lon.
     */
    public static List<Station> getList(JSONObject dataJson) throws JSONException {
        List<Station> list = new ArrayList<Station>();

        Iterator<String> keys = dataJson.keys();
        while (keys.hasNext()) {
            Station station = new Station();

            String name = keys.next();
            station.setName(name);

            JSONObject stationObject = dataJson.getJSONObject(name);

            String ename = stationObject.optString("EName");
            station.setEname(ename);

            // A missing CATEGORY becomes 0, which is still passed to parseStationCategory.
            int category = stationObject.optInt("CATEGORY");
            ServiceCenter.Kind kind = parseStationCategory(category);
            station.setCategory(kind);

            JSONArray infoArray = stationObject.getJSONArray("INFO");

            List<SubStation> subStations = new ArrayList<SubStation>();
            for (int i = 0; i < infoArray.length(); i++) {
                SubStation subStation = new SubStation();
                JSONObject infoObject = infoArray.getJSONObject(i);

                String id = infoObject.optString("ID");
                subStation.setId(id);

                // Each sub-station repeats the parent's name, ename and kind, so it can be shown
                // or used without its Station.
                subStation.setName(name);
                subStation.setEname(ename);
                subStation.setCategory(kind);

                String position = infoObject.optString("Position");
                subStation.setPosition(position);

                double lat = infoObject.optDouble("lat");
                subStation.setLat(lat);

                double lon = infoObject.optDouble("lon");
                subStation.setLon(lon);

                String code = infoObject.optString("Code");
                subStation.setCode(code);

                subStations.add(subStation);
            }
            station.setSubStationList(subStations);
            list.add(station);
        }
        return list;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public List<SubStation> getSubStationList() {
        return subStationList;
    }

    public void setSubStationList(List<SubStation> subStationList) {
        this.subStationList = subStationList;
    }

    /**
     * Example: the name "A" with sub-station codes "01" and "02" gives "A-01-02". A null list
     * gives just the name. getName() must not be null, because the StringBuilder constructor
     * rejects a null string.
     */
    public String getNameAndCode() {
        StringBuilder sb = new StringBuilder(getName());
        if (subStationList != null) {
            for (SubStation sta : subStationList) {
                sb.append("-");
                sb.append(sta.getCode());
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getNameAndCode();
    }
}
