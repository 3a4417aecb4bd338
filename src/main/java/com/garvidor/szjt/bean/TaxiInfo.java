/*
 * Holds a taxi's plate, phone, address, type and kind, and its position stored as integers in
 * millionths of a degree. The String setters parse decimal degrees and scale them by 1e6. The E6
 * setters and getters pass the raw integers, and getLatitude and getLongitude divide by 1e6 again.
 * convertToBaidu replaces the stored point with the one returned by
 * ServiceCenter.convertToBaiduCoord.
 */
package com.garvidor.szjt.bean;

import com.baidu.mapapi.model.inner.GeoPoint;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.data.ServiceCenter;

import java.io.Serializable;

/***
 * 出租车信息
 */
public class TaxiInfo implements Serializable {
    private static final long serialVersionUID = 3061763173252198919L;
    private String taxiCard;
    private int lat;// 当前的位置
    private int lon;
    private int type;
    private String address;
    private int kind;
    private String taxiPhone;

    public String getTaxiCard() {
        return taxiCard;
    }

    public void setTaxiCard(String taxiCard) {
        this.taxiCard = taxiCard;
    }

    public int getLatitudeE6() {
        return lat;
    }

    public double getLatitude() {
        return lat / 1E6;
    }

    public void setLat(String lat) {
        // Example: "31.2991234" gives 31299123, because the cast truncates toward zero and drops
        // the seventh decimal digit. Text that is not a number throws NumberFormatException, and
        // null throws NullPointerException.
        this.lat = (int) (Double.parseDouble(lat) * 1E6);
    }
    
    public void setLatitudeE6(int latitudeE6) {
        this.lat = latitudeE6;
    }

    public int getLongitudeE6() {
        return lon;
    }

    public double getLongitude() {
        return lon / 1E6;
    }

    public void setLon(String lon) {
        this.lon = (int) (Double.parseDouble(lon) * 1E6);
    }
    
    public void setLongitudeE6(int longitudeE6) {
        this.lon = longitudeE6;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getTaxiPhone() {
        return taxiPhone;
    }

    public void setTaxiPhone(String taxiPhone) {
        this.taxiPhone = taxiPhone;
    }

    /** 转为百度所使用的坐标 */
    public void convertToBaidu() {
        try {
            // Conversion is skipped when either coordinate is 0, and both values are then left as
            // they are.
            if (lat != 0 && lon != 0) {
                GeoPoint latlng = ServiceCenter.convertToBaiduCoord(getLatitude(), getLongitude());
                lat = (int) latlng.getLatitudeE6();
                lon = (int) latlng.getLongitudeE6();
            }
        } catch (Exception e) {
            // An exception from the conversion call is logged with an empty tag and message and is
            // not rethrown.
            Logger.e("", "", e);
        }
    }
}
