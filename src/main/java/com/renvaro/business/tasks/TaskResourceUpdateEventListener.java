/*
 * Callback interface that receives a changed task resource inside an event object.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

public interface TaskResourceUpdateEventListener
{
	void onTaskResourceUpdate(DataEventObject<TaskResource> e);
}
