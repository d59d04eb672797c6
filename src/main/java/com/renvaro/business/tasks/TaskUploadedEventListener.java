/*
 * Callback interface that receives a UUID in an event object through onTaskUploaded.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

import java.util.UUID;

public interface TaskUploadedEventListener
{
	void onTaskUploaded(DataEventObject<UUID> e);
}
