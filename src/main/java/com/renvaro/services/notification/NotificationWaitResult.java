/*
 * Holds the outcome of a wait, a notification and a pending status, as a SOAP object with two
 * indexed properties. getProperty, getPropertyInfo and setProperty all switch on the same index
 * constants, and getPropertyCount reports how many there are. The status is sent as a string and
 * turned back into the enum on read.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class NotificationWaitResult extends WcfSoapObject {
	/**
	 * This is the name given to the base constructor. WaitForNotificationResponse maps this class
	 * under the element name WaitForNotificationResult.
	 */
	public final static String MappingName = "NotificationWaitResult";

	public final static String _notificationPropertyName = "Notification";
	public final static String _statusPropertyName = "Status";

	/**
	 * These indices fix the property order for all three accessors, and _count must equal the
	 * number of them.
	 */
	private final static int _notificationIndex = 0;
	private final static int _statusIndex = 1;

	private final static int _count = 2;

	private NotificationInfo _notification;
	private NotificationPendingStatus _status;

	public NotificationWaitResult() {
		super(MappingName);
	}

	public NotificationInfo getNotification() {
		return _notification;
	}

	public void setNotification(final NotificationInfo notification) {
		this._notification = notification;
	}

	public NotificationPendingStatus getStatus() {
		return _status;
	}

	public void setStatus(final NotificationPendingStatus status) {
		this._status = status;
	}

	@Override
	public Object getProperty(final int index) {
		switch(index) {
			case _notificationIndex:
				return _notification;

			case _statusIndex:
				// If no status has been set, calling toString on null throws NullPointerException.
				return _status.toString();

			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info) {
		switch(index) {
			case _notificationIndex:
				info.name = _notificationPropertyName;
				info.type = NotificationInfo.class;
				break;

			case _statusIndex:
				info.name = _statusPropertyName;
				// The status is declared as a plain string so it travels as text. setProperty
				// parses it back.
				info.type = PropertyInfo.STRING_CLASS;
				break;

			default:
				throw new IndexOutOfBoundsException();
		}

	}

	@Override
	public void setProperty(final int index, final Object value) {
		switch(index) {
			case _notificationIndex:
				_notification = (NotificationInfo)value;
				break;

			case _statusIndex:
				// Matching ignores case. A non-String value throws ClassCastException.
				_status = NotificationPendingStatus.valueOfIgnoreCase((String)value);
				break;

			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}
}
