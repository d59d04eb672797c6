/*
 * Adapts the shared listener-support base to completion listeners by forwarding delivered events
 * to onTaskCompleted.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class TaskCompletedEventListenerSupport extends
		EventListenerSupportBase<TaskCompletedEventListener, EventObject> {

	@Override
	protected void fireEvent(TaskCompletedEventListener listener,
									EventObject eventObject) {
		listener.onTaskCompleted(eventObject);
	}

}
