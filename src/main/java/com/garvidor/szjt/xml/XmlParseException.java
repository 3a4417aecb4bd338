/*
 * Checked exception carrying the message of a failed XML fetch or parse.
 */
package com.garvidor.szjt.xml;

public class XmlParseException extends Exception
{
	public XmlParseException()
	{
	}
	
	public XmlParseException(String message)
	{
		super(message);
	}
}
