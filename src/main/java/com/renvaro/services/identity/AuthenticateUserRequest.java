/*
 * Request for the AuthenticateUser operation, carrying two string parameters: userName at index 0
 * and password at index 1. A serializer reads each one through getPropertyInfo for its name and
 * string type, with no namespace, and through getProperty for its value. setProperty keeps null as
 * null and stores any other value as its toString text. getSoapAction supplies the identity
 * service action to send with the envelope.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class AuthenticateUserRequest extends WcfRequestBase {
	private static final String Action = "AuthenticateUser";
	/**
	 * Action URI under the tempuri.org identity service contract; getSoapAction returns it for the
	 * HTTP call.
	 */
	private static final String SoapAction = "http://tempuri.org/IIdentityService/AuthenticateUser";
	private static final String UserNameParameter = "userName";
	private static final String PasswordParameter = "password";
	/**
	 * The serializer follows these indexes, so userName is written before password; _count must
	 * equal the number of indexes.
	 */
	private static final int _userNameIndex = 0;
	private static final int _passwordIndex = 1;
	private static final int _count = 2;
	private String _userName;
	private String _password;
	
	public AuthenticateUserRequest() {
		super(AuthenticateUserRequest.Action);
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case _userNameIndex:
			return _userName;
		case _passwordIndex:
			return _password;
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
		case _passwordIndex:
			info.name = PasswordParameter;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case _userNameIndex:
			// A non-string value is stored as its text, so an Integer 42 becomes "42".
			_userName = value == null ? null : value.toString();
			break;
		case _passwordIndex:
			_password = value == null ? null : value.toString();
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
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
