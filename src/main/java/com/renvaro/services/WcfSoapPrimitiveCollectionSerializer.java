package com.renvaro.services;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.ksoap2.repackage.serialization.Marshal;
import org.ksoap2.repackage.serialization.PropertyInfo;
import org.ksoap2.repackage.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base class for serialisation of an arrays / list of WCF SOAP primitives
 * (e.g., <code>WcfSoapPrimitiveCollection&lt;WcfSoapInt&gt;</code>).
 * 
 */
public abstract class WcfSoapPrimitiveCollectionSerializer<T extends WcfSoapPrimitive<?>> implements Marshal {

	/**
	 * Expects the parser on the collection START_TAG. The namespace, name and expected arguments
	 * are not used; names come from getCollectionNamespace and getCollectionName. A tag mismatch
	 * throws XmlPullParserException.
	 */
	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		
		//First check the start tag
		parser.require(XmlPullParser.START_TAG, getCollectionNamespace(), getCollectionName());
		
		// Create the array 
		WcfSoapPrimitiveCollection<T> collection = createEmptyCollection(parser);
		// The following require needs readCollection to leave the parser on the collection's
		// END_TAG.
		readCollection(parser, collection);
		
		// Check the close tag
		parser.require(XmlPullParser.END_TAG, getCollectionNamespace(), getCollectionName());
		
		return collection;
	}

	/**
	 * Reads the contents of the list. At this point, the parser will be
	 * at the first next event (probably whitespace!).
	 * @param parser XML parser.
	 * @param destList List to put the items into
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected void readCollection(XmlPullParser parser, WcfSoapPrimitiveCollection<T> destList)
			throws XmlPullParserException, IOException {
		// Serialise each element
		int eventType = parser.getEventType();
		// Text and whitespace events are skipped, every START_TAG is read as an item, and the loop
		// stops at the first END_TAG reached. Each item read must therefore leave the parser on
		// that item's own END_TAG. For an empty collection element, the first next() returns its
		// END_TAG and nothing is added.
		while (eventType != XmlPullParser.END_TAG) {
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				destList.add(validateAndReadItem(parser));
			}
		}
	}
	
	/**
	 * The parser must be on an item START_TAG that matches getItemNamespace and getItemName; any
	 * other element throws XmlPullParserException.
	 */
	private T validateAndReadItem(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		T item ;
		// Validate
		parser.require(XmlPullParser.START_TAG, getItemNamespace(), getItemName());
		// Read the item; readStringValue leaves the parser on the item's END_TAG
		item = readItemInstance(parser);
		// Validate
		parser.require(XmlPullParser.END_TAG, getItemNamespace(), getItemName());
		return item;
	}
	

	/**
	 * Called to parse the XML into a single item
	 * 
	 * @param parser
	 *            XML parser
	 * @return The item read
	 * @throws XmlPullParserException 
	 * @throws IOException 
	 */
	protected T readItemInstance(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Read the tag as a string and create an instance.
		return createInstance(readStringValue(parser));
	}
	
	/**
	 * Reads the current node (presumed to be a START_TAG) as a string value.
	 * 
	 * @param parser
	 *            XML parser position
	 * @return String value
	 */
	protected String readStringValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		// nextText returns an empty string for an empty element and throws if the element has
		// child elements. It leaves the parser on the element's END_TAG.
		return parser.nextText();
	}

	/**
	 * Gets the name of the collection.
	 */
	protected abstract String getCollectionName();

	/**
	 * Gets the namespace of the collection.
	 */
	protected abstract String getCollectionNamespace();

	/**
	 * Gets the name of individual items in the list.
	 * 
	 * @value The local name of individual items to be used in
	 *        serialisation.
	 */
	protected abstract String getItemName();

	/**
	 * Gets the namespace that individual items are in.
	 * 
	 * @value The namespace for items.
	 */
	protected abstract String getItemNamespace();
	
	/**
	 * Gets the type of the collection (subclass of WcfSoapPrimitiveCollection).
	 * To enable creation of the instance.
	 */
	protected abstract Class<? extends WcfSoapPrimitiveCollection<T>> getCollectionType();


	/**
	 * Gets the type of individual items in the list.
	 * To enable creation of the instance.
	 */
	protected abstract Class<T> getItemType();


	@Override
	public void register(SoapSerializationEnvelope envelope) {
		// The same mapping is used both to read and to write this collection type with this
		// marshal.
		envelope.addMapping(getCollectionNamespace(), getCollectionName(), getCollectionType(), this);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		// Null also fails the instanceof test and throws here.
		if (!(instance instanceof WcfSoapPrimitiveCollection)) {
			throw new IllegalStateException("The instance is not a valid WCF SOAP primitive collection.");
		} else {
			// Cast the instance
			WcfSoapPrimitiveCollection<?> collection = (WcfSoapPrimitiveCollection<?>)instance;
			writer.startTag(getCollectionNamespace(), getCollectionName());
			// Unchecked cast: elements of another primitive type are not detected, because
			// writeItem accepts any WcfSoapPrimitive.
			writeCollection(writer, (WcfSoapPrimitiveCollection<T>)collection);
			writer.endTag(getCollectionNamespace(), getCollectionName());
		}
	}


	/**
	 * Writes each item in the list.
	 * @param writer XML writer.
	 * @param collection Collection of WCF SOAP primitives
	 * @throws IOException
	 */
	protected void writeCollection(XmlSerializer writer, WcfSoapPrimitiveCollection<T> collection)
			throws IOException {
		// Iterates a snapshot. A null element, which setProperty stores for non-primitive values,
		// throws NullPointerException in writeItemValue.
		for (T t: collection) {
			 writeItem(writer, t);
		 }
	}
	
	/**
	 * Writes each item in the list
	 * @param writer XML writer
	 * @param item WCF SOAP primitive item to write
	 * @throws IOException
	 */
	protected void writeItem(XmlSerializer writer, WcfSoapPrimitive<?> item)
			throws IOException {
		writer.startTag(getItemNamespace(), getItemName());
		writeItemValue(writer, item);
		writer.endTag(getItemNamespace(), getItemName());
	}
	
	/**
	 * Writes the value of the item. Note that startTag and endTag have
	 * already been called at this point.
	 */
	protected void writeItemValue(XmlSerializer writer, WcfSoapPrimitive<?> t)
			throws IOException {
		// The text is the subclass toString(); it must parse back through fromString for a written
		// value to read back equal.
		writer.text(t.toString());
	}

	/**
	 * Creates an empty collection. This is simply a matter of calling the
	 * default constructor. An overriding method should be written if an
	 * alternative constructor is used.
	 * 
	 * @param parser
	 *            Parser
	 * @return Empty list
	 * @throws XmlPullParserException
	 */
	protected WcfSoapPrimitiveCollection<T> createEmptyCollection(XmlPullParser parser) throws XmlPullParserException {
		//noinspection unchecked
		try {
			// The collection type needs an accessible no-argument constructor, which subclasses
			// must declare because the base constructors all take a namespace. Any failure,
			// including one thrown by the constructor, becomes an XmlPullParserException carrying
			// the parser position.
			return (WcfSoapPrimitiveCollection<T>)getCollectionType().newInstance();
		} catch (Throwable t) {
			throw new XmlPullParserException(String.format("Unable to instantiate an instance of the collection %s", 
					getCollectionType().getName()), parser, t);
		}
	}
	
	/**
	 * Creates an instance of the item and assigns the given string value
	 * @param value Value
	 * @return Instance of an object
	 */
	protected T createInstance(String value) {
		try {
			// The item class must itself declare a public (namespace, name, value) constructor;
			// getDeclaredConstructor does not find inherited ones. A parse failure inside
			// fromString arrives as InvocationTargetException.
			return getItemType().getDeclaredConstructor(String.class, String.class, String.class)
					.newInstance(getItemNamespace(), getItemName(), value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(String.format(
					"The constructor %1$s(String, String, String) is not " +
						"available or raised an exception.", getItemType().getName()), e);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException(String.format(
					"The constructor %1$s(String, String, String) is not " +
						"available or raised an exception.", getItemType().getName()), e);
		} catch (InstantiationException e) {
			throw new IllegalStateException(String.format(
					"The constructor %1$s(String, String, String) is not " +
						"available or raised an exception.", getItemType().getName()), e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(String.format(
					"The constructor %1$s(String, String, String) is not " +
						"available or raised an exception.", getItemType().getName()), e);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(String.format(
					"The constructor %1$s(String, String, String) is not " +
						"available or raised an exception.", getItemType().getName()), e);
		}
	}

}
