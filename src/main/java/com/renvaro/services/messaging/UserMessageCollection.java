/*
 * Typed list of UserMessage items, named ArrayOfUserMessage by default or by the given collection
 * name. The three overrides supply the element name, namespace and class that the base collection
 * works with.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class UserMessageCollection extends WcfSoapObjectCollection<UserMessage> {
	static final String MappingName = "ArrayOfUserMessage";

	public UserMessageCollection() {
		super(MappingName);
	}

	public UserMessageCollection(String collectionName) {
		super(collectionName);
	}

	@Override
	protected String getItemName() {
		return UserMessage.Name;
	}

	@Override
	protected String getItemNamespace() {
		return UserMessage.Namespace;
	}

	@Override
	protected Class<? extends WcfSoapObject> getItemType() {
		return UserMessage.class;
	}
}
