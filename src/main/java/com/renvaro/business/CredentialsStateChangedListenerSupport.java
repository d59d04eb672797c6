/*
 * Dispatches credential state change events to registered listeners. It unwraps the
 * CredentialsState carried by each DataEventObject and passes it to onCredentialsStateChanged.
 */
package com.renvaro.business;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

/**
 * Support for credential change listerning.
 */
public class CredentialsStateChangedListenerSupport extends EventListenerSupportBase<CredentialsStateChangedListener, DataEventObject<CredentialsState>> {
    @Override
    protected void fireEvent(CredentialsStateChangedListener eventListener, DataEventObject<CredentialsState> event) {
        eventListener.onCredentialsStateChanged(event.getData());
    }
}
