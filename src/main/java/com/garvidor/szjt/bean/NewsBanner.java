/*
 * Holds one instrument-panel reading: a title, the current value, the range bounds, the upper and
 * lower thresholds and a time. parseItems reads a response with "code", "message" and an
 * "InstrumentPanel" entry into a YLResult. That entry may be an array or a single object, and both
 * forms come out as a list built with fromJson, so callers handle one shape.
 */
package com.garvidor.szjt.bean;

import com.hualong.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻，动态轮播图
 */
public class NewsBanner implements Serializable {

    /**
     * 标题
     */
    private String title;

    /**
     * 当前值
     */
    private double currentValue;

    /**
     * 最大值
     */
    private double maxValue;

    /**
     * 最小值
     */
    private double minValue;

    /**
     * 时间
     */
    private String time;

    /**
     * 默认上限阈值
     */
    private double maxThresholdValue;

    /**
     * 默认下限阈值
     */
    private double minThresholdValue;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getMaxThresholdValue() {
        return maxThresholdValue;
    }

    public void setMaxThresholdValue(double maxThresholdValue) {
        this.maxThresholdValue = maxThresholdValue;
    }

    public double getMinThresholdValue() {
        return minThresholdValue;
    }

    public void setMinThresholdValue(double minThresholdValue) {
        this.minThresholdValue = minThresholdValue;
    }

    /**
     * 公共方法，从一个json对象解析出model。
     * 
     * 7个字段
     */
    public static NewsBanner fromJson(JSONObject jsonObject) {
        // A null object gives a null banner.
        NewsBanner banner = null;
        if (jsonObject != null) {
            banner = new NewsBanner();
            banner.setTitle(jsonObject.optString("Title"));
            // optDouble gives NaN for a missing or non-numeric field, so any of the numeric values
            // can be NaN.
            banner.setCurrentValue(jsonObject.optDouble("CurrentValue"));
            // "TValue" fills the upper threshold and "BValue" the lower one.
            banner.setMaxThresholdValue(jsonObject.optDouble("TValue"));
            banner.setMinThresholdValue(jsonObject.optDouble("BValue"));
            banner.setMaxValue(jsonObject.optDouble("MaxValue"));
            banner.setMinValue(jsonObject.optDouble("MinValue"));
            // The time is kept as the raw string, and is empty when "Time" is missing.
            banner.setTime(jsonObject.optString("Time"));
        }
        return banner;
    }

    /**
     * 解析数据，InstrumentPanel 可为数组或单个对象
     * 
     * @param json
     *            返回的json字符串
     * @return 轮播图列表
     */
    public static YLResult<List<NewsBanner>> parseItems(final String json) {
        // result stays null only when the text is not valid JSON; otherwise code and message are
        // always filled.
        YLResult<List<NewsBanner>> result = null;
        try {
            JSONObject allDataJsonObject = new JSONObject(json);
            result = new YLResult<List<NewsBanner>>();
            result.setCode(allDataJsonObject.optString("code"));
            result.setMessage(allDataJsonObject.optString("message"));
            // json数组数据
            JSONArray jsonArray = allDataJsonObject.optJSONArray("InstrumentPanel");
            if (jsonArray != null) {
                List<NewsBanner> list = new ArrayList<NewsBanner>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonData = jsonArray.getJSONObject(i);
                    // No null check is needed because getJSONObject either returns an object or
                    // throws.
                    list.add(fromJson(jsonData));
                }
                result.setData(list);
            } else {
                // A single object is wrapped in a one-element list, so callers always receive a
                // list.
                JSONObject jsonData = allDataJsonObject.optJSONObject("InstrumentPanel");
                // If "InstrumentPanel" is neither an array nor an object, data stays unset while
                // code and message remain.
                if (jsonData != null) {
                    List<NewsBanner> list = new ArrayList<NewsBanner>();
                    list.add(fromJson(jsonData));
                    result.setData(list);
                }
            }
        } catch (Exception e) {
            // Any exception after the result exists returns it partly filled; for example, a
            // non-object array element leaves data unset.
            Logger.e("", "", e);
        }

        return result;

    }

}
