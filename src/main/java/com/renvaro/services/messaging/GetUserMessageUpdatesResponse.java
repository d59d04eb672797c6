/*
 * Holds the deserialized result of GetUserMessageUpdates as a list of UserMessageStatus. Before a
 * call, addMapping registers this class for the response element, and UserMessageStatusCollection
 * with a shared serializer for the result element. This lets the envelope build this object and
 * fill index 0 through setProperty. Index 0 is the only property, and other indices throw
 * IndexOutOfBoundsException.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetUserMessageUpdatesResponse extends WcfResponseBase
{
	private final static int _count = 1;
	private final static int _resultIndex = 0;

	public final static String MappingName = "GetUserMessageUpdatesResponse";
	public final static String ResultPropertyName = "GetUserMessageUpdatesResult";

	/**
	 * This is static, so one serializer instance is shared by every envelope that addMapping
	 * touches.
	 */
	private static UserMessageStatusCollectionSerializer _serializer = new UserMessageStatusCollectionSerializer(ResultPropertyName);

	private List<UserMessageStatus> _messages;

	public GetUserMessageUpdatesResponse()
	{
		super(MappingName);
	}

	static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping(MessagingServiceClient.MessagingNamespace, MappingName, GetUserMessageUpdatesResponse.class);
		envelope.addMapping(MessagingServiceClient.MessagingNamespace, ResultPropertyName, UserMessageStatusCollection.class, _serializer);
	}

	public List<UserMessageStatus> getMessages()
	{
		return _messages;
	}

	public void setMessages(List<UserMessageStatus> value)
	{
		_messages = value;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _resultIndex:
			return _messages;

		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
		case _resultIndex:
			// Goes through the overridable getter so a subclass can rename the result element
			// without replacing this method.
			info.name = getResultPropertyName();
			info.type = UserMessageStatusCollection.class;
			return;

		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
		case _resultIndex:
			// The value is stored as a list without checking element types, so a mismatch surfaces
			// only when callers read elements.
			_messages = (List<UserMessageStatus>)value;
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

	protected String getResultPropertyName()
	{
		return ResultPropertyName;
	}
}
