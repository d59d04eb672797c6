/*
 * Ties the generic listener support to TaskUpdateCompletedListener: fireEvent delivers one event
 * to one listener through onTaskUpdateCompleted.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskUpdateCompletedListenerSupport extends EventListenerSupportBase<TaskUpdateCompletedListener, DataEventObject<TaskQueueCompletionDetails>> {

	@Override
	protected void fireEvent(TaskUpdateCompletedListener listener, DataEventObject<TaskQueueCompletionDetails> e) {
		listener.onTaskUpdateCompleted(e);
	}
}
