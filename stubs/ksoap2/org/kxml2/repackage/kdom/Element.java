/*
 * Stand-in for org.kxml2.repackage.kdom.Element, from the repackaged kXML 2 DOM that came with the
 * app's SOAP library (no registry serves it). Written from the app's callers: an element read from
 * an XmlPullParser (a fault's detail) or built and written to an XmlSerializer (a SOAP header).
 */
package org.kxml2.repackage.kdom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class Element extends Node
{
	protected String namespace = "";
	protected String name;

	/**
	 * Attributes as { namespace, name, value }.
	 */
	private final List<String[]> attributes = new ArrayList<String[]>();

	/**
	 * Prefix declarations as { prefix, namespace }, written on this element.
	 */
	private final List<String[]> prefixes = new ArrayList<String[]>();

	public void setAttribute(String namespace, String name, String value)
	{
		attributes.add(new String[] { (namespace == null) ? "" : namespace, name, value });
	}

	public void setPrefix(String prefix, String namespace)
	{
		prefixes.add(new String[] { prefix, namespace });
	}

	/**
	 * Reads this element from the parser, which must be on its START_TAG, and leaves the parser on
	 * the matching END_TAG. Text made only of white space between tags is dropped.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, null, null);
		namespace = parser.getNamespace();
		name = parser.getName();
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			setAttribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i));
		}

		int event = parser.next();
		while (event != XmlPullParser.END_TAG)
		{
			if (event == XmlPullParser.START_TAG)
			{
				Element child = new Element();
				child.parse(parser);
				addChild(ELEMENT, child);
			}
			else if (event == XmlPullParser.TEXT && !parser.isWhitespace())
			{
				addChild(TEXT, parser.getText());
			}
			else if (event == XmlPullParser.END_DOCUMENT)
			{
				throw new XmlPullParserException("Unexpected end of document", parser, null);
			}
			event = parser.next();
		}
	}

	public void write(XmlSerializer writer) throws IOException
	{
		for (String[] prefix : prefixes)
		{
			writer.setPrefix(prefix[0], prefix[1]);
		}
		writer.startTag(namespace, name);
		for (String[] attribute : attributes)
		{
			writer.attribute(attribute[0], attribute[1], attribute[2]);
		}
		writeChildren(writer);
		writer.endTag(namespace, name);
	}
}
