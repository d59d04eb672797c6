/*
 * Holds the reply to a user-properties lookup as a list of NameValuePair entries. addMapping
 * registers this class under its response element. It also maps the result element to
 * NameValuePairCollection with a static NameValuePairCollectionSerializer, which produces the list
 * handed to setProperty. getUserProperties and getProperty both hand out that list, creating an
 * empty one when none has been set.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetUserPropertiesResponse extends WcfResponseBase
{
	private final static String ResultPropertyName = "GetUserPropertiesResult";
	
	private final static String MappingName = "GetUserPropertiesResponse";
	
	private final static int _resultIndex = 0;
	
	private final static int _count = _resultIndex + 1;
	
	/**
	 * Built with the same namespace and result element name that addMapping registers for
	 * NameValuePairCollection.
	 */
	private final static NameValuePairCollectionSerializer _serializer = new NameValuePairCollectionSerializer("http://tempuri.org/", ResultPropertyName);
	
	private List<NameValuePair> _properties;
	
	static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping(
		        "http://tempuri.org/", 
		        MappingName,
		        GetUserPropertiesResponse.class);
		envelope.addMapping(
		        "http://tempuri.org/",
                ResultPropertyName, 
                NameValuePairCollection.class,
                _serializer);
	}
	
    public GetUserPropertiesResponse()
    {
        super(MappingName);
    }

	public List<NameValuePair> getUserProperties()
	{
		// Create a new property list if one has not been set during de-serialising.
		if(_properties == null)
		{
			_properties = new ArrayList<NameValuePair>();
		}
		return _properties;
	}
	
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _resultIndex:
			// Reading through the getter means this never returns null: an empty list is created
			// and kept on the first read.
			return getUserProperties();
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info)
	{
		switch (index)
		{
		case _resultIndex:
			info.name = ResultPropertyName;
			info.type = NameValuePairCollection.class;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public void setProperty(int index, Object value)
	{
		switch (index)
		{
		case _resultIndex:
			// Null becomes an empty list; other values get an unchecked cast, so only a non-List
			// value throws here.
			_properties = value == null ? new ArrayList<NameValuePair>() : (List<NameValuePair>)value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public int getPropertyCount()
	{
		return _count;
	}
}
