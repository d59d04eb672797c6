/*
 * Builds the request for the AcknowledgeNotification SOAP action, carrying one notification id.
 * The SOAP layer reads that id by index through getProperty and getPropertyInfo as a string named
 * notificationId, and writes it back through setProperty. The index constant, these three methods
 * and the count of one must stay in step.
 */
package com.renvaro.services.notification;

import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;
import java.util.UUID;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class AcknowledgeNotificationRequest extends WcfRequestBase {
	private static final int _count = 1;
	private static final String Action = "AcknowledgeNotification";
	
	public AcknowledgeNotificationRequest() {
		super(AcknowledgeNotificationRequest.Action);
		
		// Starts at UUIDUtility.Empty rather than null.
		_notificationId = UUIDUtility.Empty;
	}
	
	public UUID getNotificationId() {
		return _notificationId;	
	}
	
	public void setNotificationId(UUID value) {
		_notificationId = value;
	}
	
	@Override
	public Object getProperty(int i) {
		if(i == _notificationIdIndex) {
			return UUIDUtility.convertToString(this.getNotificationId());
		}
		throw new IndexOutOfBoundsException();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int i, Hashtable props, PropertyInfo info) {
		if(i == _notificationIdIndex) {
			info.name = _notificationIdProperty;
			info.type = PropertyInfo.STRING_CLASS;
		}
		else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int i, Object val) {
		if(i == _notificationIdIndex) {
			String value = (String)val;
            // Null or empty text maps back to UUIDUtility.Empty, as in the constructor. Any other
            // text must be a UUID in standard form, or UUID.fromString throws
            // IllegalArgumentException.
            this.setNotificationId(StringUtility.isNullOrEmpty(value) ? UUIDUtility.Empty : UUID.fromString(value));
		}
		else {
			throw new IndexOutOfBoundsException();
		}			
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	/**
	 * The contract path plus the action name, for example ending in
	 * INotificationService/AcknowledgeNotification, is what getSoapAction returns.
	 */
	private static final String SoapAction = "http://tempuri.org/INotificationService/" + Action;
	
	@Override
	public String getSoapAction() { 
		return SoapAction; 
	}

    private static final String _notificationIdProperty = "notificationId";
	private static final int _notificationIdIndex = 0;

    private UUID _notificationId;
}
