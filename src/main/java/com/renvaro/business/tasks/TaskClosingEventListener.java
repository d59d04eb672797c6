/*
 * Callback for task closing, given an event object carrying the ITask.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.forms.ITask;
import com.renvaro.common.CancelEventObject;

public interface TaskClosingEventListener {

	void onTaskClosing(CancelEventObject<ITask> eventObject);

}
