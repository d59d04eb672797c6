/*
 * Describes how an AttachmentInfoCollection is read and written. It supplies the collection class
 * and the item class, along with the element names and tempuri namespace for both the list and
 * each item. The item name must match AttachmentInfo.MappingName, and the collection name is taken
 * from AttachmentInfoCollection.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class AttachmentInfoCollectionSerializer extends WcfSoapObjectCollectionSerializer<AttachmentInfo> {
	@Override
	protected Class<? extends WcfSoapObjectCollection<AttachmentInfo>> getCollectionType() {
		return AttachmentInfoCollection.class;
	}

	@Override
	protected Class<AttachmentInfo> getItemType() {
		return AttachmentInfo.class;
	}

	@Override
	protected String getCollectionName() {
		return AttachmentInfoCollection.MappingName;
	}

	@Override
	protected String getCollectionNamespace() {
		return "http://tempuri.org/";
	}

	@Override
	protected String getItemName() {
		return "AttachmentInfo";
	}

	@Override
	protected String getItemNamespace() {
		return "http://tempuri.org/";
	}
}
