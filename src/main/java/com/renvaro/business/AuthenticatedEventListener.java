package com.renvaro.business;

/**
 * authenticated event listener
 */
public interface AuthenticatedEventListener {
    /**
     * Authentication completed
     *
     * @param event Authentication event data
     */
    void onAuthenticated(AuthenticatedEventObject event);
}
