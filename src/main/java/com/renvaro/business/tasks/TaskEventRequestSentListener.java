package com.renvaro.business.tasks;

/**
 * Callback interface with one method, fired once a task event request is sent.
 */
public interface TaskEventRequestSentListener {

    /**
     * Invoked once the request has been sent.
     */
    void requestSent();
}
