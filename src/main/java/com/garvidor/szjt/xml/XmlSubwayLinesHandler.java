/*
 * Builds a list of Line objects from a SAX parse of subway line XML, and gives each Line one
 * SubLine per Train element. startDocument creates the list and records the start time.
 * startElement clears the shared text buffer and opens a new Line or SubLine, and characters
 * collects text. endElement stores the buffered text in whichever object is open and links
 * finished objects into their parents. Call getLineList only after the parse ends, because it
 * returns null before startDocument.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.SubLine;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @description This class are used to parse the xml of SubwayLines info!
 * 
 */
public class XmlSubwayLinesHandler extends DefaultHandler {
	
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Set in startDocument and read by endDocument to log the parse time in milliseconds.
	 */
	private long start_time;
	
	private List<Line> lineList; 
	
	/**
	 * The Line and SubLine being filled are replaced at each opening Line or Train tag, so child
	 * elements always write into the object opened most recently.
	 */
	private Line line; 
	private SubLine subLine;
	
	private final String TAG_Line = "Line";
	
	private final String TAG_LineName = "LineName";
	
	private final String TAG_LineIcon = "LineIcon";
	
	private final String TAG_Trains = "Trains";
	
	private final String TAG_Train = "Train";
	
	private final String TAG_ID = "ID";
	
	private final String TAG_UpOrDown = "UpOrDown";
	
	private final String TAG_Direction = "Direction";
	
	/**
	 * Cleared at every start tag, so at an end tag it holds only the text read since the latest
	 * opening tag.
	 */
	private StringBuilder sb = new StringBuilder();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		// SAX may deliver one element's text in several chunks, so each chunk is appended to the
		// buffer instead of replacing it.
		sb.append(value);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		long end = System.currentTimeMillis();
		long cost = end - start_time;
		Logger.d(TAG, "------------------Parse Subway Line COST: "+cost+" ------------------");
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		try{
			if (TAG_Line.equals(localName)) {
				// A Line is appended when its element closes, after its children have set its
				// fields.
				lineList.add(line);
			} else if (TAG_Train.equals(localName)) {
				// each train direction becomes a sub line named after its line
				List<SubLine> sublines = line.getSubLines();
				if (sublines==null) {
					sublines = new ArrayList<SubLine>();
					line.setSubLines(sublines);
				}
				// The sub line takes the parent line's name as it stands when the Train closes, so
				// a LineName element that comes after the Trains would not reach it.
				subLine.setName(line.getName());
				sublines.add(subLine);
			}
			
			String value = sb.toString();
			if (value!=null) {
				if (TAG_LineName.equals(localName)) {
					line.setName(value);
				} else if (TAG_LineIcon.equals(localName)) {
					line.setIcon(value);
				} else if (TAG_ID.equals(localName)) {
					subLine.setId(value);
				} else if (TAG_Direction.equals(localName)) {
					subLine.setDirection(value);
				} else if (TAG_UpOrDown.equals(localName)) {
					subLine.setDirectionType(value);
				}
			}
		}catch(Exception e){
			// Any exception while storing a value is printed, and the handler continues with the
			// next event, so that field stays unset.
			e.printStackTrace();
		}
		
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.start_time = System.currentTimeMillis();
		this.lineList = new ArrayList<Line>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		sb.setLength(0);
		
		if (TAG_Line.equals(localName)) {
			line = new Line();
		} else if (TAG_Train.equals(localName)) {
			subLine = new SubLine();
		}
		
	}
	
	public List<Line> getLineList() {
		return lineList;
	}
	
}
