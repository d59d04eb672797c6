/*
 * Turns a boolean login-attempt event into a listener callback: true calls
 * onLoginAttemptInProgress, and false calls onLoginAttemptEnded.
 */
package com.renvaro.business.auth;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class LoginAttemptListenerSupport extends EventListenerSupportBase<LoginAttemptListener, DataEventObject<Boolean>> {
    @Override
    protected void fireEvent(LoginAttemptListener listener, DataEventObject<Boolean> eventObject) {
        if (eventObject.getData()) {
            listener.onLoginAttemptInProgress();
        } else {
            listener.onLoginAttemptEnded();
        }
    }
}
