/*
 * Binds the generic listener support base to uploaded listeners, handing the UUID event it is
 * given to the listener's onTaskUploaded method.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

import java.util.UUID;

public class TaskUploadedEventListenerSupport extends EventListenerSupportBase<TaskUploadedEventListener, DataEventObject<UUID>>
{
	 @Override
	 protected void fireEvent(TaskUploadedEventListener listener, DataEventObject<UUID> data)
	 {
        listener.onTaskUploaded(data);
	 }
}
