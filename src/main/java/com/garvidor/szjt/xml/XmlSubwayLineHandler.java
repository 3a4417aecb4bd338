/*
 * SAX handler that lists a subway line's stations. Each Station element yields one SubStation,
 * filled at each child's end tag from the text buffered since that child began: the id, both
 * names, and the first and last train times. The station is appended to the list when Station
 * closes.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.SubStation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlSubwayLineHandler extends DefaultHandler
{
	private final String	TAG	= getClass().getSimpleName();

	private final String TAG_Station = "Station";
	private final String TAG_StationID = "StationID";
	private final String TAG_StationName = "StationName";
	private final String TAG_StationEName = "StationEName";

	private final String TAG_FirstTrain = "FirstTrain";
	private final String TAG_EndTrain = "EndTrain";
	

	/**
	 * Created fresh in startDocument, so each parse returns a new list; it is null before any
	 * parse.
	 */
	private List<SubStation> stationList;
	private SubStation station;
	private StringBuilder sb = new StringBuilder();

	private long start_time;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		// Split text is joined here; the buffer is cleared at every start tag.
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

		if (TAG_Station.equals(localName))
		{
			// The station is added at its closing tag, after all its children have set their
			// fields. The object is not reused, because startElement replaces it at the next
			// Station.
			stationList.add(station);
		}

		String value = sb.toString();
		if (value != null)
		{
			// Children outside any Station meet a null station and throw NullPointerException.
			// Children that come after a Station has closed overwrite fields of that
			// already-listed station.
			if (TAG_StationID.equals(localName))
			{
				station.setId(value);
			}

			else if (TAG_FirstTrain.equals(localName))
			{
				station.setTimeFirst(value);
			}

			else if (TAG_EndTrain.equals(localName))
			{
				station.setTimeEnd(value);
			}
			else if (TAG_StationName.equals(localName))
			{
				station.setName(value);
			}
			else if (TAG_StationEName.equals(localName))
			{
				station.setEname(value);
			}		

		}
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();

		start_time = System.currentTimeMillis();

		stationList = new ArrayList<SubStation>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		sb.setLength(0);

		if (TAG_Station.equals(localName))
		{
			station = new SubStation();
		}

	}

	public List<SubStation> getStationList()
	{
		return stationList;
	}
}
