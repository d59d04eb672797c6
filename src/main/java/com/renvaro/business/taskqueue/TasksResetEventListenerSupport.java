/*
 * Adapts the shared listener-support base to reset listeners, forwarding each delivered event to
 * onTaskQueueReset.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class TasksResetEventListenerSupport
        extends EventListenerSupportBase<TasksResetEventListener, EventObject> {

    @Override
    protected void fireEvent(TasksResetEventListener listener, EventObject param) {
        listener.onTaskQueueReset(param);
    }
}
