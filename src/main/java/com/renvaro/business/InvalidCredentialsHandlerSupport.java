/*
 * Adapts the listener-support base to InvalidCredentialsListener: fireEvent ignores its Void
 * parameter and calls onInvalidCredentials on the listener it is given.
 */
package com.renvaro.business;

import com.renvaro.common.EventListenerSupportBase;

public class InvalidCredentialsHandlerSupport extends EventListenerSupportBase<InvalidCredentialsListener, Void> {

    @Override
    protected void fireEvent(final InvalidCredentialsListener listener, final Void param) {
        listener.onInvalidCredentials();
    }
}
