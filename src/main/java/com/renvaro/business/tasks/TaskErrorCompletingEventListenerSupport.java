/*
 * Adapts the listener-support base to completion-error listeners by forwarding delivered events to
 * onTaskCompletionError.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class TaskErrorCompletingEventListenerSupport extends EventListenerSupportBase<TaskErrorCompletingEventListener, EventObject> {

	@Override
	protected void fireEvent(TaskErrorCompletingEventListener listener,
                             EventObject eventObject) {
		listener.onTaskCompletionError(eventObject);
	}

}
