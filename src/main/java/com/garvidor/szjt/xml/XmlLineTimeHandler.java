/*
 * Builds one LineTime from SAX callbacks. A LineInfo start tag creates it, and the first and last
 * times, station ids and names are set from the text buffered for each leaf element when its end
 * tag arrives. Elapsed parse time is logged at the end of the document. getLineTime returns null
 * until a LineInfo element has started, and if several occur only the last is kept.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.LineTime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlLineTimeHandler extends DefaultHandler {
	private final String TAG = this.getClass().getSimpleName();

	private final String TAG_LineInfo = "LineInfo";
	private final String TAG_FirstTime = "FirstTime";
	private final String TAG_LastTime = "LastTime";
	private final String TAG_FirstStationName = "FirstStationName";
	private final String TAG_LastStationName = "LastStationName";
	private final String TAG_FirstStationID = "FirstStationID";
	private final String TAG_LastStationID = "LastStationID";	
	
	/**
	 * Target of every field assignment in endElement. It is created only by a LineInfo start tag.
	 */
	private LineTime mLineTime;
	
	/**
	 * Reset on each start tag, so at an end tag it contains only the text since the latest start
	 * tag.
	 */
	private StringBuilder sb = new StringBuilder();
	private long start_time;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String temp = new String(ch, start, length);
		// Text can arrive in several chunks for one element, so chunks are appended.
		sb.append(temp);
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		long end_time = System.currentTimeMillis();
		Logger.d(TAG, "------------------Parse AD COST: " + (end_time - start_time) + " ------------------");
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Elements not listed below, including LineInfo itself, leave the LineTime unchanged.
		String result = sb.toString();
		if (result != null) {
			if (TAG_FirstTime.equals(localName)) {
				mLineTime.setFirstTime(result);
			} else if (TAG_FirstStationID.equals(localName)) {
				mLineTime.setFirstStationId(result);
			} else if (TAG_FirstStationName.equals(localName)) {
				mLineTime.setFirstStationName(result);
			} else if (TAG_LastTime.equals(localName)) {
				mLineTime.setLastTime(result);
			} else if (TAG_LastStationID.equals(localName)) {
				mLineTime.setLastStationId(result);
			} else if (TAG_LastStationName.equals(localName)) {
				mLineTime.setLastStationName(result);
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The start time is taken here and compared in endDocument to produce the logged duration.
		start_time = System.currentTimeMillis();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		sb.setLength(0);
		if (TAG_LineInfo.equals(localName)) {
			mLineTime = new LineTime();
		}
	}
	
	public LineTime getLineTime() {
		return this.mLineTime;
	}

}
