/*
 * Forwards CancelEventObject events carrying the closing ITask from the shared listener-support
 * base to each listener's onTaskClosing.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.forms.ITask;
import com.renvaro.common.CancelEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskClosingEventListenerSupport extends
		EventListenerSupportBase<TaskClosingEventListener, CancelEventObject<ITask>> {

	@Override
	protected void fireEvent(TaskClosingEventListener listener,
                             CancelEventObject<ITask> eventObject) {
		listener.onTaskClosing(eventObject);
	}

}
