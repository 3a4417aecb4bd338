/*
 * Turns subway station XML into a list of SubLine records, one per Train element, through SAX
 * callbacks. startDocument creates the list, and startElement clears the shared text buffer and
 * opens a new record at each Train tag. characters collects text, and endElement writes it into
 * the open record, converting some fields to boolean or int. The record is appended when its Train
 * closes. Read the result with getSubLineList after parsing, because it is null before
 * startDocument.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.SubLine;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @description This class are used to parse the xml of subway station info!
 * 
 */
public class XmlSubwayStationHandler extends DefaultHandler {
	
	private final String TAG = getClass().getSimpleName();
	
	private long start_time;
	
	private List<SubLine> subLineList; 
	private SubLine subLine; 
	
	private final String TAG_Train = "Train";
	
	private final String TAG_LineID = "ID";
	
	private final String TAG_LineName = "LineName";
	
	private final String TAG_InTime = "InTime";
	
	private final String TAG_Direction = "Direction";
	
	/**
	 * Here the direction type comes from an UP_DOWN element, while the lines handler reads it from
	 * UpOrDown.
	 */
	private final String TAG_DirectionType = "UP_DOWN";
	
	private final String TAG_isNextDay = "IsNextDay";
	
	private final String TAG_StationID = "StationID";
	
	private final String TAG_TrainID = "TrainID";
	
	/**
	 * Cleared at each start tag, so at an end tag it holds only the text read since the latest
	 * opening tag.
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
		
		if (TAG_Train.equals(localName)) {
			subLineList.add(subLine);
		}
		
		String value = sb.toString();
		if (value!=null) {
			try{
				if (TAG_LineID.equals(localName)) {
					subLine.setId(value);
				} else if (TAG_LineName.equals(localName)) {
					subLine.setName(value);
				} else if (TAG_InTime.equals(localName)) {
					subLine.setInTime(value);
				} else if (TAG_Direction.equals(localName)) {
					subLine.setDirection(value);
				} else if (TAG_DirectionType.equals(localName)) {
					subLine.setDirectionType(value);
				} else if (TAG_isNextDay.equals(localName)) {
					// Only the exact text "1" counts as next day, so "0", an empty value or "1 "
					// with a trailing space all give false.
					subLine.setTomorrow("1".equals(value));
				} else if (TAG_StationID.equals(localName)) {
					// Integer.parseInt turns "12" into 12, but text such as "" or " 12" throws
					// NumberFormatException. The catch below logs that exception, the field stays
					// unset and parsing continues.
					subLine.setInStationId(Integer.parseInt(value));
				} else if (TAG_TrainID.equals(localName)) {
					subLine.setInTrainId(Integer.parseInt(value));
				}
			}catch(Exception e){
				// Logging instead of rethrowing keeps one malformed value from stopping the whole
				// document.
				Logger.d(TAG, "", e);
			}
		}
		
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.start_time = System.currentTimeMillis();
		this.subLineList = new ArrayList<SubLine>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		sb.setLength(0);
		
		if (TAG_Train.equals(localName)) {
			subLine = new SubLine();
		}
		
	}
	
	public List<SubLine> getSubLineList() {
		return subLineList;
	}
	
}
