/*
 * Stand-in for org.ksoap2.repackage.SoapFault, from the repackaged kSOAP 2 library the app was
 * built with (no registry serves it). Written from the app's callers: a SOAP 1.1 Fault read from
 * the response Body and left in SoapEnvelope.bodyIn (never thrown by the library).
 */
package org.ksoap2.repackage;

import java.io.IOException;

import org.kxml2.repackage.kdom.Element;
import org.kxml2.repackage.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException
{
	private static final long serialVersionUID = 1L;

	/** The faultcode text as sent, prefix included (e.g. "a:ActionNotSupported"). */
	public String faultcode;
	public String faultstring;
	public String faultactor;

	/**
	 * Null when the fault has no detail; otherwise a node whose only child is the detail element
	 * itself (so detail.getElement(0) is the &lt;detail&gt; element).
	 */
	public Node detail;

	/**
	 * Reads the Fault the parser is on, leaving the parser on its END_TAG.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Fault");
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			String name = parser.getName();
			if (name.equals("detail"))
			{
				Element element = new Element();
				element.parse(parser);
				detail = new Node();
				detail.addChild(Node.ELEMENT, element);
			}
			else if (name.equals("faultcode"))
			{
				faultcode = parser.nextText();
			}
			else if (name.equals("faultstring"))
			{
				faultstring = parser.nextText();
			}
			else if (name.equals("faultactor"))
			{
				faultactor = parser.nextText();
			}
			else
			{
				new Element().parse(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, SoapEnvelope.ENV, "Fault");
	}
}
