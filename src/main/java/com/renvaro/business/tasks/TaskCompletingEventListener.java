/*
 * Callback told that a task is in the process of completing.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskCompletingEventListener {

    void onTaskCompleting(EventObject eventObject );

}
