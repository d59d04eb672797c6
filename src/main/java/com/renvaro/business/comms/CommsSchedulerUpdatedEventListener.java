package com.renvaro.business.comms;

import java.util.EventObject;

/**
 * A callback to indicate that the comms scheduler has been updated
 *
 */
public interface CommsSchedulerUpdatedEventListener {
    /**
     * A callback to indicate that the comms scheduler has been updated.
     *
     * @param e Any event passed with the callback.
     */
    void onCommsSchedulerUpdated(EventObject e);
}
