/*
 * Callback told that an error occurred while completing a task.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskErrorCompletingEventListener {
	void onTaskCompletionError(EventObject eventObject);
}
