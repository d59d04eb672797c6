/*
 * Adapts the generic listener support to CommsSchedulerUpdatedEventListener: fireEvent passes the
 * event object straight to the listener's onCommsSchedulerUpdated.
 */
package com.renvaro.business.comms;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class CommsSchedulerUpdatedEventSupport
        extends EventListenerSupportBase<CommsSchedulerUpdatedEventListener, EventObject> {

    @Override
    protected void fireEvent(CommsSchedulerUpdatedEventListener commsSchedulerUpdatedEventListener, EventObject e) {
        commsSchedulerUpdatedEventListener.onCommsSchedulerUpdated(e);
    }
}
