/*
 * Stands for the empty ResetPassword reply: it declares zero properties, so every indexed accessor
 * throws, and addMapping registers the class for the "ResetPasswordResponse" element so the
 * envelope can build an instance when that reply arrives.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class ResetPasswordResponse extends WcfResponseBase {

	private static final String MappingName = "ResetPasswordResponse";
	private static final int _count = 0;

    public ResetPasswordResponse() {
        super(MappingName);
    }

	@Override
	public Object getProperty(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int index, Object o) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}


	/**
	 * Package-private, so only code in this package can register the mapping.
	 */
	static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", MappingName, ResetPasswordResponse.class);
	}
}
