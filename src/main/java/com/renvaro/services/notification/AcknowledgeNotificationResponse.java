/*
 * Empty reply body for AcknowledgeNotification. It has no properties, so the count is zero and
 * every index accessor throws IndexOutOfBoundsException. addMapping registers the class under its
 * element name in the tempuri namespace, so the envelope can map that reply element to this class.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class AcknowledgeNotificationResponse extends WcfResponseBase {
	private static final int _count = 0;
	private static final String MappingName = "AcknowledgeNotificationResponse";

	public AcknowledgeNotificationResponse() {
		super(AcknowledgeNotificationResponse.MappingName);
	}

	@Override
	public Object getProperty(int i) {
		throw new IndexOutOfBoundsException();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int i, Hashtable props, PropertyInfo info) {
	    throw new IndexOutOfBoundsException();
	}

	@Override
	public void setProperty(int i, Object val) {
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
		envelope.addMapping("http://tempuri.org/", AcknowledgeNotificationResponse.MappingName, AcknowledgeNotificationResponse.class);
	}
}
