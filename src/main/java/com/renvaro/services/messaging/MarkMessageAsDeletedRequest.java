/*
 * Builds the SOAP request for MarkMessageAsDeleted with a single "id" parameter. The ID is held as
 * a UUID but exposed to the serializer as a string at index 0 via UUIDUtility.convertToString, and
 * setProperty parses it back with UUID.fromString. For that reason the wire type is declared as
 * PropertyInfo.STRING_CLASS. Other indices throw IndexOutOfBoundsException.
 */
package com.renvaro.services.messaging;

import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class MarkMessageAsDeletedRequest extends WcfRequestBase
{
	private final static int _count = 1;
	private final static int _idIndex = 0;
	private final static String _idPropertyName = "id";

	private final static String Action = "MarkMessageAsDeleted";
	private final static String SoapAction = MessagingServiceClient.MessagingNamespace + "/IMessagingService/" + Action;

	private UUID _id;

	public MarkMessageAsDeletedRequest() {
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
			// A null value becomes UUIDUtility.Empty instead of null, and a string that is not a
			// valid UUID makes UUID.fromString throw IllegalArgumentException.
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
