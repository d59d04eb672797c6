/*
 * Supplies the names and classes the generic collection serializer needs to read and write
 * NotificationDetails arrays: the collection's namespace and element name, the collection class,
 * and the item name, namespace and class. The no-argument constructor uses
 * ArrayOfNotificationDetails in the tempuri namespace. GetOutstandingNotificationsForUserResponse
 * passes its own result element name instead.
 */
package com.renvaro.services.notification;

import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class NotificationDetailsCollectionSerializer extends WcfSoapObjectCollectionSerializer<NotificationDetails> {
	public static final String Name = "ArrayOfNotificationDetails";
	public static final String Namespace = "http://tempuri.org/";
	
	public static final Class<NotificationDetailsCollection> CollectionType = NotificationDetailsCollection.class;
	@SuppressWarnings("unchecked")
	public static final Class<NotificationDetails> ItemType = (Class<NotificationDetails>) new NotificationDetails().getClass();
	
	public NotificationDetailsCollectionSerializer() {
		this(NotificationDetailsCollectionSerializer.Namespace, NotificationDetailsCollectionSerializer.Name);
	}
	
	/**
	 * The namespace and name given here are what getCollectionNamespace and getCollectionName
	 * return.
	 */
	public NotificationDetailsCollectionSerializer(String namespace, String name) {
		_namespace = namespace;
		_name = name;
	}
	
	@Override
	protected String getCollectionNamespace() {
		return _namespace;
	}

	@Override
	protected String getCollectionName() {
		return _name;
	}

	@Override
	protected Class<NotificationDetailsCollection> getCollectionType() {
		return NotificationDetailsCollectionSerializer.CollectionType;
	}

	@Override
	protected Class<NotificationDetails> getItemType() {
		return NotificationDetailsCollectionSerializer.ItemType;
	}

	@Override
	protected String getItemName() {
		return NotificationDetails.Name;
	}
	
	@Override
	protected String getItemNamespace() {
		return NotificationDetails.Namespace;
	}

    private String _namespace;
	private String _name;	
}
