package com.garvidor.szjt.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a plain result code: &lt;Result&gt;&lt;ErrorCode&gt;0&lt;/ErrorCode&gt;&lt;/Result&gt;.
 * The trimmed text of the last ErrorCode wins; null if there is none.
 */
public class XmlResultHandler extends DefaultHandler {
	private final String TAG_ErrorCode = "ErrorCode";

	private String code;
	private StringBuilder sb = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		sb.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (TAG_ErrorCode.equals(localName)) {
			code = sb.toString().trim();
		}
	}

	public String getCode() {
		return code;
	}
}
