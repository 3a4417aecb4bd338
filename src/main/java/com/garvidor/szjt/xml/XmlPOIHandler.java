/*
 * SAX handler that collects each POI element into a PoiBean list. A POI start creates the bean,
 * each child element's text is buffered and assigned by name at its end tag, and the bean is
 * appended when POI closes. Numeric text that fails to parse is printed with a stack trace and
 * skipped, so the parse continues with that field left as it was.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.PoiBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPOIHandler extends DefaultHandler
{
	private final String TAG = getClass().getSimpleName();

	private final String TAG_POI = "POI";
	private final String TAG_Type = "Type";
	private final String TAG_Latitude = "Latitude";
	private final String TAG_Longitude = "Longitude";
	private final String TAG_Position = "Position";
	private final String TAG_Distance = "Distance";
	private final String TAG_Kinder = "Kinder";

	private List<PoiBean> poiList;
	private PoiBean poi;
	private StringBuilder sb = new StringBuilder();

	private long start_time;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		sb.append(value);
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();

		long end = System.currentTimeMillis();
		Logger.d(TAG, "------------------Parse AD COST: " + (end - start_time) + " ------------------");
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		if (TAG_POI.equals(localName))
		{
			poiList.add(poi);
		}

		String value = sb.toString();
		if (value != null)
		{
			try
			{
				if (TAG_Position.equals(localName))
				{
					poi.setName(value);
				} else if (TAG_Type.equals(localName))
				{
					poi.setType(Integer.parseInt(value));
				} else if (TAG_Latitude.equals(localName))
				{
					// Latitude and Longitude are read as whole integers, so text with a decimal
					// point throws, is caught below, and leaves the field unset.
					poi.setLatE6(Integer.parseInt(value));
				} else if (TAG_Longitude.equals(localName))
				{
					poi.setLonE6(Integer.parseInt(value));
				} else if (TAG_Kinder.equals(localName))
				{
					poi.setKinder(Integer.parseInt(value));
				}
				else if (TAG_Distance.equals(localName))
				{
					// Distance may be fractional and is rounded to the nearest integer, so "12.6"
					// becomes 13 and "12.4" becomes 12.
					poi.setDistance(Math.round(Float.parseFloat(value)));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();

		start_time = System.currentTimeMillis();

		poiList = new ArrayList<PoiBean>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		sb.setLength(0);
		if (TAG_POI.equals(localName))
		{
			poi = new PoiBean();
		}
	}

	/**
	 * Null before startDocument runs.
	 */
	public List<PoiBean> getPoiList()
	{
		return poiList;
	}
}
