/*
 * Callback told that a task has completed.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskCompletedEventListener {

	void onTaskCompleted(EventObject eventObject);

}
