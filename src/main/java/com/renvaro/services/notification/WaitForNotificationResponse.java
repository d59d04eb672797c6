/*
 * Decodes the wait reply, whose single property is a NotificationWaitResult. addMapping tells the
 * envelope how to build this class and its nested types. NotificationServiceClient then reads the
 * result through getNotificationWaitResult.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class WaitForNotificationResponse extends WcfResponseBase {
	private final static String MappingName = "WaitForNotificationResponse";

	private final static String WaitForNotificationResultPropertyName = "WaitForNotificationResult";

	private final static int _count = 1;

	private NotificationWaitResult _notificationWaitResult;

	public WaitForNotificationResponse() {
		super(MappingName);
	}

	/**
	 * Maps three element names: the response, its result, and the nested Notification element. The
	 * last one matches _notificationPropertyName in NotificationWaitResult, so it decodes as
	 * NotificationInfo.
	 */
	static void addMapping(final WcfSoapEnvelope request) {
		request.addMapping("http://tempuri.org/", MappingName, WaitForNotificationResponse.class);
		request.addMapping("http://tempuri.org/", WaitForNotificationResultPropertyName, NotificationWaitResult.class);
		request.addMapping("http://tempuri.org/", "Notification", NotificationInfo.class);
	}

	public NotificationWaitResult getNotificationWaitResult() {
		return _notificationWaitResult;
	}

	/**
	 * The index is ignored because there is a single property. getPropertyInfo and setProperty
	 * likewise treat every index as that property.
	 */
	@Override
	public Object getProperty(final int index) {
		return _notificationWaitResult;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(final int index, final Hashtable h, final PropertyInfo info) {
		info.name = WaitForNotificationResultPropertyName;
		info.type = NotificationWaitResult.class;
	}

	@Override
	public void setProperty(final int index, final Object value) {
		// A value of any other type throws ClassCastException.
		_notificationWaitResult = (NotificationWaitResult)value;
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}
}
