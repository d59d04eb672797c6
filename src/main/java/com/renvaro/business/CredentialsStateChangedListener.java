package com.renvaro.business;

/**
 * Listener to detect when the credential state has been changed.
 */
public interface CredentialsStateChangedListener {
    /**
     * When the credential state is changed, determine what the next state is.
     *
     * @param state Current credential state
     */
    void onCredentialsStateChanged(CredentialsState state);
}
