/*
 * Tells the generic collection serializer how to read and write MessageAttachment lists. The
 * collection's namespace and element name vary by constructor, while the collection class, item
 * class, item name and item namespace are fixed. The no-argument constructor uses the messaging
 * namespace with "ArrayOfMessageAttachment", the one-argument form keeps that namespace with a
 * custom name, and the two-argument form sets both.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class MessageAttachmentCollectionSerializer extends WcfSoapObjectCollectionSerializer<MessageAttachment>
{
	private final String _collectionNamespace;
	private final String _collectionName;

	public MessageAttachmentCollectionSerializer() {
		_collectionNamespace = MessagingServiceClient.MessagingNamespace;
		_collectionName = MessageAttachmentCollection.MappingName;
	}
	
	public MessageAttachmentCollectionSerializer(String collectionName) {
		_collectionNamespace = MessagingServiceClient.MessagingNamespace;
		_collectionName = collectionName;
	}
	
	public MessageAttachmentCollectionSerializer(String collectionNamespace, String collectionName) {
		_collectionNamespace = collectionNamespace;
		_collectionName = collectionName;
	}

	@Override
	protected String getCollectionNamespace() {
		return _collectionNamespace;
	}

	@Override
	protected String getCollectionName() {
		return _collectionName;
	}

	@Override
	protected Class<? extends WcfSoapObjectCollection<MessageAttachment>> getCollectionType() {
		return MessageAttachmentCollection.class;
	}

	@Override
	protected String getItemNamespace() {
		// Items stay in the messaging namespace even when the collection namespace is overridden.
		return MessagingServiceClient.MessagingNamespace;
	}

	@Override
	protected Class<MessageAttachment> getItemType() {
		return MessageAttachment.class;
	}

	@Override
	protected String getItemName() {
		return MessageAttachment.Name;
	}
}
