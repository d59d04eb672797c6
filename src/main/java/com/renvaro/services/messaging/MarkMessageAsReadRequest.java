/*
 * Builds the SOAP request for MarkMessageAsRead, whose only parameter is the message "id". Index 0
 * is the sole property: getProperty turns the stored UUID into a string with
 * UUIDUtility.convertToString, getPropertyInfo declares it as a string named "id", and setProperty
 * parses a string back into a UUID. Indices other than 0 throw IndexOutOfBoundsException.
 */
package com.renvaro.services.messaging;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class MarkMessageAsReadRequest extends WcfRequestBase
{
	private final static int _count = 1;
	private final static int _idIndex = 0;
	private final static String _idPropertyName = "id";

	private final static String Action = "MarkMessageAsRead";
	/**
	 * Resolves to the messaging namespace followed by "/IMessagingService/MarkMessageAsRead".
	 */
	private final static String SoapAction = MessagingServiceClient.MessagingNamespace + "/IMessagingService/" + Action;

	private UUID _id;

	public MarkMessageAsReadRequest() {
		super(MessagingServiceClient.MessagingNamespace, Action);
	}

	@Override
	public String getSoapAction()
	{
		return SoapAction;
	}
	
	public UUID getId()
	{
		return _id;
	}

	public void setId(UUID value)
	{
		_id = value;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _idIndex:
			return UUIDUtility.convertToString(_id);
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
		case _idIndex:
			info.name = _idPropertyName;
			info.type = PropertyInfo.STRING_CLASS;
			return;
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
		case _idIndex:
			// Maps null to UUIDUtility.Empty, and malformed text throws IllegalArgumentException
			// from UUID.fromString.
			_id = value == null ? UUIDUtility.Empty : UUID.fromString((String)value);
			return;

		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}
}
