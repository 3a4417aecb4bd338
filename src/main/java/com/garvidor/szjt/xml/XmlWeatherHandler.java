/*
 * Builds a list of Weather objects from a SAX parse of weather XML. startDocument creates the list
 * and records the start time, and startElement clears the text buffer and starts a new Weather at
 * each WeatherNode tag. characters appends text, and endElement copies the buffered text into the
 * matching field of the current Weather. An object is added to the list when a Weather element
 * closes, right after that element's own text has been stored as its weather value. getWeatherList
 * returns the list after parsing and null before startDocument.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.Weather;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析天气
 *
 */
public class XmlWeatherHandler extends DefaultHandler {
	
	private final String TAG = getClass().getSimpleName();
	
	private final String TAG_WeatherNode = "WeatherNode";
	
	private final String TAG_Date = "Date";
	
	private final String TAG_Time = "Time";
	
	private final String TAG_TimeStamp = "TimeStamp";
	
	private final String TAG_Temperature = "Temperature";

	private final String TAG_TemperatureLow = "TemperatureLow";
	
	private final String TAG_TemperatureHigh = "TemperatureHigh";
	
	private final String TAG_Weather = "Weather";
	
	private final String TAG_WeatherIcon = "WeatherIcon";

	private final String TAG_MoonPhase = "MoonPhase";
	
	private final String TAG_Wind = "Wind";
	
	private final String TAG_CITYNAME = "CityName";
	
	/**
	 * The object that each field element writes into, replaced at each WeatherNode start tag.
	 */
	private Weather weather = null;
	
	private List<Weather> weatherList = null;
	
	private long start_time;
	
	/**
	 * Cleared at each start tag, so at an end tag it holds only the text read since the latest
	 * opening tag.
	 */
	private StringBuilder sb = new StringBuilder();
	
	public XmlWeatherHandler() {
		
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// SAX may split one element's text across several calls, so the pieces are appended
		// instead of replaced.
		sb.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		start_time = System.currentTimeMillis();
		weatherList = new ArrayList<Weather>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		sb.setLength(0);
		
		if (TAG_WeatherNode.equals(localName)) {
			weather = new Weather();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		String value = sb.toString();
		
		if (value!=null) {
			if (TAG_Date.equals(localName)) {
				weather.setDate(value);
			} else if (TAG_Time.equals(localName)) {
				weather.setTime(value);
			} else if (TAG_TimeStamp.equals(localName)) {
				weather.setTimeStamp(value);
			} else if (TAG_Temperature.equals(localName)) {
				weather.setTemperature(value);
			} else if (TAG_TemperatureLow.equals(localName)) {
				weather.setTemperatureLow(value);
			} else if (TAG_TemperatureHigh.equals(localName)) {
				weather.setTemperatureHigh(value);
			} else if (TAG_Weather.equals(localName)) {
				weather.setWeather(value);
			} else if (TAG_WeatherIcon.equals(localName)) {
				weather.setWeatherIcon(value);
			} else if (TAG_MoonPhase.equals(localName)) {
				weather.setMoonPhase(value);
			} else if (TAG_Wind.equals(localName)) {
				weather.setWind(value);
			} else if (TAG_CITYNAME.equals(localName)) {
				weather.setCityName(value);
			}
		}
		
		
		// This check follows the field block so that the Weather element's own text is stored
		// before the object is added to the list.
		if (TAG_Weather.equals(localName)) {
			weatherList.add(weather);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		long end = System.currentTimeMillis();
		long cost = end - start_time;
		// Logs the milliseconds between startDocument and endDocument.
		Logger.d(TAG, "Parse Weather's Xml Cost: "+cost+" !!");
	}
	
	public List<Weather> getWeatherList() {
		return weatherList;
	}
}
