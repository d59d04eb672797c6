/*
 * Carries the reply to a password-expiry lookup, holding one expiry instant that crosses the SOAP
 * layer as text. addMapping registers the class under its response element name so incoming
 * replies are built as this type. The serialization layer then fills it through setProperty at
 * index 0 and reads it through getProperty. getPropertyInfo and getPropertyCount describe that
 * single string slot.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetPasswordExpiryTimeResponse extends WcfResponseBase
{
	private final static String ResultPropertyName = "GetPasswordExpiryTimeResult";
	
	private final static String MappingName = "GetPasswordExpiryTimeResponse";

	private final static int _resultIndex = 0;

	private final static int _count = _resultIndex + 1;

	private DateTime expiryTime;

	static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping(
				"http://tempuri.org/",
				MappingName,
				GetPasswordExpiryTimeResponse.class);
	}

	public GetPasswordExpiryTimeResponse()
	{
		super(MappingName);
	}
	
	public DateTime getExpiryTime()
	{
		return this.expiryTime;
	}

	public void setExpiryTime(DateTime expiryTime)
	{
		this.expiryTime = expiryTime;
	}

	public Object getProperty(int index)
	{
		switch (index)
		{
		case _resultIndex:
			// The value is written as Joda's ISO text from toString, which DateTime.parse in
			// setProperty reads back; a null expiry stays null in both directions.
			return this.expiryTime == null ? null : this.expiryTime.toString();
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
			info.type = PropertyInfo.STRING_CLASS;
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
			// A non-String value fails the cast, and text that DateTime.parse cannot read throws;
			// in both cases the exception comes before the assignment, so the old expiry is kept.
			this.expiryTime = value == null ? null : DateTime.parse((String)value);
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
