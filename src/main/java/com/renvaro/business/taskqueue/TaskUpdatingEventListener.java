/*
 * Callback told that a task queue synchronisation pass is starting.
 */
package com.renvaro.business.taskqueue;

import java.util.EventObject;

public interface TaskUpdatingEventListener {
    void onTaskQueueUpdating(EventObject eventObject);
}
