/*
 * SAX handler that builds Weather entries from PM readings. Each POINT element becomes one
 * Weather, and its HOUR, DAY, POINTNAME and TIMESTAMP children are copied in from buffered text.
 * CITYNAME is not tied to a point: the latest value seen is remembered and stamped onto every
 * point as that point closes.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.Weather;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPmHandler extends DefaultHandler {

    private final String TAG = getClass().getSimpleName();
    
    private final String TAG_PM_POINT="POINT";
    private final String TAG_PM_HOUR="HOUR";
    private final String TAG_PM_DAY="DAY";
    private final String TAG_PM_TIMESTAMP="TIMESTAMP";
    
    private final String TAG_PM_POINTNAME="POINTNAME";
    private final String TAG_PM_CITYNAME="CITYNAME";

    private Weather weather=null;
    private List<Weather> weatherList=null;

    /**
     * Null until startDocument runs.
     */
    public List<Weather> getWeatherList() {
            return weatherList;
    }
   StringBuilder sb=new StringBuilder();
   
    /**
     * Last CITYNAME text read. It stays null until one appears and carries over from one point to
     * the next.
     */
    private String city;

    private long start_time;

    @Override
    public void characters(char[] ch, int start, int length)throws SAXException {
            super.characters(ch, start, length);
            // Appends the characters directly, since SAX may split one element's text over several
            // calls.
            sb.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
            super.endDocument();
            long end=System.currentTimeMillis();
            Logger.d(TAG, "Parse Weather's Xml Cost: "+(end-start_time)+" !!");
    }


    @Override
    public void endElement(String uri, String localName, String qName)
                    throws SAXException {
            super.endElement(uri, localName, qName);
            if("POINT".equals(localName)){
                    // A point that closes before any CITYNAME gets a null city name. A CITYNAME
                    // read later changes only the points that close after it.
                    weather.setCityName(city);
            	weatherList.add(weather);
            }
            
            String value=sb.toString();
            if(value!=null){
            	if(TAG_PM_HOUR.equals(localName)){
            		weather.setPm_hour(value);
            	}else if(TAG_PM_DAY.equals(localName)){
            		weather.setPm_day(value);
            	}else if(TAG_PM_POINTNAME.equals(localName)){
            		weather.setPm_point(value);
            	}else if(TAG_PM_TIMESTAMP.equals(localName)){
            		weather.setTimeStamp(value);
            	}else if(TAG_PM_CITYNAME.equals(localName)){
            		city=value;
            	}
            }
    }

    @Override
    public void startDocument() throws SAXException {
            super.startDocument();
            start_time=System.currentTimeMillis();
            weatherList=new ArrayList<Weather>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
		    Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            sb.setLength(0);
            if("POINT".equals(localName)){
            	weather=new Weather();
            }
    }

}
