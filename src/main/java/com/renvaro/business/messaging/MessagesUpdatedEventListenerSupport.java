/*
 * Binds the generic listener support to this listener type. fireEvent delivers the event by
 * calling onMessagesUpdated on the listener it is given, while registration is left to the base
 * class.
 */
package com.renvaro.business.messaging;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

import java.util.List;

public class MessagesUpdatedEventListenerSupport
		extends EventListenerSupportBase<MessagesUpdatedEventListener, DataEventObject<List<Message>>> {

	@Override
	protected void fireEvent(
			MessagesUpdatedEventListener listener,
			DataEventObject<List<Message>> eventObject) {
		listener.onMessagesUpdated(eventObject);
	}
}
