/*
 * Callback given the TaskEvent whose completion event failed.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

public interface TaskCompletionEventFailedEventListener {
	void onTaskCompletionEventFailed(DataEventObject<TaskEvent> eventObject);
}
