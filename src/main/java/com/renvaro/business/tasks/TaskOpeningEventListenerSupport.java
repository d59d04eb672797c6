package com.renvaro.business.tasks;

import com.renvaro.common.CancelEventObject;
import com.renvaro.common.EventListenerSupportBase;

/**
 * Support class for managing listeners to the TaskOpening event.
 */
public class TaskOpeningEventListenerSupport extends EventListenerSupportBase<TaskOpeningEventListener, CancelEventObject<Task>> {
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvaro.common.EventListenerSupportBase#fireEvent(java.lang.Object,
     * java.util.EventObject)
     */
    @Override
    protected void fireEvent(TaskOpeningEventListener listener, CancelEventObject<Task> e) {
        // The base class calls this once for each registered listener, in turn.
        listener.onTaskOpening(e);
    }
}
