/*
 * Builds the request that asks the identity service for one user's permissions, carrying only the
 * user name as a single string parameter. The serialization layer reads it through the indexed
 * property methods. getSoapAction supplies the action value built from the service contract path
 * and the action name.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetUserPermissionsRequest extends WcfRequestBase
{
	private final static int _userNameIndex = 0;

	private final static int _count = _userNameIndex + 1;

	private final static String Action = "GetUserPermissions";

	private final static String SoapAction = "http://tempuri.org/IIdentityService/" + Action;

	private final static String UserNameParameter = "userName";

	private String _userName;

	/**
	 * Protected, so only this package or a subclass can create it; the action name is handed to
	 * the base class.
	 */
	protected GetUserPermissionsRequest()
	{
		super(Action);
	}

	public String getUserName()
	{
		return this._userName;
	}

	public void setUserName(String value)
	{
		this._userName = value;
	}

	public Object getProperty(int index)
	{
		switch (index)
		{
		case _userNameIndex:
			return this._userName;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info)
	{
		switch (index)
		{
		case _userNameIndex:
			info.name = UserNameParameter;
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
			// Any non-null value is turned into text with toString, so non-String input is
			// accepted; null clears the name.
			this._userName = value == null ? null : value.toString();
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
