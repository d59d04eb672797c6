/*
 * Builds the one-parameter SOAP request body for the AcknowledgeMessages operation, which carries
 * a list of message UUIDs. The list is held as a GuidCollection tied to the messaging namespace,
 * the "messageIds" element, the Arrays namespace and "guid" item elements, and the same four names
 * configure the serializer reported for that property. Property index 0 is the only valid index
 * for get, set and info, and any other index throws IndexOutOfBoundsException.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.GuidCollection;
import com.renvaro.services.GuidCollectionSerializer;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class AcknowledgeMessagesRequest extends WcfRequestBase
{
	private final static int _count = 1;
	private final static int _messageIdsIndex = 0;
	private final static String MessageIdsParameterName = "messageIds";

	private final static String _guidPropertyName = "guid";
	private final static String SerializationArraysNamespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";

	private final static String Action = "AcknowledgeMessages";
	/**
	 * With namespace N this yields "N/IMessagingService/AcknowledgeMessages".
	 */
	private final static String SoapAction = MessagingServiceClient.MessagingNamespace + "/IMessagingService/" + Action;

	private GuidCollection _messageIds;
	/**
	 * getPropertyInfo passes this as the property type, so the list is written with the same names
	 * given to GuidCollection.fromList.
	 */
	private GuidCollectionSerializer _messageIdsSerializer = new GuidCollectionSerializer(MessagingServiceClient.MessagingNamespace, MessageIdsParameterName, SerializationArraysNamespace, _guidPropertyName);

	protected AcknowledgeMessagesRequest()
	{
		super(MessagingServiceClient.MessagingNamespace, Action);
	}

	/**
	 * Requires setMessageIds or setProperty to have run first, because _messageIds starts unset.
	 */
	public List<UUID> getMessageIds()
	{
		return _messageIds.toList();
	}

	public void setMessageIds(List<UUID> value)
	{
		_messageIds = GuidCollection.fromList(MessagingServiceClient.MessagingNamespace, MessageIdsParameterName, SerializationArraysNamespace, _guidPropertyName, value);
	}

	@Override
	public String getSoapAction()
	{
		return SoapAction;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case _messageIdsIndex:
				return _messageIds;
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
			case _messageIdsIndex:
				info.name = MessageIdsParameterName;
				info.type = _messageIdsSerializer;
				return;
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
			case _messageIdsIndex:
				_messageIds = (GuidCollection)value;
				return;
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}
}
