/*
 * Typed container of UserMessageStatus items, named ArrayOfUserMessageStatus by default. Unlike
 * UserMessageStatusArray, it takes its item namespace from UserMessage.Namespace rather than
 * MessagingServiceClient.MessagingNamespace. UserMessageStatusCollectionSerializer returns this
 * class as its collection type.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class UserMessageStatusCollection extends WcfSoapObjectCollection<UserMessageStatus> {
	static final String MappingName = "ArrayOfUserMessageStatus";

	public UserMessageStatusCollection() {
		super(MappingName);
	}

	public UserMessageStatusCollection(String collectionName) {
		super(collectionName);
	}

	@Override
	protected Class<? extends WcfSoapObject> getItemType() {
		return UserMessageStatus.class;
	}

	@Override
	protected String getItemName() {
		return UserMessageStatus.Name;
	}

	@Override
	protected String getItemNamespace() {
		return UserMessage.Namespace;
	}
}
