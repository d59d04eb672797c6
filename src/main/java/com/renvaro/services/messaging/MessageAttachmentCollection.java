/*
 * A typed list of MessageAttachment items that maps to the "ArrayOfMessageAttachment" element by
 * default, or to a namespace and name the caller gives. Each item uses MessageAttachment's class
 * and element name.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

@SuppressWarnings("serial")
public class MessageAttachmentCollection extends WcfSoapObjectCollection<MessageAttachment>
{
	public final static String MappingName = "ArrayOfMessageAttachment";

	public MessageAttachmentCollection() {
		super(MappingName);
	}

	public MessageAttachmentCollection(String namespace, String name) {
		super(namespace, name);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected Class<? extends WcfSoapObject> getItemType() {
		return (Class)MessageAttachment.class;
	}

	@Override
	protected String getItemName() {
		return MessageAttachment.Name;
	}
}
