/*
 * Writes a list of two UUIDs to XML text with GuidCollectionSerializer and reads it back with the
 * same serializer through a namespace-aware pull parser. The test passes only if the ids come back
 * equal and in the same order.
 */
package com.renvaro.services;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The message ids list as the messaging requests write it (collection in the service's namespace,
 * items in the serialization arrays namespace), read back through the same serializer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuidCollectionSerializerTest
{
	@Test
	public void writtenIdsReadBackInOrder() throws Exception
	{
		// The first pair is the collection's namespace and element name, and the second pair is
		// the namespace and name of each item.
		GuidCollectionSerializer serializer = new GuidCollectionSerializer("http://tempuri.org/", "messageIds",
				"http://schemas.microsoft.com/2003/10/Serialization/Arrays", "guid");
		// The ids are random, so list equality checks both the values and their order for new
		// values on every run.
		List<UUID> ids = Arrays.asList(UUID.randomUUID(), UUID.randomUUID());
		StringWriter xml = new StringWriter();
		XmlSerializer writer = Xml.newSerializer();
		writer.setOutput(xml);
		serializer.writeInstance(writer, GuidCollection.fromList(ids));
		// Flushed so that all the written XML is in the StringWriter before it is read.
		writer.flush();

		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml.toString()));
		// Moves the parser onto the collection's start tag, where readInstance is given it.
		parser.nextTag();
		GuidCollection read = (GuidCollection) serializer.readInstance(parser, null, null, null);
		assertEquals(ids, read.toList());
	}
}
