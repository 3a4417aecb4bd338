/*
 * SAX handler that turns Info elements into ReservationOrder objects. An Info start creates the
 * order, each child element's buffered text is assigned at its end tag by element name, and the
 * order is appended when Info closes. Status codes are mapped to enum values, and the parse time
 * is logged at error level when the document ends.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.ReservationOrder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlReservationOrderHandler extends DefaultHandler
{
	private final String TAG = getClass().getSimpleName();

	private final String TAG_IsCommunistParty = "IsCommunistParty";

	private List<ReservationOrder> orderList;
	private ReservationOrder order;
	private StringBuilder sb = new StringBuilder();
	private long start_time;

	/**
	 * Null until startDocument runs.
	 */
	public List<ReservationOrder> getOrderList()
	{
		return orderList;
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		start_time = System.currentTimeMillis();

		orderList = new ArrayList<ReservationOrder>();
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
		long end = System.currentTimeMillis();
		Logger.e(TAG, "------------------Parse AD COST: " + (end - start_time) + " ------------------");
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		sb.setLength(0);

		if ("Info".equals(localName))
		{
			order = new ReservationOrder();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		if ("Info".equals(localName))
		{
			orderList.add(order);
		}

		// Child elements must follow an Info start. Before the first one the order is null, and
		// setting a field throws NullPointerException, which aborts the parse.
		String value = sb.toString();

		if ("ID".equals(localName))
		{
			order.setID(value);
		} else if ("FromAddress".equals(localName))
		{
			order.setFromAddress(value);
		} else if ("ToAddress".equals(localName))
		{
			order.setToAddress(value);
		} else if ("ReservationTime".equals(localName))
		{
			order.setReservationTime(value);
		} else if ("ReservationType".equals(localName))
		{
			order.setReservationType(value);
		} else if ("CreateTime".equals(localName))
		{
			order.setCreateTime(value);
		} else if ("Status".equals(localName))
		{
			// Status text 0 to 3 maps to RESERVE_SUCCESSS, SUCCESSS, CANCELED and FAIL, in that
			// order. Any other text, including padded text such as " 1", leaves the status as the
			// bean already had it.
			if (value.equals("0"))
				order.setStatus(ReservationOrder.Status.RESERVE_SUCCESSS);
			else if (value.equals("1"))
				order.setStatus(ReservationOrder.Status.SUCCESSS);
			else if (value.equals("2"))
				order.setStatus(ReservationOrder.Status.CANCELED);
			else if (value.equals("3"))
				order.setStatus(ReservationOrder.Status.FAIL);

		} else if ("TaxiDriver".equals(localName))
		{
			order.setDriver(value);
		} else if (TAG_IsCommunistParty.equals(localName))
		{
			order.setCommunistPartyFlag(value);
		} else if ("TaxiPhone".equals(localName))
		{
			order.setDriverPhone(value);
		} else if ("TaxiCard".equals(localName))
		{
			order.setDriverCard(value);
		} else if ("EvaluationID".equals(localName))
		{
			order.setEvaluationID(value);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);

		// Text may arrive in pieces, so it is appended rather than assigned.
		sb.append(ch, start, length);
	}

}
