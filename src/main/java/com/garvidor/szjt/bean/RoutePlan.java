/*
 * Represents one searched plan: an ordered list of Route legs, the start and end stations, and
 * totals. A plan's identity is the string from getRoutePlanName, which joins each leg's ids (or
 * the walk constant for walking legs) with "-". equals and hashCode both use that string, so plans
 * with the same sequence of lines are equal whatever their stations or counts. compareTo ranks
 * plans by their number of non-walking legs and then by total stations, so sorting puts plans with
 * fewer rides first.
 */
package com.garvidor.szjt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索出来的单个方案
 */
public class RoutePlan implements Serializable, Comparable<RoutePlan> {

    private static final long serialVersionUID = 1L;
    private List<Route> routeList;// 出行路线
    private Station startStation;
    private Station endStation;
    private int totalStationNum;// 总共经过多少站
    private String lineOrder;
    private int lineNum;
    private String favId;

    public Station getStartStation() {
        return startStation;
    }

    public void setStartStation(Station startStation) {
        this.startStation = startStation;
    }

    public Station getEndStation() {
        return endStation;
    }

    public void setEndStation(Station endStation) {
        this.endStation = endStation;
    }

    public int getTotalStationNum() {
        return totalStationNum;
    }

    public void setTotalStationNum(int totalStationNum) {
        this.totalStationNum = totalStationNum;
    }

    public String getLineOrder() {
        return lineOrder;
    }

    public void setLineOrder(String lineOrder) {
        this.lineOrder = lineOrder;
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    public List<Route> getRouteList() {
        return routeList;
    }

    public void setRouteList(List<Route> routeList) {
        this.routeList = routeList;
    }

    public String getFavId() {
        return favId;
    }

    public void setFavId(String favId) {
        this.favId = favId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoutePlan)) {
            return false;
        }
        String name = getRoutePlanName();
        return name != null ? name.equals(((RoutePlan) o).getRoutePlanName()) : ((RoutePlan) o).getRoutePlanName() == null;
    }

    @Override
    public int hashCode() {
        String name = getRoutePlanName();
        return name != null ? name.hashCode() : 0;
    }

    /** 路线计划名称（路线中包含的线路id是方案的唯一标识符） */
    public String getRoutePlanName() {
        // A null route list gives a null name, so two plans without routes are equal and both hash
        // to 0.
        if (getRouteList() == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        // Example: a bus leg with ids "12", a walking leg and a metro leg with ids "1" give
        // "12-2-1-". A null leg adds only "-", so it still takes up a position in the name.
        for (Route route : getRouteList()) {
            if (route != null) {
                if (route.getCategory() != Route.TYPE_WALK) {
                    sb.append(route.getIds());
                } else {
                    sb.append(Route.TYPE_WALK);
                }
            }
            sb.append("-");
        }
        return sb.toString();
    }

    @Override
    public int compareTo(RoutePlan another) {
        // Iterates both route lists directly, so neither list may be null or contain null legs.
        // Example: this plan has 2 riding legs and 15 stations, the other has 2 and 12, so the
        // result is 3 and this plan sorts after the other. When the riding-leg counts differ, the
        // station totals are ignored.
        int mRouteSize = 0;
        for (Route route : routeList) {
            if (route.getCategory() != Route.TYPE_WALK) {
                mRouteSize++;
            }
        }
        int aRouteSize = 0;
        for (Route route : another.getRouteList()) {
            if (route.getCategory() != Route.TYPE_WALK) {
                aRouteSize++;
            }
        }
        int routeResult = mRouteSize - aRouteSize;
        int stationResult = totalStationNum - another.getTotalStationNum();

        if (routeResult == 0) {
            return stationResult;
        } else {
            return routeResult;
        }
    }
}
