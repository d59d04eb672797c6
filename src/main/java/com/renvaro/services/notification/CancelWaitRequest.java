/*
 * Request for the CancelWait SOAP action, which carries no parameters: the count is zero and
 * getProperty throws for any index.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class CancelWaitRequest extends WcfRequestBase {
	private static final int _count = 0;
	private static final String Action = "CancelWait";
	
	/**
	 * Protected, so only this package or subclasses can create instances.
	 */
	protected CancelWaitRequest() {
		super(CancelWaitRequest.Action);
	}

	@Override
	public Object getProperty(int i) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	/**
	 * Leaves info untouched for any index; with a count of zero, no index is in range.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int i, Hashtable props, PropertyInfo info) {
	}

	@Override
	public void setProperty(int i, Object val) {
	}
	
	private static final String SoapAction = "http://tempuri.org/INotificationService/" + Action;
	
	@Override
	public String getSoapAction() { 
		return SoapAction; 
	}
}
