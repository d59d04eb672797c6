/*
 * Adapts the generic listener support to UpdatedListener by forwarding only the event's source
 * object.
 */
package com.renvaro.forms.listeners;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class UpdatedSupport extends EventListenerSupportBase<UpdatedListener, EventObject> {

    @Override
    protected void fireEvent(UpdatedListener listener, EventObject evt) {
        listener.onUpdated(evt.getSource());
    }
}
