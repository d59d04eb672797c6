package com.renvaro.business;

/**
 * Enum on what stage we're at when logging in. From unknown to valid login.
 */
public enum CredentialsState {
    /**
     * Unknown stage
     */
    Unknown,
    /**
     * Valid stage
     */
    Valid,
    /**
     * Invalid stage
     */
    Invalid,
    /**
     * Missing stage
     */
    Missing,
    /**
     * Local stage
     */
    Local,
}
