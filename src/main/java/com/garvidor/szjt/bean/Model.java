/*
 * Base class for the line models, holding a name and a ServiceCenter.Kind category. Its two static
 * mappers turn the numeric category codes 1 and 50 into subway or bus kinds.
 */
package com.garvidor.szjt.bean;

import com.garvidor.szjt.data.ServiceCenter;

import java.io.Serializable;

public class Model implements Serializable{
    private String name = "";
    private static final long serialVersionUID = 7362200502521194735L;
    private ServiceCenter.Kind category;

    /**
     * Code 1 maps to STATION_SUBWAY and 50 to STATION_BUS; any other code returns null.
     */
    public static ServiceCenter.Kind parseStationCategory(int category) {
        ServiceCenter.Kind categoryKind = null;

        switch (category) {
            case 1: // 地铁
                categoryKind = ServiceCenter.Kind.STATION_SUBWAY;
                break;
            case 50: // 公交
                categoryKind = ServiceCenter.Kind.STATION_BUS;
                break;

            default:
                break;
        }

        return categoryKind;
    }

    /**
     * Code 1 maps to LINE_SUBWAY and 50 to LINE_BUS; any other code, such as the 0 Line.getList
     * gets from a missing "Category", returns null.
     */
    public static ServiceCenter.Kind parseLineCategory(int category) {
        ServiceCenter.Kind categoryKind = null;

        switch (category) {
            case 1: // 地铁
                categoryKind = ServiceCenter.Kind.LINE_SUBWAY;
                break;
            case 50: // 公交
                categoryKind = ServiceCenter.Kind.LINE_BUS;
                break;

            default:
                break;
        }

        return categoryKind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ServiceCenter.Kind getCategory() {
        return category;
    }

    public void setCategory(ServiceCenter.Kind category) {
        this.category = category;
    }
}
