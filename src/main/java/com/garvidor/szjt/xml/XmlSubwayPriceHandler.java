/*
 * Collects SubwayPrice records, one per Station element, from a SAX parse of subway price XML.
 * startDocument creates the list, and startElement clears the text buffer and opens a new record
 * at each Station tag. characters gathers text, and endElement copies it into the matching field
 * of the open record, or appends the record at a closing Station. getPriceList returns the result
 * after parsing and null before startDocument.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.SubwayPrice;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @description This class are used to parse the xml of subway Price info!
 * 
 */
public class XmlSubwayPriceHandler extends DefaultHandler {
	
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Start time in milliseconds, which endDocument uses to log how long the parse took.
	 */
	private long start_time;
	
	private List<SubwayPrice> priceList; 
	private SubwayPrice price; 
	
	private final String TAG_Station = "Station";
	
	private final String TAG_StationID = "StationID";
	
	private final String TAG_InTime = "InTime";
	
	private final String TAG_Price = "Price";
	
	private final String TAG_StationName = "StationName";
	
	private final String TAG_StationEName = "StationEName";
	
	/**
	 * Cleared at every start tag, so at an end tag it holds the text read since the latest opening
	 * tag.
	 */
	private StringBuilder sb = new StringBuilder();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		sb.append(value);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		long end = System.currentTimeMillis();
		long cost = end - start_time;
		Logger.d(TAG, "------------------Parse AD COST: "+cost+" ------------------");
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (TAG_Station.equals(localName)) {
			// A record is appended when its Station closes, and by then its child elements have
			// already set its fields.
			priceList.add(price);
		}
		
		String value = sb.toString();
		if (value!=null) {
			if (TAG_StationID.equals(localName)) {
				price.setStationId(value);
			} else if (TAG_InTime.equals(localName)) {
				price.setInTime(value);
			} else if (TAG_Price.equals(localName)) {
				price.setPrice(value);
			} else if (TAG_StationName.equals(localName)) {
				price.setStationName(value);
			} else if (TAG_StationEName.equals(localName)) {
				price.setStationEName(value);
			}
		}
		
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.start_time = System.currentTimeMillis();
		this.priceList = new ArrayList<SubwayPrice>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		sb.setLength(0);
		
		if (TAG_Station.equals(localName)) {
			// Each Station starts a fresh record, so values from the previous station do not carry
			// over.
			price = new SubwayPrice();
		}
		
	}
	
	public List<SubwayPrice> getPriceList() {
		return priceList;
	}
	
}
