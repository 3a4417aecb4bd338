/*
 * Finds stations that have a sub-station of a given kind within a distance of a point, using the
 * offline station list, and returns them sorted by their nearest such sub-station. Through
 * AsyncDataCenter, one shared instance loads the bus stations within 500 of the current location
 * and holds them for later listeners. The static overloads fill in defaults for kind, distance or
 * center.
 */
package com.garvidor.szjt.data;

import android.content.Context;

import com.baidu.mapapi.model.inner.GeoPoint;
import com.hualong.framework.kit.MapKit;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.bean.Station;
import com.garvidor.szjt.bean.SubStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供附近站点信息。
 */
public class NearStationDataCenter extends AsyncDataCenter<List<Station>> {
    /**
     * A single lazily created instance, so the loaded list is shared for the whole process. Only
     * the first caller's application context is kept.
     */
    private static NearStationDataCenter dataCenter;

    /**
     * 获取公交站点信息。
     *
     * @param context
     * @param listener
     */
    public static void getData(Context context, OffLineDataCenter.OnDataLoadedListener<List<Station>> listener) {
        if (dataCenter == null) {
            dataCenter = new NearStationDataCenter(context.getApplicationContext());
        }
        dataCenter.get(listener);
    }

    private Context context;

    public NearStationDataCenter(Context context) {
        this.context = context;
    }

    @Override
    protected List<Station> load() {
        // Uses the location at the time of the first successful load; since that result is then
        // held, later moves do not refresh it.
        return getNearByStations(context, MyApplication.getMyLocationGeoPoint());
    }

    /**
     * 获取附近的公交站点。
     *
     * @param context
     * @param distance 距离，单位：米。
     * @return
     */
    public static List<Station> getNearByStations(Context context, int distance) {
        return getNearByStations(context, ServiceCenter.Kind.STATION_BUS, distance,
                MyApplication.getMyLocationGeoPoint());
    }

    /**
     * 获取附近500米的公交站点。
     *
     * @param context
     * @param center
     * @return
     */
    public static List<Station> getNearByStations(Context context,
                                                  GeoPoint center) {
        return getNearByStations(context, ServiceCenter.Kind.STATION_BUS,
                500, center);
    }

    /**
     * 获取附近站点。
     *
     * @param context
     * @param kind    点的类型。
     * @param nearBy  距离。
     * @param center
     * @return
     */
    public static List<Station> getNearByStations(Context context, ServiceCenter.Kind kind,
                                                  int nearBy, GeoPoint center) {
        List<Station> result;
        // A null context or center, or a missing offline station list, yields null; an empty list
        // instead means no station is in range.
        if (context == null || center == null) {
            result = null;
        } else {
            List<Station> stations = OffLineDataCenter.getStationList(context);
            if (stations == null) {
                result = null;
            } else {
                result = new ArrayList<>();
                // Each kept station's nearest in-range sub-station distance, the sort key below.
                final Map<Station, Long> nearest = new IdentityHashMap<>();
                for (Station station : stations) {
                    boolean isNearby = false;
                    long nearestDistance = Long.MAX_VALUE;
                    if (station != null && station.getSubStationList() != null) {
                        for (SubStation sub : station.getSubStationList()) {
                            // Sub-stations of another kind, or with a latitude or longitude of
                            // exactly 0, are skipped as having no position.
                            if (sub.getCategory() != kind
                                    || sub.getLat() == 0 || sub.getLon() == 0)
                                continue;
                            // The center is held in microdegrees, so dividing by 1e6 gives
                            // degrees: 31234567 becomes 31.234567.
                            long distance = MapKit.getDistance(sub.getLat(),
                                    sub.getLon(),
                                    center.getLatitudeE6() / 1e6, center
                                            .getLongitudeE6() / 1e6);
                            // The bound is strict: with nearBy 500, a sub-station at 499 counts
                            // and one at 500 does not. setDistance writes onto the sub-station
                            // objects of the loaded list.
                            if (distance < nearBy) {
                                sub.setDistance(distance);
                                nearestDistance = Math.min(nearestDistance, distance);
                                isNearby = true;
                            }
                        }

                        // A station with in-range sub-stations at 480 and 320 is kept with sort
                        // key 320; a station with none in range is dropped.
                        if (isNearby) {
                            result.add(station);
                            // The map is keyed by reference, so stations that compare equal still
                            // keep separate keys. Every station added to result gets an entry, so
                            // the comparator never unboxes a missing value.
                            nearest.put(station, nearestDistance);
                        }
                    }
                }
                // 最近点排在前面
                Collections.sort(result, new Comparator<Station>() {
                    @Override
                    public int compare(Station lhs, Station rhs) {
                        // Ascending order puts the nearest first, and ties keep list order because
                        // Collections.sort is stable.
                        return Long.compare(nearest.get(lhs), nearest.get(rhs));
                    }
                });
            }
        }
        return result;
    }
}
