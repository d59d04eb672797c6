/*
 * Holds UserMessageStatus items under the array name ArrayOfUserMessageStatus and also declares
 * List, so it can be passed wherever a List is expected. The second constructor gives an existing
 * list to the base class.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

import java.util.List;

public class UserMessageStatusArray extends WcfSoapObjectCollection<UserMessageStatus> implements List<UserMessageStatus> {
	public static final String Name = "ArrayOfUserMessageStatus";

	public UserMessageStatusArray() {
		super(Name);
	}

	public UserMessageStatusArray(List<UserMessageStatus> items) {
		super(Name, items);
	}

	@Override
	protected String getItemName() {
		return UserMessageStatus.Name;
	}

	@Override
	protected String getItemNamespace() {
		return MessagingServiceClient.MessagingNamespace;
	}

	@Override
	protected Class<? extends WcfSoapObject> getItemType() {
		return UserMessageStatus.class;
	}
}
