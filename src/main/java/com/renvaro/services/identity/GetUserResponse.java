/*
 * Holds the reply to a GetUser call as a single User. addMapping registers this class and then
 * User's own mapping, so the nested user element is mapped as well before setProperty receives it.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetUserResponse extends WcfResponseBase
{
	private final static String ResultPropertyName = "GetUserResult";

	private final static String MappingName = "GetUserResponse";

	private final static int _count = 1;

	static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping("http://tempuri.org/", MappingName,
				GetUserResponse.class);
		User.addMapping(envelope);
	}

	private User _user;

	public GetUserResponse()
	{
		super(MappingName);
	}

	public User getUser()
	{
		return _user;
	}

	public Object getProperty(int index)
	{
		// Returns the user whatever index is passed; getPropertyCount reports one property, and
		// the user is null until setProperty runs.
		return _user;
	}

	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info)
	{
		info.name = ResultPropertyName;
		info.type = User.class;
	}

	public void setProperty(int index, Object value)
	{
		_user = (User) value;
	}

	public int getPropertyCount()
	{
		return _count;
	}
}
