/*
 * Converts objects that expose their fields through ksoap2's KvmSerializable to and from XML,
 * using Android's pull parser and serializer over strings or files. Reading walks the object's
 * properties by index and asks the object for each PropertyInfo. The matching element is then read
 * by a Marshal, by recursing into a nested WcfSoapObject or KvmSerializable, or as a primitive
 * chosen by its declared type. Writing mirrors this, emitting a start tag, each property in index
 * order and an end tag, and marking null complex values with xsi:nil. Both directions rely on
 * property indexes matching the order of the XML child elements.
 */
package com.renvaro.services;

import android.util.Xml;

import com.renvaro.common.Guard;
import com.renvaro.common.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.ksoap2.repackage.SoapEnvelope;
import org.ksoap2.repackage.serialization.KvmSerializable;
import org.ksoap2.repackage.serialization.Marshal;
import org.ksoap2.repackage.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * All members are static and no state is kept between calls apart from the shared properties
 * table.
 */
final class KvmSerializer {
	/**
	 * Passed to each getPropertyInfo call; nothing in this class adds to it.
	 */
	private static Hashtable<?, ?> properties = new Hashtable<>();
	private static final String NullAttributeName = "null";
	/**
	 * Both attribute names are looked up in the XML Schema instance namespace, with nil tried
	 * before null.
	 */
	private static final String NilAttributeName = "nil";
	private static final String _defaultEncoding = "UTF-8";

	// define an array of primitive classes that can be assigned to from Object
	// see isClassPrimitive method
	private static final Class<?> PRIMITIVE_TYPES[] = {Integer.class, Double.class, Float.class, Boolean.class, Short.class, Long.class};

	/**
	 * Parses an XML string into an existing instance; the reader is closed even when parsing
	 * throws.
	 */
	public static void deserialize(String xml, KvmSerializable instance) throws XmlPullParserException, IOException {
		StringReader reader = null;

		try {
			// Create the pull parser
			reader = new StringReader(xml);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);

			// Move to the first tag
			parser.next();

			// deserialize from xml
			deserialize(parser, instance);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * Same as the string form, but reads the file as UTF-8; the stream is closed on every path.
	 */
	public static void deserialize(File source, KvmSerializable instance) throws XmlPullParserException, IOException {
		FileInputStream destination = null;

		try {
			destination = new FileInputStream(source);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(destination, _defaultEncoding);

			// Move to the first tag
			parser.next();

			deserialize(parser, instance);
		} finally {
			if (destination != null) {
				destination.close();
			}
		}
	}

	/**
	 * Starts from the parser's current event and reads one child element per property index. The
	 * loop stops once the last event seen is an end tag, which is how the object's own closing tag
	 * ends the read. Each index uses exactly one parser event, so child elements are expected back
	 * to back. For each start tag, the element's namespace and name go into PropertyInfo, the
	 * instance fills in the type, and the value is then either skipped as nil or read and stored.
	 */
	public static void deserialize(XmlPullParser parser, KvmSerializable instance) throws XmlPullParserException, IOException {
		// Get the property count
		final int propertyCount = instance.getPropertyCount();

		// Get into the correct state
		int state = parser.getEventType();

		// Does the object have any properties to read
		for (int i = 0; i < propertyCount && state != XmlPullParser.END_TAG; i++) {
			// Move to the next element
			state = parser.next();

			// We have found an XML element
			if (state == XmlPullParser.START_TAG) {
				// Get the object information
				final String namespace = parser.getNamespace();
				final String name = parser.getName();

				// Create empty property info object
				PropertyInfo propertyInfo = new PropertyInfo();

				// The element's namespace and name are set before getPropertyInfo, so the instance
				// sees them and may override them.
				propertyInfo.namespace = namespace;
				propertyInfo.name = name;

				// Get the property information
				instance.getPropertyInfo(i, properties, propertyInfo);

				// Is the property a null value?
				if (isNullValue(parser)) {
					// A nil element leaves the property unset, so the instance keeps the value it
					// already had.
					readNullProperty(parser, namespace, name);

				} else {
					// Read the property and set it
					instance.setProperty(i, readProperty(parser, i, namespace, name, propertyInfo));
				}
			}
		}
	}

	/**
	 * True only when xsi:nil, or else xsi:null, is present and SoapEnvelope.stringToBoolean reads
	 * its text as true.
	 */
	private static boolean isNullValue(XmlPullParser parser) {
		String nullValue = parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", NilAttributeName);

		if (nullValue == null) {
			nullValue = parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", NullAttributeName);
		}

		return (nullValue != null) && SoapEnvelope.stringToBoolean(nullValue);
	}

	/**
	 * Expects the nil element to be empty: the next tag must be its own end tag, or require
	 * throws. Only the name is matched.
	 */
	private static void readNullProperty(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		// Move to the end tag
		parser.nextTag();

		// Make sure the tag is now an end tag of the right type
		parser.require(XmlPullParser.END_TAG, null, name);
	}

	/**
	 * Chooses how to read from the object returned by getPropertyTypeInstance: a Marshal reads
	 * itself, a WcfSoapObject or other KvmSerializable is filled by a recursive deserialize, and
	 * anything else, including null, goes to readPrimitive. Parse and IO errors pass through
	 * unchanged. Any other throwable, such as a NumberFormatException from a numeric field, is
	 * wrapped in an XmlPullParserException that names the element.
	 */
	private static Object readProperty(XmlPullParser parser, int index, String namespace, String name, PropertyInfo propertyInfo)
			throws XmlPullParserException, IOException {
		try {
			// get the instance of the property
			final Object propertyInstance = getPropertyTypeInstance(propertyInfo);

			if (propertyInstance instanceof Marshal) {
				return ((Marshal) propertyInstance).readInstance(parser, namespace, name, propertyInfo);

			} else if (propertyInstance instanceof WcfSoapObject) {
				final WcfSoapObject kvmSerializable = (WcfSoapObject) propertyInstance;
				deserialize(parser, kvmSerializable);

				// move the pointer from end complex node to next start node
				parser.next();

				return propertyInstance;

			} else if (propertyInstance instanceof KvmSerializable) {
				final KvmSerializable kvmSerializable = (KvmSerializable) propertyInstance;
				deserialize(parser, kvmSerializable);

				// move the pointer from end complex node to next start node
				parser.next();

				return kvmSerializable;

			} else {
				return readPrimitive(parser, namespace, name, propertyInfo);
			}

		} catch (XmlPullParserException e) {
			throw e;

		} catch (IOException e) {
			throw e;

		} catch (Throwable t) {
			throw new XmlPullParserException(String.format("Unable to deserialize property: {%1$s}%2$s}", namespace, name), parser, t);
		}
	}

	/**
	 * Returns a Marshal as it is, a fresh instance from a WcfSoapObject prototype, or a new object
	 * of a non-primitive class built with its no-argument constructor. Primitive and boxed
	 * classes, classes that cannot be built, and any other type value give null. A String.class
	 * type yields an empty String here; since that is neither a Marshal nor a KvmSerializable,
	 * readProperty still sends it to readPrimitive.
	 */
	private static Object getPropertyTypeInstance(PropertyInfo info) throws InstantiationException, IllegalAccessException {
		if (info.type instanceof Marshal) {
			return (Marshal) info.type;

		} else if (info.type instanceof WcfSoapObject) {
			return ((WcfSoapObject) info.type).createNewInstance();

		} else if (info.type instanceof Class<?>) {
			// get the class type
			final Class<?> propertyType = (Class<?>) info.type;

			// check to see if class is a primitive type or class returned is
			// not instantiated
			if (!(propertyType.isPrimitive() || isClassPrimitive(propertyType))) {
				try {
					// A class without a usable no-argument constructor, Character for example,
					// gives null instead of an error.
					return propertyType.newInstance();
				} catch (InstantiationException e) {
					return null;
				} catch (IllegalAccessException e) {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * True when the type is one of the listed boxed classes or a supertype of one, so Object.class
	 * and Number.class also count and are never instantiated.
	 */
	private static boolean isClassPrimitive(Class<?> propertyType) {

		Class<?> primitiveTypes[] = PRIMITIVE_TYPES;
		for (Class<?> c : primitiveTypes) {
			if (propertyType.isAssignableFrom(c)) {
				return true;
			}
		}
		return false;
	}

	// used to read xml primitives into property
	private static Object readPrimitive(XmlPullParser parser, String namespace, String name, PropertyInfo propertyInfo)
			throws XmlPullParserException, IOException {

		// Matches the declared type by identity against each known class; any other type,
		// including a null type, is read as plain text by readUnknown.
		if (propertyInfo.type == PropertyInfo.BOOLEAN_CLASS) {
			return readBoolean(parser, namespace, name);

		} else if (propertyInfo.type == Character.class) {
			return readChar(parser, namespace, name);

		} else if (propertyInfo.type == Short.class) {
			return readShort(parser, namespace, name);

		} else if (propertyInfo.type == PropertyInfo.INTEGER_CLASS) {
			return readInteger(parser, namespace, name);

		} else if (propertyInfo.type == PropertyInfo.LONG_CLASS) {
			return readLong(parser, namespace, name);

		} else if (propertyInfo.type == Float.class) {
			return readFloat(parser, namespace, name);

		} else if (propertyInfo.type == Double.class) {
			return readDouble(parser, namespace, name);

		} else if (propertyInfo.type == PropertyInfo.STRING_CLASS) {
			return readString(parser, namespace, name);

		} else if (propertyInfo.type == DateTime.class) {
			return readDateTime(parser, namespace, name);

		} else if (propertyInfo.type == LocalTime.class) {
			return readLocalTime(parser, namespace, name);

		} else {
			return readUnknown(parser, namespace, name);
		}
	}

	/**
	 * Wraps a parse or IO failure in an unchecked exception, as it declares none. Like readString,
	 * it leaves the parser on the end tag after nextText.
	 */
	protected static Object readUnknown(XmlPullParser parser, String namespace, String name) {
		try {
			String rc = parser.nextText();

			parser.require(XmlPullParser.END_TAG, namespace, name);

			return rc;

		} catch (XmlPullParserException e) {
			throw new IllegalStateException(e);

		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Boolean.valueOf is true only for the text true, ignoring case, so 1 or an empty element
	 * reads as false.
	 */
	protected static boolean readBoolean(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		return Boolean.valueOf(readString(parser, namespace, name));
	}

	/**
	 * An empty element gives the NUL character and more than one character throws; for example, a
	 * gives 'a' and ab fails.
	 */
	protected static char readChar(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		String value = readString(parser, namespace, name);

		if (value.length() > 1) {
			throw new XmlPullParserException(String.format("The value '%s' is not a valid character.", value));
		}

		return (value.length() < 1)
				? '\0'
				: value.charAt(0);
	}

	/**
	 * Empty text gives 0, while malformed text throws NumberFormatException, which readProperty
	 * wraps; the other numeric readers follow the same rule.
	 */
	protected static float readFloat(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		String value = readString(parser, namespace, name);

		return (StringUtility.isNullOrEmpty(value))
				? 0
				: Float.valueOf(value);
	}

	protected static double readDouble(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		String value = readString(parser, namespace, name);

		return (StringUtility.isNullOrEmpty(value))
				? 0
				: Double.valueOf(value).doubleValue();
	}

	/**
	 * Text beyond Short's range, such as 40000, throws NumberFormatException even though it is a
	 * valid integer.
	 */
	protected static short readShort(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		String value = readString(parser, namespace, name);

		return (StringUtility.isNullOrEmpty(value))
				? 0
				: Short.valueOf(value);
	}

	protected static int readInteger(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		String value = readString(parser, namespace, name);

		return (StringUtility.isNullOrEmpty(value))
				? 0
				: Integer.valueOf(value);
	}

	protected static long readLong(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		String value = readString(parser, namespace, name);

		return (StringUtility.isNullOrEmpty(value))
				? 0
				: Long.valueOf(value);
	}

	/**
	 * Leaves the parser on the element's end tag, where the calling loop expects it. It throws if
	 * the parser is not on a matching start tag, or if the element holds child elements, since
	 * nextText rejects those.
	 */
	protected static String readString(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		// ensure we a start tag of the correct type
		parser.require(XmlPullParser.START_TAG, namespace, name);

		// read the value of the tag
		String rc = parser.nextText();

		// ensure we are at end tag of the correct type
		parser.require(XmlPullParser.END_TAG, namespace, name);

		return rc;
	}

	/**
	 * Empty text gives null instead of a default instant; non-empty text must be in the ISO 8601
	 * form that DateTime.parse accepts. readLocalTime follows the same rule for times.
	 */
	protected static DateTime readDateTime(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		String value = readString(parser, namespace, name);

		return (StringUtility.isNullOrEmpty(value))
				? null
				: DateTime.parse(value);
	}

	protected static LocalTime readLocalTime(XmlPullParser parser, String namespace, String name) throws XmlPullParserException, IOException {
		String value = readString(parser, namespace, name);

		return (StringUtility.isNullOrEmpty(value))
				? null
				: LocalTime.parse(value);
	}

	/**
	 * Writes the instance as the document root to a file and creates the file if it is missing;
	 * FileOutputStream replaces any existing content. The stream is closed on every path.
	 */
	public static void serialize(KvmSerializable instance, String namespace, String mappingName, File destination) throws IOException {
		// Ensure we have been provided with a value
		Guard.argumentNotNull(instance, "instance");

		// Ensure we have been provided with an mapping name
		Guard.argumentNotNullOrEmpty(mappingName, "mappingName");

		// Ensure we have been provided with a destination
		Guard.argumentNotNull(destination, "destination");

		// Ensure instance is valid
		if (instance == null) {
			return;
		}

		// Ensure the file exists before creating the serializer
		if (!destination.exists()) {
			destination.createNewFile();
		}

		// Configure the serializer
		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(destination);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(outputStream, _defaultEncoding);
			serialize(serializer, instance, namespace, mappingName);
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Builds the XML in memory and returns it; the text is taken from the writer before it is
	 * closed.
	 */
	public static String serialize(KvmSerializable instance, String namespace, String mappingName) throws IOException {
		// Ensure we have been provided with a value
		Guard.argumentNotNull(instance, "instance");

		// Ensure we have been provided with an mapping name
		Guard.argumentNotNullOrEmpty(mappingName, "mappingName");

		// Ensure instance is valid
		if (instance == null) {
			return "";
		}

		// Configure the serializer
		StringWriter outputWriter = null;
		String outputXml;

		try {
			outputWriter = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(outputWriter);
			serialize(serializer, instance, namespace, mappingName);
			outputXml = outputWriter.toString();
		} finally {
			if (outputWriter != null) {
				outputWriter.close();
			}
		}

		return outputXml;
	}

	/**
	 * Writes one element per property index in order, recursing through writeProperty for nested
	 * objects, and flushes at the end of each level. No XML declaration is written, so the output
	 * begins with the root start tag.
	 */
	public static void serialize(XmlSerializer serializer, KvmSerializable instance, String namespace, String mappingName) throws IOException {
		serializer.startTag(namespace, mappingName);

		final int propertyCount = instance.getPropertyCount();
		for (int i = 0; i < propertyCount; i++) {
			PropertyInfo info = new PropertyInfo();
			// Children take the parent's namespace unless getPropertyInfo sets another;
			// getPropertyInfo also supplies each element's name and type.
			info.namespace = namespace;
			instance.getPropertyInfo(i, properties, info);

			final Object value = instance.getProperty(i);

			writeProperty(serializer, i, info, value);
		}

		serializer.endTag(namespace, mappingName);
		serializer.flush();
	}

	/**
	 * Picks the writer from the declared type, not from the runtime value. A Marshal handles the
	 * value itself, a WcfSoapObject or KvmSerializable type, whether an instance or a class, gets
	 * a nested element, and anything else gets a text element. A value that does not match its
	 * declared complex type fails with ClassCastException.
	 */
	private static void writeProperty(XmlSerializer serializer, int index, PropertyInfo propertyInfo, Object value) throws IOException {
		final Object type = propertyInfo.type;

		if (type instanceof Marshal) {
			((Marshal) type).writeInstance(serializer, value);

		} else if (type instanceof WcfSoapObject) {
			writeComplex(serializer, propertyInfo, (WcfSoapObject) value);

		} else if (type instanceof KvmSerializable
				|| (type instanceof Class<?> && KvmSerializable.class.isAssignableFrom((Class<?>) type))) {
			writeComplex(serializer, propertyInfo, (KvmSerializable) value);

		} else {
			writePrimitive(serializer, propertyInfo, value);
		}
	}

	/**
	 * A null value becomes an empty element marked xsi:nil="true", which isNullValue recognises
	 * when reading it back.
	 */
	private static void writeComplex(XmlSerializer serializer, PropertyInfo propertyInfo, KvmSerializable value) throws IOException {
		if (value == null) {
			serializer.startTag(propertyInfo.namespace, propertyInfo.name);
			serializer.attribute("http://www.w3.org/2001/XMLSchema-instance", NilAttributeName, "true");
			serializer.endTag(propertyInfo.namespace, propertyInfo.name);
		} else {
			serialize(serializer, value, propertyInfo.namespace, propertyInfo.name);
		}
	}

	/**
	 * Always writes both tags, so a null primitive becomes an empty element with no nil marker.
	 * Reading it back gives 0, false, the NUL character, empty text or null, depending on the
	 * type.
	 */
	private static void writePrimitive(XmlSerializer serializer, PropertyInfo propertyInfo, Object value) throws IOException {
		serializer.startTag(propertyInfo.namespace, propertyInfo.name);

		if (propertyInfo.type == PropertyInfo.BOOLEAN_CLASS) {
			writeBoolean(serializer, value);

		} else if (propertyInfo.type == Character.class) {
			writeChar(serializer, value);

		} else if (propertyInfo.type == Short.class) {
			writeShort(serializer, value);

		} else if (propertyInfo.type == PropertyInfo.INTEGER_CLASS) {
			writeInteger(serializer, value);

		} else if (propertyInfo.type == PropertyInfo.LONG_CLASS) {
			writeLong(serializer, value);

		} else if (propertyInfo.type == Float.class) {
			writeFloat(serializer, value);

		} else if (propertyInfo.type == Double.class) {
			writeDouble(serializer, value);

		} else if (propertyInfo.type == PropertyInfo.STRING_CLASS) {
			writeString(serializer, value);

		} else if (propertyInfo.type == DateTime.class) {
			writeDateTime(serializer, value);

		} else if (propertyInfo.type == LocalTime.class) {
			writeLocalTime(serializer, value);

		} else {
			writeUnknown(serializer, value);
		}

		serializer.endTag(propertyInfo.namespace, propertyInfo.name);
	}

	/**
	 * Each typed writer below writes the value's toString and writes nothing for null. A DateTime
	 * comes out in the ISO 8601 form that readDateTime parses back.
	 */
	private static void writeBoolean(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}

	private static void writeChar(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}

	private static void writeShort(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}

	private static void writeInteger(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}

	private static void writeLong(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}

	private static void writeFloat(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}

	private static void writeDouble(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}

	private static void writeString(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}

	private static void writeDateTime(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}

	private static void writeLocalTime(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}

	private static void writeUnknown(XmlSerializer serializer, Object value) throws IOException {
		if (value != null) {
			serializer.text(value.toString());
		}
	}
}
