/*
 * Receives change notifications that carry the affected WorkingTask as event data.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

public interface WorkingTaskChangedEventListener {
	void onWorkingTaskChanged(DataEventObject<WorkingTask> eventArgs);
}
