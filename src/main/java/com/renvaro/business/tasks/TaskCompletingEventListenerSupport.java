/*
 * Adapts the listener-support base to completing listeners, forwarding each delivered event to
 * onTaskCompleting.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class TaskCompletingEventListenerSupport extends EventListenerSupportBase<TaskCompletingEventListener, EventObject> {

    @Override
	protected void fireEvent(TaskCompletingEventListener listener, EventObject eventObject) {
        listener.onTaskCompleting(eventObject);
    }

}
