/*
 * Stand-in for org.ksoap2.repackage.serialization.SoapSerializationEnvelope, from the repackaged
 * kSOAP 2 library the app was built with (no registry serves it). Written from the app's callers:
 * writes the request (a SoapObject walked as a KvmSerializable) as the Body element, and reads the
 * response element into the classes and marshals registered with addMapping.
 *
 * Writing: the body element is {bodyOut namespace}bodyOut name (the default namespace when dotNet);
 * each property i is an element {info.namespace, else the parent's}info.name, in index order. A null
 * value is an empty element with i:nil="true"; a Marshal in info.type writes the whole element; a
 * KvmSerializable value nests its own properties; anything else is its toString() text. No xsi:type
 * is ever written.
 *
 * Reading: a child element fills the property whose info.name is its local name (and whose
 * info.namespace, when set, is its namespace); unknown children are skipped. The value comes from
 * i:nil (null), a Marshal in info.type, the marshal registered for the declared class, String /
 * Integer / Long / Boolean text, a new instance of a declared KvmSerializable class, then the
 * mapping registered for the element's namespace and name, and last a SoapPrimitive (text) or a
 * SoapObject (children).
 */
package org.ksoap2.repackage.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings("rawtypes")
public class SoapSerializationEnvelope extends SoapEnvelope
{
	/** Writes the body element with its namespace as the default namespace. */
	public boolean dotNet;

	/** Kept for the callers; no type attributes are written either way. */
	public boolean implicitTypes;

	private final List<Mapping> mappings = new ArrayList<Mapping>();

	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}

	public void addMapping(String namespace, String name, Class clazz)
	{
		addMapping(namespace, name, clazz, null);
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal)
	{
		mappings.add(new Mapping(namespace, name, clazz, marshal));
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException
	{
		if (bodyOut instanceof SoapObject)
		{
			SoapObject request = (SoapObject)bodyOut;
			if (dotNet)
			{
				writer.setPrefix("", request.getNamespace());
			}
			writer.startTag(request.getNamespace(), request.getName());
			writeProperties(writer, request, request.getNamespace());
			writer.endTag(request.getNamespace(), request.getName());
		}
		else
		{
			super.writeBody(writer);
		}
	}

	private void writeProperties(XmlSerializer writer, KvmSerializable instance, String namespace) throws IOException
	{
		Hashtable properties = new Hashtable();
		for (int i = 0; i < instance.getPropertyCount(); i++)
		{
			PropertyInfo info = new PropertyInfo();
			instance.getPropertyInfo(i, properties, info);
			writeProperty(writer, (info.namespace != null) ? info.namespace : namespace, info, instance.getProperty(i));
		}
	}

	private void writeProperty(XmlSerializer writer, String namespace, PropertyInfo info, Object value) throws IOException
	{
		if (value == null)
		{
			writer.startTag(namespace, info.name);
			writer.attribute(XSI, "nil", "true");
			writer.endTag(namespace, info.name);
		}
		else if (info.type instanceof Marshal)
		{
			((Marshal)info.type).writeInstance(writer, value);
		}
		else
		{
			writer.startTag(namespace, info.name);
			if (value instanceof KvmSerializable)
			{
				writeProperties(writer, (KvmSerializable)value, namespace);
			}
			else
			{
				writer.text(value.toString());
			}
			writer.endTag(namespace, info.name);
		}
	}

	@Override
	protected Object parseBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		return read(parser, null);
	}

	/**
	 * Reads the element the parser is on, as the property described by expected (null for the
	 * body element), leaving the parser on its END_TAG.
	 */
	private Object read(XmlPullParser parser, PropertyInfo expected) throws IOException, XmlPullParserException
	{
		String namespace = parser.getNamespace();
		String name = parser.getName();

		if (isNil(parser))
		{
			skip(parser);
			return null;
		}

		Object type = (expected != null) ? expected.type : null;
		if (type instanceof Marshal)
		{
			return ((Marshal)type).readInstance(parser, namespace, name, expected);
		}
		if (type instanceof Class)
		{
			Class clazz = (Class)type;
			for (Mapping mapping : mappings)
			{
				if (mapping.clazz == clazz && mapping.marshal != null)
				{
					return mapping.marshal.readInstance(parser, namespace, name, expected);
				}
			}
			if (clazz == PropertyInfo.STRING_CLASS)
			{
				return parser.nextText();
			}
			if (clazz == PropertyInfo.INTEGER_CLASS)
			{
				return Integer.valueOf(parser.nextText().trim());
			}
			if (clazz == PropertyInfo.LONG_CLASS)
			{
				return Long.valueOf(parser.nextText().trim());
			}
			if (clazz == PropertyInfo.BOOLEAN_CLASS)
			{
				return Boolean.valueOf(stringToBoolean(parser.nextText()));
			}
			if (KvmSerializable.class.isAssignableFrom(clazz))
			{
				return readSerializable(parser, (KvmSerializable)newInstance(clazz));
			}
		}

		for (Mapping mapping : mappings)
		{
			if (mapping.name.equals(name) && mapping.namespace.equals(namespace))
			{
				if (mapping.marshal != null)
				{
					return mapping.marshal.readInstance(parser, namespace, name, expected);
				}
				if (KvmSerializable.class.isAssignableFrom(mapping.clazz))
				{
					return readSerializable(parser, (KvmSerializable)newInstance(mapping.clazz));
				}
			}
		}

		return readUnknown(parser, namespace, name);
	}

	/**
	 * Fills instance from the children of the element the parser is on, matching them to its
	 * properties by name.
	 */
	private Object readSerializable(XmlPullParser parser, KvmSerializable instance) throws IOException, XmlPullParserException
	{
		Hashtable properties = new Hashtable();
		int count = instance.getPropertyCount();
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			PropertyInfo match = null;
			int index = 0;
			for (; index < count; index++)
			{
				PropertyInfo info = new PropertyInfo();
				instance.getPropertyInfo(index, properties, info);
				if (parser.getName().equals(info.name) && (info.namespace == null || info.namespace.equals(parser.getNamespace())))
				{
					match = info;
					break;
				}
			}

			if (match == null)
			{
				skip(parser);
			}
			else
			{
				instance.setProperty(index, read(parser, match));
			}
		}
		return instance;
	}

	/**
	 * A text-only element becomes a SoapPrimitive; one with child elements a SoapObject holding
	 * them in order.
	 */
	private Object readUnknown(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException
	{
		String text = "";
		int event = parser.next();
		if (event == XmlPullParser.TEXT)
		{
			text = parser.getText();
			event = parser.next();
		}
		if (event == XmlPullParser.END_TAG)
		{
			return new SoapPrimitive(namespace, name, text);
		}

		SoapObject result = new SoapObject(namespace, name);
		while (event != XmlPullParser.END_TAG)
		{
			if (event == XmlPullParser.START_TAG)
			{
				PropertyInfo info = new PropertyInfo();
				info.namespace = parser.getNamespace();
				info.name = parser.getName();
				result.addProperty(info, read(parser, null));
			}
			event = parser.next();
		}
		return result;
	}

	private static boolean isNil(XmlPullParser parser)
	{
		String nil = parser.getAttributeValue(XSI, "nil");
		if (nil == null)
		{
			nil = parser.getAttributeValue(XSI, "null");
		}
		return stringToBoolean(nil);
	}

	/**
	 * Moves from the START_TAG the parser is on to its END_TAG.
	 */
	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int depth = 1;
		while (depth > 0)
		{
			int event = parser.next();
			if (event == XmlPullParser.START_TAG)
			{
				depth++;
			}
			else if (event == XmlPullParser.END_TAG)
			{
				depth--;
			}
			else if (event == XmlPullParser.END_DOCUMENT)
			{
				throw new XmlPullParserException("Unexpected end of document", parser, null);
			}
		}
	}

	private static Object newInstance(Class clazz)
	{
		try
		{
			return clazz.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException("Cannot create an instance of " + clazz.getName(), e);
		}
	}

	/**
	 * One addMapping registration.
	 */
	private static final class Mapping
	{
		final String namespace;
		final String name;
		final Class clazz;
		final Marshal marshal;

		Mapping(String namespace, String name, Class clazz, Marshal marshal)
		{
			this.namespace = namespace;
			this.name = name;
			this.clazz = clazz;
			this.marshal = marshal;
		}
	}
}
