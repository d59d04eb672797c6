/*
 * Declares one no-argument callback, onInvalidSelfServiceCredetials, for implementers to receive.
 */
package com.renvaro.business;

public interface InvalidSelfServiceCredentialsListener {
    void onInvalidSelfServiceCredetials();
}
