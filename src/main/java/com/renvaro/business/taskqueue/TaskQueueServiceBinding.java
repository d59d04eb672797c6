/*
 * Binder handed to bound clients, whose getService returns the TaskQueueService it was built with.
 */
package com.renvaro.business.taskqueue;

import android.os.Binder;

public class TaskQueueServiceBinding extends Binder {
    private final TaskQueueService _service;

    public TaskQueueServiceBinding(TaskQueueService service) {
        this._service = service;
    }

    public TaskQueueService getService() {
        return this._service;
    }
}
