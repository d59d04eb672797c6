package com.renvaro.business.tasks;

import com.renvaro.common.CancelEventObject;

/**
 * Interface for listener to a TaskOpening event.
 */
public interface TaskOpeningEventListener {
    /**
     * Called when a task is about to be opened.
     * 
     * @param caller The object raising the event.
     */
	abstract void onTaskOpening(CancelEventObject<Task> caller);
}
