/*
 * Callback for being told that a task event was uploaded.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

public interface TaskEventSentEventListener {
    void onTaskEventSent(DataEventObject<TaskEvent> stateEventObject);
}
