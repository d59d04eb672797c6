/*
 * Callback interface that receives a UUID in an event object through onTaskUploadFailed.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

import java.util.UUID;

public interface TaskUploadFailedEventListener
{
	void onTaskUploadFailed(DataEventObject<UUID> e);
}
