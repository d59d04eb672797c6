/*
 * Stand-in for org.ksoap2.repackage.SoapEnvelope, from the repackaged kSOAP 2 library the app was
 * built with (no registry serves it). Written from the app's callers: a SOAP 1.1 envelope written
 * to an XmlSerializer (headerOut in the Header, bodyOut in the Body) and read back from an
 * XmlPullParser (a Fault becomes a SoapFault in bodyIn).
 */
package org.ksoap2.repackage;

import java.io.IOException;

import org.kxml2.repackage.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope
{
	public static final int VER11 = 110;

	/** The SOAP 1.1 envelope namespace, written with the prefix "s". */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The XML schema instance namespace, written with the prefix "i" (i:nil). */
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;

	/** What the last parse found in the Body: a SoapFault, the mapped response, or null. */
	public Object bodyIn;

	/** What write puts in the Body. */
	public Object bodyOut;

	/** Elements written, in order, in the Header; null or empty writes no Header. */
	public Element[] headerOut;

	public SoapEnvelope(int version)
	{
		this.version = version;
	}

	/**
	 * True for "true" or "1", ignoring case and surrounding white space.
	 */
	public static boolean stringToBoolean(String booleanAsString)
	{
		if (booleanAsString == null)
		{
			return false;
		}
		String value = booleanAsString.trim().toLowerCase();
		return value.equals("true") || value.equals("1");
	}

	public void setOutputSoapObject(Object soapObject)
	{
		bodyOut = soapObject;
	}

	/**
	 * Writes the whole envelope.
	 */
	public void write(XmlSerializer writer) throws IOException
	{
		writer.setPrefix("i", XSI);
		writer.setPrefix("s", ENV);
		writer.startTag(ENV, "Envelope");
		if (headerOut != null && headerOut.length > 0)
		{
			writer.startTag(ENV, "Header");
			for (Element header : headerOut)
			{
				header.write(writer);
			}
			writer.endTag(ENV, "Header");
		}
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	/**
	 * Writes bodyOut; here only a kdom Element can be written.
	 */
	protected void writeBody(XmlSerializer writer) throws IOException
	{
		if (bodyOut instanceof Element)
		{
			((Element)bodyOut).write(writer);
		}
	}

	/**
	 * Reads a whole envelope from a namespace-aware parser positioned before it. The Header is
	 * skipped.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(parser.getName()))
		{
			new Element().parse(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parseBody(parser);
	}

	/**
	 * Reads the content of the Body (the parser is on its START_TAG) into bodyIn: a SoapFault for
	 * a Fault, otherwise what parseBodyElement makes of the first element; null for an empty Body.
	 */
	public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		bodyIn = null;
		if (parser.nextTag() == XmlPullParser.START_TAG)
		{
			if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName()))
			{
				SoapFault fault = new SoapFault();
				fault.parse(parser);
				bodyIn = fault;
			}
			else
			{
				bodyIn = parseBodyElement(parser);
			}
		}
	}

	/**
	 * Reads the body element the parser is on (leaving it on its END_TAG); here as a kdom Element.
	 */
	protected Object parseBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		Element element = new Element();
		element.parse(parser);
		return element;
	}
}
