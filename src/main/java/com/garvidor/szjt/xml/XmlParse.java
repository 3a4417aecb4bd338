/*
 * Static entry points that fetch XML from a URL or take a stream, run it through a SAX handler for
 * one response type, and return what that handler collected. Each parseXxx method creates a fresh
 * handler, hands it to one of the two parse overloads, then reads the handler's result getter. The
 * URL overload opens a stream and delegates to the stream overload, which configures the SAX
 * reader and drives the handler. Failures along the way are logged and surfaced as
 * XmlParseException carrying the original message.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.hualong.framework.net.HttpKit;
import com.garvidor.szjt.ad.AdInfo;
import com.garvidor.szjt.bean.CommonResult;
import com.garvidor.szjt.bean.Line;
import com.garvidor.szjt.bean.LineTime;
import com.garvidor.szjt.bean.PoiBean;
import com.garvidor.szjt.bean.ReservationOrder;
import com.garvidor.szjt.bean.SubLine;
import com.garvidor.szjt.bean.SubStation;
import com.garvidor.szjt.bean.SubwayPrice;
import com.garvidor.szjt.bean.TaxiOrder;
import com.garvidor.szjt.bean.Weather;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParse
{
	private static final String TAG = XmlParse.class.getSimpleName();

	/**
	 * 天气的Url
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static List<Weather> parseWeatherListByUrl(String url) throws XmlParseException
	{
		XmlWeatherHandler handler = new XmlWeatherHandler();

		// The weather response is first read into a string so its tail can be trimmed. A null
		// response skips parsing and returns whatever the handler holds without running it.
		String str = HttpKit.getStringResponse(url);
		if (str != null)
		{
			String cha = "</WeatherList>";
			// Anything after the last closing WeatherList tag is cut off, so
			// "<WeatherList>…</WeatherList>junk" keeps text only up to and including the closing
			// tag. Without that tag the string is parsed whole.
			int index = str.lastIndexOf(cha);
			if (index != -1)
			{
				str = str.substring(0, index + cha.length());
			}
			// getBytes encodes with the platform default charset.
			parse(new ByteArrayInputStream(str.getBytes()), handler);
		}

		return handler.getWeatherList();
	}

	/**
	 * Ad Url
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static AdInfo parseADListByUrl(String url) throws XmlParseException
	{
		XmlADHandler handler = new XmlADHandler();
		parse(url, handler);
		return handler.getAdInfo();
	}

	/**
	 * Ad InputStream
	 * 
	 * @param inputStream
	 * @return
	 * @throws XmlParseException
	 */
	public static AdInfo parseAdListByStream(InputStream inputStream) throws XmlParseException
	{
		// A null stream returns null instead of throwing.
		if (inputStream == null)
		{
			return null;
		}

		XmlADHandler handler = new XmlADHandler();

		parse(inputStream, handler);

		return handler.getAdInfo();
	}

	/**
	 * PM天气的Url
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static List<Weather> parsePmListByUrl(String url) throws XmlParseException
	{
		XmlPmHandler handler = new XmlPmHandler();
		parse(url, handler);
		return handler.getWeatherList();
	}

	/**
	 * 
	 * 打车的结果Url
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static String parseResultByUrl(String url) throws XmlParseException
	{
		XmlResultHandler handler = new XmlResultHandler();
		parse(url, handler);
		return handler.getCode();
	}

	/**
	 * 
	 * POI Url
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static List<PoiBean> parsePoiByUrl(String url) throws XmlParseException
	{
		XmlPOIHandler handler = new XmlPOIHandler();
		parse(url, handler);
		return handler.getPoiList();
	}

	/**
	 * 
	 * Orders Url
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static List<TaxiOrder> parseOrdersByUrl(String url) throws XmlParseException
	{
		XmlOrderHandler handler = new XmlOrderHandler();

		parse(url, handler);

		return handler.getOrderList();
	}

	/**
	 * 
	 * ReservationOrders Url
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static List<ReservationOrder> parseReservationOrdersByUrl(String url) throws XmlParseException
	{
		XmlReservationOrderHandler handler = new XmlReservationOrderHandler();
		parse(url, handler);
		return handler.getOrderList();
	}

	/**
	 * 查询所有的地铁
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static List<Line> parseSubwayLinesByUrl(String url) throws XmlParseException
	{
		XmlSubwayLinesHandler handler = new XmlSubwayLinesHandler();
		parse(url, handler);
		return handler.getLineList();
	}

	/**
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static List<SubStation> parseSubwayLineByUrl(String url) throws XmlParseException
	{
		XmlSubwayLineHandler handler = new XmlSubwayLineHandler();
		parse(url, handler);
		return handler.getStationList();
	}

	/**
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static List<SubLine> parseSubwayStationByUrl(String url) throws XmlParseException
	{
		XmlSubwayStationHandler handler = new XmlSubwayStationHandler();
		parse(url, handler);
		return handler.getSubLineList();
	}
	
	
	/**
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static List<SubwayPrice> parseSubwayPriceByUrl(String url) throws XmlParseException
	{
		XmlSubwayPriceHandler handler = new XmlSubwayPriceHandler();
		parse(url, handler);
		return handler.getPriceList();
	}
	
	/**
	 * 
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static LineTime parseLineTimeByUrl(String url)throws XmlParseException
	{
		XmlLineTimeHandler handler = new XmlLineTimeHandler();
		parse(url, handler);
		return handler.getLineTime();
	}

	/**
	 * 解析返回通用信息<br/>
	 * 例如Status == 0或者"0
	 * @param url
	 * @return
	 * @throws XmlParseException
	 */
	public static CommonResult parseCommonResult(String url)throws XmlParseException
	{
		XmlCommonResultHandler handler = new XmlCommonResultHandler();
		parse(url, handler);
		return handler.getCommonResult();
	}

	/**
	 * 
	 * @param urls
	 * @param handler
	 * @throws XmlParseException
	 */
	public static void parse(String urls, DefaultHandler handler) throws XmlParseException
	{
		try
		{
			// A malformed URL or a failed connection lands in the catch below. An
			// XmlParseException from the stream overload is caught here as well, so it is logged a
			// second time and rewrapped with the same message.
			URL url = new URL(urls);
			parse(url.openStream(), handler);
		} catch (Exception e)
		{
			Logger.e(TAG, "Xml Parse Exception!!", e);
			throw new XmlParseException(e.getMessage());
		}
	}

	/**
	 * 
	 * @param is
	 * @param handler
	 * @throws XmlParseException
	 */
	public static void parse(InputStream is, DefaultHandler handler) throws XmlParseException
	{
		// A new factory and parser are made on each call, so the static methods share no parser
		// state.
		SAXParserFactory sf = SAXParserFactory.newInstance();
		try
		{
			SAXParser saxParser = sf.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			try
			{
				// Turns off fetching of external general and parameter entities. A parser that
				// rejects either feature throws SAXException, which is ignored, so parsing
				// proceeds with that parser's defaults.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e)
			{
				// the parser does not support turning off external entities
			}
			// Only the content handler is registered, so fatal XML errors come out of parse as
			// exceptions.
			xmlReader.setContentHandler(handler);
			InputSource input = new InputSource(is);
			xmlReader.parse(input);
		} catch (Exception e)
		{
			// Only the message is kept in the new exception; the cause and its stack trace reach
			// just the log.
			Logger.e(TAG, "Xml Parse Exception!!", e);
			throw new XmlParseException(e.getMessage());
		}
	}

}
