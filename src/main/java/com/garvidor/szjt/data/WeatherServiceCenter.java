/*
 * Builds paths for the weather feeds and icons and passes each feed path through
 * iCityMachine.encode_for_weather to XmlParse, which fetches and parses it into a Weather list.
 * Hourly and daily forecasts use fixed file names, the air-quality list inserts a city name into
 * its file name, and icon paths are built locally without any request.
 */
package com.garvidor.szjt.data;

import com.garvidor.szjt.bean.Weather;
import com.garvidor.szjt.util.iCityMachine;
import com.garvidor.szjt.xml.XmlParse;
import com.garvidor.szjt.xml.XmlParseException;

import java.util.List;

public class WeatherServiceCenter {
    public static final String TAG = WeatherServiceCenter.class.getSimpleName();

    public static List<Weather> getWeatherHourly() throws XmlParseException {
        String url = iCityMachine.encode_for_weather("weather_info/Weather_SUZHOUSHI_Hourly.xml");
        return XmlParse.parseWeatherListByUrl(url);
    }

    public static List<Weather> getWeatherDayly() throws XmlParseException {
        String url = iCityMachine.encode_for_weather("weather_info/Weather_SUZHOUSHI_Daily.xml");
        return XmlParse.parseWeatherListByUrl(url);
    }

    /**
     * 拼接天气图标路径
     *
     * @param weathertype 0 加后缀 _24，2 加后缀 _real，其他无后缀
     * @param weatherIcon 图标名
     */
    public static String getWeatherIconUrl(int weathertype, String weatherIcon) {
        String houzhui = "";
        // Type 1 and any unlisted value leave the suffix empty; for example, type 2 with icon sun
        // gives weather_info/WeatherIcons/sun_real.png.
        switch (weathertype) {
            case 0:
                houzhui = "_24";
                break;
            case 1:
                break;
            case 2:
                houzhui = "_real";
                break;
        }
        return "weather_info/WeatherIcons/" + weatherIcon + houzhui + ".png";
    }

    /**
     * @param city 城镇名字
     * @throws com.garvidor.szjt.xml.XmlParseException
     */
    public static List<Weather> getWeatherPm(String city) throws XmlParseException {
        // The city name is inserted without encoding; for example, A gives
        // weather_info/AQI_A_Daily.xml.
        String url = iCityMachine.encode_for_weather("weather_info/AQI_" + city + "_Daily.xml");
        return XmlParse.parsePmListByUrl(url);
    }
}
