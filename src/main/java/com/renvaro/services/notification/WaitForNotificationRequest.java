/*
 * Builds the wait request, whose only property is the integer secondsToWait. The value set in the
 * constructor is what the serializer reads through getProperty. NotificationServiceClient also
 * uses it to size the call timeout.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class WaitForNotificationRequest extends WcfRequestBase {
	private final static String Action = "WaitForNotification";
	private final static String SecondsToWaitParameterName = "secondsToWait";
	private static final String SoapAction = "http://tempuri.org/INotificationService/WaitForNotification";

	private final static int _secondsToWaitIndex = 0;

	private static final int _count = 1;

	private int _secondsToWait;

	/**
	 * This is the only constructor and it is protected. Code outside the package or a subclass
	 * cannot create one.
	 */
	protected WaitForNotificationRequest(final int secondsToWait) {
		super(Action);
		_secondsToWait = secondsToWait;
	}

	@Override
	public Object getProperty(final int index) {
		switch(index) {
			case _secondsToWaitIndex:
				// The int is autoboxed to Integer, which matches INTEGER_CLASS in getPropertyInfo.
				return _secondsToWait;

			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(final int index, final Hashtable properties, final PropertyInfo info) {
		switch(index) {
			case _secondsToWaitIndex:
				info.name = SecondsToWaitParameterName;
				info.type = PropertyInfo.INTEGER_CLASS;
				break;

			default:
				throw new IndexOutOfBoundsException();
		}

	}

	@Override
	public void setProperty(final int index, final Object value) {
		switch(index) {
			case _secondsToWaitIndex:
				// Expects the value as a String. Non-numeric text throws NumberFormatException,
				// and any other type throws ClassCastException.
				_secondsToWait = Integer.parseInt((String)value);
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
