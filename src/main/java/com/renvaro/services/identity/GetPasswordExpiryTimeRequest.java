/*
 * Request for GetPasswordExpiryTime, carrying one string parameter, userName, at index 0. A
 * serializer reads it through getPropertyInfo and getProperty, and any other index throws
 * IndexOutOfBoundsException. Unlike the other identity requests, this class does not override
 * setProperty. getSoapAction supplies the identity service action sent with the envelope.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetPasswordExpiryTimeRequest extends WcfRequestBase {
	private static final String Action = "GetPasswordExpiryTime";
	private static final String SoapAction = "http://tempuri.org/IIdentityService/GetPasswordExpiryTime";
	private static final String UserNameParameter = "userName";
	private static final int _userNameIndex = 0;
	/**
	 * Bounds the valid indexes to 0, the only case in the switches.
	 */
	private static final int _count = 1;
	private String _userName;
	
	public GetPasswordExpiryTimeRequest() {
		super(GetPasswordExpiryTimeRequest.Action);
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case _userNameIndex:
			return _userName;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case _userNameIndex:
			info.name = UserNameParameter;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	@Override
	public String getSoapAction() {
		return SoapAction;
	}

}
