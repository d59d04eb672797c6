package com.renvaro.services;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.repackage.serialization.KvmSerializable;
import org.ksoap2.repackage.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The abstract base class for all classes representing entities exchanged with
 * the web service.
 *
 */
public abstract class WcfSoapObject implements KvmSerializable
{
	/**
	 * Same value as WcfRequestBase.DefaultNamespace, but a separate constant. Changing one does
	 * not change the other.
	 */
	public static final String DefaultNamespace = "http://tempuri.org/";

	private String _namespace;
	private String _mappingName;

	public WcfSoapObject(String name)
	{
		// Objects given only a name use the default namespace.
		this(DefaultNamespace, name);
	}

	public WcfSoapObject(String namespace, String name)
	{
		_namespace = namespace;
		_mappingName = name;
	}

	/**
	 * Gets the namespace associated with the object type used to map the
	 * instance to and from an XML entity.
	 */
	public String getNamespace()
	{
		return _namespace;
	}

	/**
	 * Gets the name used to map the object type to and from an XML entity.
	 */
	public String getMappingName()
	{
		return _mappingName;
	}

	/**
	 * Creates a new instance of the same type as this one.
	 * 
	 * @return The newly created object.
	 */
	WcfSoapObject createNewInstance() 
		throws InstantiationException, IllegalAccessException
	{
		// The concrete class needs an accessible no-argument constructor. Otherwise
		// InstantiationException or IllegalAccessException propagates, and any exception thrown by
		// that constructor propagates too.
		return (WcfSoapObject)getClass().newInstance();
	}

	/**
	 * Serialize a the current WCF object to a string.
	 *
	 * @return The WCF object serialized as a string.
	 * @throws IOException 
	 */
	public String serialize() throws IOException
	{
		// The namespace and mapping name from construction form the root element.
		return KvmSerializer.serialize(this, getNamespace(), getMappingName());
	}

	/**
	 * Serialize a the current WCF object to a file.
	 *
	 * @param file The file to serialize to.
	 * @throws IOException 
	 */
	public void serialize(File file) throws IOException
	{
		KvmSerializer.serialize(this, getNamespace(), getMappingName(), file);
	}

	/**
	 * Deserialize the current WCF object from a string.
	 *
	 * @param input The string to deserialize the object from.
	 * @throws IOException 
	 */
	public void deserialize(String input) throws XmlPullParserException, IOException
	{
		// Fills this instance in place rather than returning a new object.
		KvmSerializer.deserialize(input, this);
	}

	/**
	 * Deserialize the current WCF object from a file.
	 *
	 * @param file The file to deserialize the object from.
	 * @throws IOException 
	 */
	public void deserialize(File file) throws XmlPullParserException, IOException
	{
		KvmSerializer.deserialize(file, this);
	}

	/**
	 * KvmSerializable contract: indexes run from 0 to getPropertyCount() - 1. The same index must
	 * mean the same property in getProperty, getPropertyInfo and setProperty.
	 */
	public abstract Object getProperty(int index);
	public abstract int getPropertyCount();
	public abstract void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info);
	public abstract void setProperty(int index, Object value);
}
