/*
 * Gives the register call a response type that holds no data, so its reply can be decoded through
 * a mapping. It reports zero properties, and every indexed accessor throws.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class RegisterExternalNotificationClientResponse extends WcfResponseBase {
	private final static String MappingName = "RegisterExternalNotificationClientResponse";

	private final static int _count = 0;

	public RegisterExternalNotificationClientResponse() {
		super(MappingName);
	}
	
	/**
	 * This is package-private and is called by NotificationServiceClient on each register request
	 * before invoke.
	 */
	static void addMapping(final WcfSoapEnvelope request) {
		request.addMapping("http://tempuri.org/", MappingName, RegisterExternalNotificationClientResponse.class);
	}

	/**
	 * With a count of 0 no valid index exists, so any index throws.
	 */
	@Override
	public Object getProperty(final int index) {
		throw new IndexOutOfBoundsException();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(final int index, final Hashtable h, final PropertyInfo info) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(final int index, final Object value) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}
}
