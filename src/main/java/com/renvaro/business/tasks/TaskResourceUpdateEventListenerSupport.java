/*
 * Binds the generic listener support base to task resource update listeners, handing the event it
 * is given to the listener's onTaskResourceUpdate method.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskResourceUpdateEventListenerSupport extends EventListenerSupportBase<TaskResourceUpdateEventListener, DataEventObject<TaskResource>>
{
	 @Override
	 protected void fireEvent(TaskResourceUpdateEventListener listener, DataEventObject<TaskResource> data)
	 {
        listener.onTaskResourceUpdate(data);
	 }
}
