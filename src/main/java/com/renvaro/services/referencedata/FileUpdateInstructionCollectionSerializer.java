/*
 * Tells the generic collection serializer how to handle instruction lists. It supplies the
 * concrete collection class, the item class and the element names and namespace used for the list
 * and for each entry. FileUpdate uses it as the wire type of its Instructions slot.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class FileUpdateInstructionCollectionSerializer extends WcfSoapObjectCollectionSerializer<FileUpdateInstruction> {
	@Override
	protected Class<? extends WcfSoapObjectCollection<FileUpdateInstruction>> getCollectionType() {
		return FileUpdateInstructionCollection.class;
	}
	
	@Override
	protected Class<FileUpdateInstruction> getItemType() {
		return FileUpdateInstruction.class;
	}

	@Override
	protected String getCollectionName() {
		return FileUpdateInstructionCollection.MappingName;
	}

	@Override
	protected String getCollectionNamespace() {
		// The collection and its items share one namespace, which must match the one the service
		// uses, or elements will not be recognised.
		return "http://tempuri.org/";
	}

	@Override
	protected String getItemName() {
		return FileUpdateInstruction.MappingName;
	}

	@Override
	protected String getItemNamespace() {
		return "http://tempuri.org/";
	}
}
