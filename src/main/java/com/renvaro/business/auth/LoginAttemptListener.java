package com.renvaro.business.auth;

/**
 * Told by LoginAttemptListenerSupport whenever the number of login attempts in progress changes.
 */
public interface LoginAttemptListener {
    /**
     * At least one login attempt is in progress.
     */
    void onLoginAttemptInProgress();

    /**
     * No login attempt is in progress any more.
     */
    void onLoginAttemptEnded();
}
