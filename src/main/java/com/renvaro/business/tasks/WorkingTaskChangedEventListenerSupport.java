/*
 * Fits the generic listener-support base to WorkingTaskChangedEventListener, sending each event by
 * calling onWorkingTaskChanged on the given listener.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class WorkingTaskChangedEventListenerSupport extends EventListenerSupportBase<WorkingTaskChangedEventListener, DataEventObject<WorkingTask>> {
	@Override
	protected void fireEvent(WorkingTaskChangedEventListener listener, DataEventObject<WorkingTask> eventArgs) {
		listener.onWorkingTaskChanged(eventArgs);
	}
}
