package com.garvidor.szjt.xml;

import com.garvidor.szjt.bean.CommonResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the common taxi result:
 * &lt;Result&gt;&lt;Status&gt;0&lt;/Status&gt;&lt;Message/&gt;&lt;BlacklistStatus&gt;0&lt;/BlacklistStatus&gt;
 * &lt;BlacklistDate/&gt;&lt;HasSucessOrder&gt;0&lt;/HasSucessOrder&gt;&lt;Times&gt;3&lt;/Times&gt;&lt;/Result&gt;.
 * Status becomes the code; flags are true for "1"; a Times that is not a number leaves 0.
 */
public class XmlCommonResultHandler extends DefaultHandler {
	private CommonResult result;
	private StringBuilder sb = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {
		result = new CommonResult();
	}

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
		String value = sb.toString().trim();
		if ("Status".equals(localName)) {
			result.setCode(value);
		} else if ("Message".equals(localName)) {
			result.setMessage(value);
		} else if ("BlacklistStatus".equals(localName)) {
			result.setBlacklistStatus("1".equals(value));
		} else if ("BlacklistDate".equals(localName)) {
			result.setBlacklistDate(value);
		} else if ("HasSucessOrder".equals(localName)) {
			result.setHasSucessOrder("1".equals(value));
		} else if ("Times".equals(localName)) {
			try {
				result.setTimes(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				// keeps 0
			}
		}
	}

	/**
	 * Never null after a parse, even when no field was present.
	 */
	public CommonResult getCommonResult() {
		return result;
	}
}
