/*
 * Binds the generic listener support base to upload-failed listeners, handing the UUID event it is
 * given to the listener's onTaskUploadFailed method.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

import java.util.UUID;

public class TaskUploadFailedEventListenerSupport extends EventListenerSupportBase<TaskUploadFailedEventListener, DataEventObject<UUID>>
{
	 @Override
	 protected void fireEvent(TaskUploadFailedEventListener listener, DataEventObject<UUID> data)
	 {
        listener.onTaskUploadFailed(data);
	 }
}
