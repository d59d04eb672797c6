/*
 * Stand-in for org.ksoap2.repackage.serialization.Marshal, from the repackaged kSOAP 2 library the
 * app was built with (no registry serves it). Written from the app's callers: reads or writes one
 * element by itself.
 */
package org.ksoap2.repackage.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal
{
	/**
	 * Called with the parser on the element's START_TAG; returns with it on that element's
	 * END_TAG.
	 */
	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
		throws IOException, XmlPullParserException;

	/**
	 * Writes the whole element, start and end tags included.
	 */
	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	void register(SoapSerializationEnvelope envelope);
}
