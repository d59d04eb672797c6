/*
 * Delivers task-abandoned events, whose payload is a Task, to onTaskAbandoned on the listener the
 * shared base class passes in.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskAbandonedEventSupport extends
		EventListenerSupportBase<TaskAbandonedEventListener, DataEventObject<Task>> {

	@Override
	protected void fireEvent(TaskAbandonedEventListener listener,
									DataEventObject<Task> eventObject) {
		listener.onTaskAbandoned(eventObject);
	}

}
