/*
 * Carries the list of UserMessage objects returned by GetUserMessages. addMapping must be applied
 * to the envelope before the call. It maps the response element to this class and the
 * "GetUserMessagesResult" element to UserMessageCollection with a static serializer, which lets
 * the envelope create this object and pass the decoded list to setProperty at index 0. Any other
 * index throws IndexOutOfBoundsException.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetUserMessagesResponse extends WcfResponseBase
{
	private final static int _count = 1;
	private final static int _resultIndex = 0;

	public final static String MappingName = "GetUserMessagesResponse";
	public final static String ResultPropertyName = "GetUserMessagesResult";

	/**
	 * Shared across all instances and envelopes, since addMapping is static.
	 */
	private static UserMessageCollectionSerializer _serializer = new UserMessageCollectionSerializer(ResultPropertyName);
	private List<UserMessage> _userMessages;

	public GetUserMessagesResponse()
	{
		super(MappingName);
	}

	static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping(MessagingServiceClient.MessagingNamespace, MappingName, GetUserMessagesResponse.class);
		envelope.addMapping(MessagingServiceClient.MessagingNamespace, ResultPropertyName, UserMessageCollection.class, _serializer);
	}

	public List<UserMessage> getUserMessages()
	{
		return _userMessages;
	}

	public void setUserMessages(List<UserMessage> value)
	{
		_userMessages = value;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _resultIndex:
			return _userMessages;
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
			// Read through getResultPropertyName so subclasses can substitute a different element
			// name.
			info.name = getResultPropertyName();
			info.type = UserMessageCollection.class;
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
			// Unchecked cast: the element type of the list is not verified here.
			_userMessages = (List<UserMessage>)value;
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
