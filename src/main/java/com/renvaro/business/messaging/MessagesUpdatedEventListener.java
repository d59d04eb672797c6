/*
 * Callback that receives the current sorted message list whenever the manager changes messages.
 */
package com.renvaro.business.messaging;

import com.renvaro.common.DataEventObject;

import java.util.List;

public interface MessagesUpdatedEventListener {
	public void onMessagesUpdated(DataEventObject<List<Message>> eventObject);
}
