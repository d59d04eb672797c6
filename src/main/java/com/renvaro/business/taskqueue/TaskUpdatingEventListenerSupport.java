/*
 * Adapts the shared listener-support base to task-updating listeners; the base's per-listener hook
 * forwards the event to onTaskQueueUpdating.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class TaskUpdatingEventListenerSupport extends
        EventListenerSupportBase<TaskUpdatingEventListener, EventObject> {
    @Override
    protected void fireEvent(TaskUpdatingEventListener listener,
                             EventObject eventObject) {
        listener.onTaskQueueUpdating(eventObject);
    }
}
