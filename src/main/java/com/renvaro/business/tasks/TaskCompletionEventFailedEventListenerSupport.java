/*
 * Routes failure events, whose payload is the TaskEvent concerned, from the shared
 * listener-support base to onTaskCompletionEventFailed on the given listener.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskCompletionEventFailedEventListenerSupport extends EventListenerSupportBase<TaskCompletionEventFailedEventListener, DataEventObject<TaskEvent>> {

	@Override
	protected void fireEvent(TaskCompletionEventFailedEventListener listener,
			DataEventObject<TaskEvent> eventObject) {
		listener.onTaskCompletionEventFailed(eventObject);
	}

}
