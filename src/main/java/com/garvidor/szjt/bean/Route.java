/*
 * Holds one leg of a travel plan: its category, start and end sub-stations, the number of stations
 * passed, and the lines it uses. Two values are derived on demand and cached. getLines turns the
 * comma-separated ids into SubLine objects through OffLineDataCenter, sorts them and stores the
 * list. getNames joins those lines' names with "/" and stores the string. Both caches are filled
 * only while null, so changing ids after either has been read does not change the lines or names
 * already returned.
 */
package com.garvidor.szjt.bean;

import com.garvidor.szjt.data.OffLineDataCenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Route implements Serializable {
    private static final long serialVersionUID = -2592417264537495522L;
    /** 地铁*/
	public static final int TYPE_METRO = 1;
    /** 公交*/
	public static final int TYPE_BUS = 50;
    /** 步行*/
	public static final int TYPE_WALK = 2;
    /**
     * Compared against TYPE_WALK by RoutePlan to tell walking legs from riding legs; the setter
     * itself accepts any int.
     */
    private int category;
    private List<SubLine> lines;
    private SubStation startStation;
    private SubStation endStation;
    private int stationNum;// 经过多少站

    private String names;// 线路名称，将各线路的名称用"/"串起来
    private String ids;// 线路id，通过","分隔

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    /**
     * Returns the cached string if one is set; otherwise builds it from getLines. If getLines
     * yields null, nothing is cached and null is returned. For example, lines named "1号线" and
     * "2号线" give "1号线/2号线".
     */
    public String getNames() {
        if (names != null) {
            return names;
        }
        StringBuilder sb = new StringBuilder();
        if (getLines() != null) {
            int count = getLines().size();

            for (int j = 0; j < count; j++) {
                if (getLines().get(j) != null) {
                    sb.append(getLines().get(j).getName());
                    // The "/" is added after each non-null entry whose index is not the last one
                    // in the list.
                    if (j != count - 1) {
                        sb.append("/");
                    }
                }
            }
            setNames(sb.toString());
        }
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public SubStation getStartStation() {
        return startStation;
    }

    public void setStartStation(SubStation startStation) {
        this.startStation = startStation;
    }

    public SubStation getEndStation() {
        return endStation;
    }

    public void setEndStation(SubStation endStation) {
        this.endStation = endStation;
    }

    public int getStationNum() {
        return stationNum;
    }

    public void setStationNum(int stationNum) {
        this.stationNum = stationNum;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public List<SubLine> getLines() {
        if (lines != null) {
            return lines;
        }
        if (ids != null) {
            String[] temp = ids.split(",");
            List<SubLine> list = new ArrayList<SubLine>();

            if (temp != null) {
                for (int i = 0; i < temp.length; i++) {
                    SubLine sub = OffLineDataCenter.findLineById(temp[i]);
                    if (sub != null) {
                        list.add(sub);
                    }
                }
            }
            if (list != null) {
                Collections.sort(list);
            }
            setLines(list);
        }
        return lines;
    }

    public void setLines(List<SubLine> lines) {
        this.lines = lines;
    }

}
