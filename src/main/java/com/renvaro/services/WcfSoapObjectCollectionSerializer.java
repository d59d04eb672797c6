package com.renvaro.services;

import java.io.IOException;

import org.ksoap2.repackage.serialization.Marshal;
import org.ksoap2.repackage.serialization.PropertyInfo;
import org.ksoap2.repackage.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Custom deserializer for XML data for a subtype of {@link WcfSoapObjectCollection} that has a subtype of {@link WcfSoapObject} as its
 * component type.
 */
public abstract class WcfSoapObjectCollectionSerializer<T extends WcfSoapObject> implements Marshal
{
	/**
	 * Reads a strongly typed instance of the collection associated with the element type associated with the parser.
	 *
	 * @return A strongly typed instance of the object (or derived object) representing a subtype of {@link WcfSoapObjectCollection} that has
	 *         a subtype of {@link WcfSoapObject} instances as its components.
	 * @param parser The parser holding the data.
	 * @param namespace The namespace to associate with the data.
	 * @param name The name of the type to use to map the entity to a class.
	 * @param propertyInfo The information describing a property being read from a parent object (not the collection itself).
	 */
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo propertyInfo) throws IOException,
			XmlPullParserException
	{
		// The parser must be on the collection's start tag. The namespace and name arguments are
		// ignored, and the fixed collection name is checked instead. A mismatch throws
		// XmlPullParserException.
		parser.require(XmlPullParser.START_TAG, getCollectionNamespace(), getCollectionName());

		// Create an empty instance of the collection ready to have items added to it.

		WcfSoapObjectCollection<T> collection = createEmptyCollection(parser);

		// Read the collection items into the empty collection.

		readCollection(parser, collection);
		// readCollection stops at the collection's own end tag, so this check leaves the parser
		// there for the caller.
		parser.require(XmlPullParser.END_TAG, getCollectionNamespace(), getCollectionName());

		// Return the populated collection.

		return collection;
	}

	/**
	 * Reads each of the items found beneath the current node of an XML data set.
	 *
	 * @param parser The parser holding the data.
	 * @param collection The collection to add each item to.
	 * @throws XmlPullParserException Thrown if there was an error performing the XML pull operation.
	 * @throws IOException Thrown if there was an error reading data from the stream.
	 */
	protected void readCollection(XmlPullParser parser, WcfSoapObjectCollection<T> collection) throws XmlPullParserException, IOException
	{
		// Confirm the start of the object, read in its individual parts.

		int parserEvent = parser.getEventType();

		// Each item is consumed through its own end tag, so the next END_TAG seen here is the
		// collection's. Text between items is skipped. A collection with no children stops on the
		// first next() and comes back empty.
		while (parserEvent != XmlPullParser.END_TAG)
		{
			// Get the next node and if it is a start tag, parse and add the entry.

			parserEvent = parser.next();
			if (parserEvent == XmlPullParser.START_TAG)
			{
				// Parse the entry and add it to the collection.

				T item = validateAndReadItem(parser);
				collection.add(item);
			}
		}
	}

	/**
	 * Reads an individual entry from the collection.
	 */
	private T validateAndReadItem(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Every child element must be the configured item element. Any other child fails the whole
		// read.
		parser.require(XmlPullParser.START_TAG, getItemNamespace(), getItemName());
		T soapObject = readItemInstance(parser);
		// Exactly one event is advanced here, so readItemInstance must leave the parser one event
		// before the item's end tag.
		parser.next();

		// Confirm we have received and end tag indicating we parsed enough XML.
		parser.require(XmlPullParser.END_TAG, getItemNamespace(), getItemName());

		return soapObject;
	}

	/**
	 * Reads an individual instance of an entry from the collection.
	 */
	protected T readItemInstance(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Create an instance of the current type to be read.

		T currentInstance = createEmptyItem(parser);
		KvmSerializer.deserialize(parser, currentInstance);
		return currentInstance;
	}

	/**
	 * Registers this serializer with the envelope for the collection mapping.
	 */
	public void register(SoapSerializationEnvelope envelope)
	{
		// Registers this marshal for the collection's namespace and name, so the envelope uses
		// readInstance for that element.
		envelope.addMapping(getCollectionNamespace(), getCollectionName(), getCollectionType(), this);
	}

	@Override
	public void writeInstance(XmlSerializer serializer, Object value) throws IOException
	{
		// We only support deserialization at the moment.
		throw new IllegalStateException("This method is not yet implemented.");
	}

	/**
	 * Create the empty instance of the collection type to be populated.
	 */
	protected WcfSoapObjectCollection<T> createEmptyCollection(XmlPullParser parser) throws XmlPullParserException
	{
		WcfSoapObjectCollection<T> collection = null;
		try
		{
			// Create an empty collection instance to pass back.

			collection = (WcfSoapObjectCollection<T>)getCollectionType().newInstance();
		}
		catch (Throwable e)
		{
			throw new XmlPullParserException(String.format("Unable to instantiate an instance of the collection %s",
					getCollectionType().getName()), parser, e);
		}

		return collection;
	}

	/**
	 * Create the empty instance of the item type to be populated.
	 */
	protected T createEmptyItem(XmlPullParser parser) throws XmlPullParserException
	{
		T item = null;
		try
		{
			// IllegalAccessException becomes XmlPullParserException. Any other failure,
			// including InstantiationException, becomes XmlPullParserException.
			item = getItemType().newInstance();
		}
		catch (IllegalAccessException e)
		{
			// An inaccessible item type cannot be instantiated.
			throw new XmlPullParserException(String.format("Unable to access the constructor of the item type %s",
					getItemType().getName()), parser, e);
		}
		catch (Throwable e)
		{
			throw new XmlPullParserException(String.format("Unable to instantiate an instance of the collection %s",
					getCollectionType().getName()), parser, e);
		}

		return item;
	}

	/**
	 * Gets the name to use when obtaining the collection mapping information.
	 */
	protected abstract String getCollectionName();

	/**
	 * Gets the namespace to use when obtaining the collection mapping information.
	 */
	protected abstract String getCollectionNamespace();

	/**
	 * Gets the collection type that the deserializer will instantiate.
	 */
	protected abstract Class<? extends WcfSoapObjectCollection<T>> getCollectionType();

	/**
	 * Gets the name to use when obtaining the entry type mapping information.
	 */
	protected abstract String getItemName();

	/**
	 * Gets the namespace to use when obtaining the entry type mapping information.
	 */
	protected abstract String getItemNamespace();

	/**
	 * Gets the entry type that the deserializer will instantiate.
	 */
	protected abstract Class<T> getItemType();

}
