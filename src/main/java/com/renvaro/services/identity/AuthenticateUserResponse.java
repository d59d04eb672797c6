/*
 * Response to AuthenticateUser, holding a single string result, the pass token. addMapping
 * registers this class for the AuthenticateUserResponse element in the tempuri.org namespace, so
 * the envelope builds this type when it parses the reply. The AuthenticateUserResult value then
 * arrives through setProperty and is read back with getPassToken.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class AuthenticateUserResponse extends WcfResponseBase {
	static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", AuthenticateUserResponse.MappingName, AuthenticateUserResponse.class);
	}

	private static final int _count = 1;
	private String _passToken;
	private final static String MappingName = "AuthenticateUserResponse";
	private final static String ResultPropertyName = "AuthenticateUserResult";

	public AuthenticateUserResponse() {
		super(AuthenticateUserResponse.MappingName);
	}

	public String getPassToken() {
		return _passToken;
	}

	/**
	 * The index is ignored: with a count of 1, every index refers to the token.
	 */
	@Override
	public Object getProperty(int index) {
		return _passToken;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Describes the same result element for whatever index is asked, just as getProperty does.
		info.name = AuthenticateUserResponse.ResultPropertyName;
		info.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int index, Object value) {
		// Stores the text of any non-null value and keeps null as null.
		_passToken = value == null ? null : value.toString();
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}
}
