/*
 * Builds the SOAP request for GetUserMessageUpdates, whose single parameter "currentMessages" is a
 * UserMessageStatusArray. Property index 0 maps to that array for get, set and type info, with
 * UserMessageStatusArray.class as the declared type, and every other index throws
 * IndexOutOfBoundsException.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetUserMessageUpdatesRequest extends WcfRequestBase
{
	private final static int _count = 1;
	private final static int _currentMessagesIndex = 0;
	private final static String CurrentMessagesParameterName = "currentMessages";

	private final static String Action = "GetUserMessageUpdates";
	private final static String SoapAction = MessagingServiceClient.MessagingNamespace + "/IMessagingService/" + Action;

	private UserMessageStatusArray _currentMessages;

	protected GetUserMessageUpdatesRequest()
	{
		super(MessagingServiceClient.MessagingNamespace, Action);
	}

	/**
	 * Creates and keeps an empty array on the first call, so callers can add to the result
	 * directly. getProperty does not do this and returns null until something is set.
	 */
	public UserMessageStatusArray getCurrentMessages()
	{
		if (_currentMessages == null)
			_currentMessages = new UserMessageStatusArray();

		return _currentMessages;
	}

	public void setCurrentMessages(UserMessageStatusArray value)
	{
		_currentMessages = value;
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
		case _currentMessagesIndex:
			return _currentMessages;

		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
		case _currentMessagesIndex:
			info.name = CurrentMessagesParameterName;
			info.type = UserMessageStatusArray.class;
			return;

		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
		case _currentMessagesIndex:
			// A null value stays null, and anything else must be a UserMessageStatusArray or the
			// cast fails.
			_currentMessages = value == null ? null : (UserMessageStatusArray)value;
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
