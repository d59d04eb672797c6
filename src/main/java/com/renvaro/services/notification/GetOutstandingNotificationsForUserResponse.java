/*
 * Holds the NotificationDetails list returned by GetOutstandingNotificationsForUser. Its single
 * property, GetOutstandingNotificationsForUserResult, is declared as a
 * NotificationDetailsCollection. addMapping registers two things: the response element, and that
 * result element with a shared NotificationDetailsCollectionSerializer. The envelope can then turn
 * the result element into a value, which setProperty stores as a List.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.repackage.serialization.PropertyInfo;

public class GetOutstandingNotificationsForUserResponse extends WcfResponseBase {
	private static final int _count = 1;
	private static final String ResultPropertyName = "GetOutstandingNotificationsForUserResult";
	private static final String MappingName = "GetOutstandingNotificationsForUserResponse";

	/**
	 * One serializer is shared by all responses. It is built with the result element name rather
	 * than ArrayOfNotificationDetails, so it matches the element this response contains.
	 */
	private static final NotificationDetailsCollectionSerializer _serializer = new NotificationDetailsCollectionSerializer("http://tempuri.org/", ResultPropertyName);
	
	public GetOutstandingNotificationsForUserResponse() {
		super(GetOutstandingNotificationsForUserResponse.MappingName);
	}
	
	public List<NotificationDetails> getNotifications() {
		// Creates the list lazily, so callers never receive null, even when no result was set.
		if(_notifications == null) {
			_notifications = new ArrayList<NotificationDetails>();
		}
		return _notifications;	
	}
	
	@Override
	public Object getProperty(int i) {
		if(i == _resultIndex) {
			return this.getNotifications();
		}
		throw new IndexOutOfBoundsException();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int i, Hashtable props, PropertyInfo info) {
		if(i == _resultIndex) {
			info.name = ResultPropertyName;
			info.type = NotificationDetailsCollection.class;
		}
		else {
			throw new IndexOutOfBoundsException();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int i, Object val) {
		if(i == _resultIndex) {
			// A null result becomes an empty list. Any other value must already be a List; the
			// cast checks that, but not the item type, so a wrong item type only fails when items
			// are read.
			_notifications = val == null ? new ArrayList<NotificationDetails>() : (List<NotificationDetails>)val;
		}
		else {
			throw new IndexOutOfBoundsException();
		}			
	}

	@Override
	public int getPropertyCount() {
		return _count;
	}

	static void addMapping(WcfSoapEnvelope envelope) {
		envelope.addMapping("http://tempuri.org/", GetOutstandingNotificationsForUserResponse.MappingName, GetOutstandingNotificationsForUserResponse.class);
        // Ties the result element name to the collection class and its serializer, alongside the
        // mapping for the response element.
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, NotificationDetailsCollection.class, _serializer);
	}

	private static final int _resultIndex = 0;

    private List<NotificationDetails> _notifications;
}
