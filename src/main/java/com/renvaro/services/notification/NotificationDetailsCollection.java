/*
 * Typed collection of NotificationDetails items in the tempuri namespace. It tells the base
 * collection which item element name, item namespace and item class to use. The default element
 * name is ArrayOfNotificationDetails, the second constructor takes another name, and addMapping
 * registers the class under a given name.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class NotificationDetailsCollection extends WcfSoapObjectCollection<NotificationDetails> {
	private static final String _name = "ArrayOfNotificationDetails";
	
	public NotificationDetailsCollection() {
		super("http://tempuri.org/", _name);
	}
	
	public NotificationDetailsCollection(String name) {
		super("http://tempuri.org/", name);		
	}

	@Override
	protected String getItemName() {
		return NotificationDetails.Name;
	}
	
	@Override
	protected String getItemNamespace() {
		return NotificationDetails.Namespace;
	}
	
	@Override
	protected Class<? extends WcfSoapObject> getItemType() {
		return NotificationDetails.class;
	}
	
	static void addMapping(WcfSoapEnvelope envelope, String name) {
		envelope.addMapping("http://tempuri.org/", name, NotificationDetailsCollection.class);
	}
}
