/*
 * Builds the request for a user's name-value properties, carrying the user name as its single
 * string parameter. The serialization layer reads it through the indexed property methods, and
 * getSoapAction gives the action value for the GetUserProperties operation.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetUserPropertiesRequest extends WcfRequestBase
{

	private static final int _userNameIndex = 0;

	private static final int _count = _userNameIndex + 1;

	private static final String _userNameProperty = "userName";

	private static final String Action = "GetUserProperties";

	private final static String SoapAction = "http://tempuri.org/IIdentityService/" + Action;

	private String _userName;

	public GetUserPropertiesRequest()
	{
		super(Action);
	}

	public String getUserName()
	{
		return _userName;
	}

	public void setUserName(String userName)
	{
		_userName = userName;
	}

	public Object getProperty(int index)
	{
		switch (index)
		{
		case _userNameIndex:
			// Goes through the getter, so a subclass override of getUserName decides what is read
			// here.
			return getUserName();
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info)
	{
		switch (index)
		{
		case _userNameIndex:
			info.name = _userNameProperty;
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
		case _userNameIndex:
			// Null is stored as an empty string, not null; a non-String value throws
			// ClassCastException before the name changes.
			setUserName(value == null ? "" : (String)value);
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public int getPropertyCount()
	{
		return _count;
	}

	public String getSoapAction()
	{
		return SoapAction;
	}
}
