/*
 * SAX content handler that turns a stream of Orders elements into a list of TaxiOrder objects.
 * startDocument creates the list, startElement clears the shared text buffer and opens a new order
 * at each Orders start, characters collects text, and endElement copies the buffered text into the
 * current order by element name. The order is appended to the list when its Orders element closes.
 * Field elements must sit inside an Orders element, because before the first one the current order
 * is null.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.bean.TaxiInfo;
import com.garvidor.szjt.bean.TaxiOrder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlOrderHandler extends DefaultHandler
{
	private final String TAG = getClass().getSimpleName();

	private final String TAG_ORDER = "Orders";
	private final String TAG_ID = "ID";
	private final String TAG_From = "From";
	private final String TAG_To = "To";
	private final String TAG_Kind = "Kind";
	private final String TAG_EvaluationID = "EvaluationID";
	private final String TAG_Address = "Address";
	private final String TAG_Status = "Status";
	private final String TAG_Lat = "Lat";
	private final String TAG_Lon = "Lon";
	private final String TAG_Time = "Time";
	private final String TAG_Taxi_PHONE = "TaxiPhone";
	private final String TAG_Taxi_CARD = "TaxiCard";
	private final String TAG_Taxi_Type = "TaxiType";
	private final String TAG_Taxi_Driver = "TaxiDriver";
	private final String TAG_IsCommunistParty = "IsCommunistParty";

	private List<TaxiOrder> orderList;
	private TaxiOrder order;
	/**
	 * Text of the element being read. It is cleared at every element start, so at a leaf's end it
	 * holds just that leaf's text, even when the parser delivers it over several characters calls.
	 */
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

		// The order is appended at its own end tag, and none of the field checks below match
		// Orders, so nothing else happens for that element.
		if (TAG_ORDER.equals(localName))
		{
			orderList.add(order);
		}

		String value = sb.toString();
		if (value != null)
		{
			if (TAG_From.equals(localName))
			{
				order.setAddress(value);
			} else if (TAG_To.equals(localName))
			{
				order.setAddressTo(value);
			} else if (TAG_Kind.equals(localName))
			{
				order.setKind(value);
			} else if (TAG_EvaluationID.equals(localName))
			{
				order.setEvaluationID(value);
			} else if (TAG_ID.equals(localName))
			{
				order.setId(value);
			} else if (TAG_Status.equals(localName))
			{
				// Non-numeric Status, Lat or Lon text throws NumberFormatException, which ends the
				// parse; XmlParse rethrows it as XmlParseException.
				order.setStatus(Integer.parseInt(value));
			} else if (TAG_Lat.equals(localName))
			{
				order.setLat(Double.parseDouble(value));
			} else if (TAG_Lon.equals(localName))
			{
				order.setLon(Double.parseDouble(value));
			} else if (TAG_Time.equals(localName))
			{
				order.setTime(value);
			} else if (TAG_Taxi_PHONE.equals(localName))
			{
				order.setPhone(value);
			} else if (TAG_Taxi_Driver.equals(localName))
			{
				order.setDriver(value);
			} else if (TAG_IsCommunistParty.equals(localName))
			{
				order.setCommunistPartyFlag(value);
			} else if (TAG_Taxi_CARD.equals(localName))
			{
				// TaxiCard and TaxiType share one TaxiInfo, created by whichever of them comes
				// first and reused by the other.
				TaxiInfo ti = order.getTaxiInfo();
				if (ti == null)
					ti = new TaxiInfo();
				ti.setTaxiCard(value);
				order.setTaxiInfo(ti);
			} else if (TAG_Taxi_Type.equals(localName))
			{
				TaxiInfo ti = order.getTaxiInfo();
				if (ti == null)
					ti = new TaxiInfo();
				ti.setType(Integer.parseInt(value));
				order.setTaxiInfo(ti);
				// The type is also kept on the order itself, so TaxiType 2 sets both the TaxiInfo
				// type and the order's taxi type to 2.
				order.setTaxiType(Integer.parseInt(value));
			}
		}
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();

		start_time = System.currentTimeMillis();

		orderList = new ArrayList<TaxiOrder>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		sb.setLength(0);

		if (TAG_ORDER.equals(localName))
		{
			order = new TaxiOrder();
		}
	}

	/**
	 * Null until a parse has called startDocument.
	 */
	public List<TaxiOrder> getOrderList()
	{
		return orderList;
	}

}
