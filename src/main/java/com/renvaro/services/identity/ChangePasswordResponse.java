/*
 * Response to ChangePassword, which carries no properties. getPropertyCount returns 0, so there is
 * no valid index, and every indexed method throws IndexOutOfBoundsException. addMapping registers
 * the class for the ChangePasswordResponse element in the tempuri.org namespace, so the envelope
 * builds this type when it parses the reply.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ChangePasswordResponse extends WcfResponseBase {
	static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", ChangePasswordResponse.MappingName, ChangePasswordResponse.class);
	}

	private static final int _count = 0;
	private final static String MappingName = "ChangePasswordResponse";

	public ChangePasswordResponse() {
		super(ChangePasswordResponse.MappingName);
	}

	@Override
	public Object getProperty(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int index, Object value) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}
}
