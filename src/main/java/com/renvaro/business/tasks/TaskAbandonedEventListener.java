/*
 * Callback told that a task has been abandoned.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskAbandonedEventListener {

	void onTaskAbandoned(EventObject eventObject);

}
