/*
 * Callback fired after the stored tasks have been wiped and reset.
 */
package com.renvaro.business.taskqueue;

import java.util.EventObject;

public interface TasksResetEventListener {
    void onTaskQueueReset(EventObject eventObject);
}
