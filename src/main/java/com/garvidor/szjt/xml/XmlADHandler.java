/*
 * Collects advertisement settings from SAX callbacks into an AdInfo and its list of Advertisement
 * entries. startDocument creates both containers. Each start tag clears the text buffer, and
 * characters accumulates text. Each end tag assigns that text to an AdInfo-level field or to the
 * current ad, and commits the ad at its Ad end tag. endDocument attaches the list and logs how
 * long parsing took, so getAdInfo holds the list only after a full parse.
 */
package com.garvidor.szjt.xml;

import com.hualong.framework.log.Logger;
import com.garvidor.szjt.ad.AdInfo;
import com.garvidor.szjt.ad.Advertisement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlADHandler extends DefaultHandler {
	private final String TAG = this.getClass().getSimpleName();

	private final String TAG_RefreshInterval = "RefreshInterval";
	private final String TAG_RefreshType = "RefreshType";
	private final String TAG_DisplayInterval = "DisplayInterval";
	private final String TAG_DisplayType = "DisplayType";
	private final String TAG_Ad = "Ad";
	private final String TAG_AdID = "AdID";
	private final String TAG_SmallPicture = "Banner";
	private final String TAG_LargePicture = "Detail";
	private final String TAG_DetailType = "DetailType";
	private final String TAG_TYPE = "JumpType";
	
	private List<Advertisement> adList;
	/**
	 * The ad currently being filled. Every ad-level tag writes into the one created by the latest
	 * Ad start tag.
	 */
	private Advertisement ad;
	private AdInfo adInfo = null;
	
	/**
	 * Cleared at every start tag, so at an end tag it holds the text seen since the most recent
	 * start tag, which for a leaf element is its full text.
	 */
	private StringBuilder sb = new StringBuilder();
	private long start_time;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String temp = new String(ch, start, length);
		// SAX may split one text node across several characters calls, which is why text is
		// appended rather than assigned.
		sb.append(temp);
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		long end_time = System.currentTimeMillis();
		Logger.d(TAG, "------------------Parse AD COST: " + (end_time - start_time) + " ------------------");
		// The list is attached only here, so ads appear in AdInfo only after the whole document
		// has been read.
		adInfo.setAdList(adList);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// The ad is committed first. The Ad name matches none of the field tags below, so the
		// chain that follows does nothing for it.
		if (TAG_Ad.equals(localName))
			adList.add(ad);
		String result = sb.toString();
		if (result != null) {
			if (TAG_RefreshInterval.equals(localName)) {
				adInfo.setRefreshInterval(result);
			} else if (TAG_DisplayInterval.equals(localName)) {
				adInfo.setDisplayInterval(result);
			} else if (TAG_RefreshType.equals(localName)) {
				adInfo.setRefreshType(result);
			} else if (TAG_DisplayType.equals(localName)) {
				adInfo.setDisplayType(result);
			} else if (TAG_AdID.equals(localName)) {
				ad.setId(result);
			} else if (TAG_SmallPicture.equals(localName)) {
				ad.setSmallPicture(result);
			} else if (TAG_LargePicture.equals(localName)) {
				ad.setLargePicture(result);
			} else if (TAG_TYPE.equals(localName)) {
				ad.setType(result);
			} else if (TAG_DetailType.equals(localName)) {
				ad.setDetailType(result);
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		start_time = System.currentTimeMillis();
		// Fresh containers are created per document, so reusing the handler for another parse does
		// not mix results.
		adInfo = new AdInfo();
		adList = new ArrayList<Advertisement>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		sb.setLength(0);
		if (TAG_Ad.equals(localName)) {
			ad = new Advertisement();
		}
	}
	
	public AdInfo getAdInfo() {
		return this.adInfo;
	}

}
