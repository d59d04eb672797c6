/*
 * Binds the generic listener support base to task-sent listeners by forwarding a fired event to a
 * listener's onTaskEventSent.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskEventSentEventListenerSupport extends EventListenerSupportBase<TaskEventSentEventListener, DataEventObject<TaskEvent>> {

    @Override
    protected void fireEvent(TaskEventSentEventListener listener, DataEventObject<TaskEvent> event) {
        listener.onTaskEventSent(event);
    }
}
