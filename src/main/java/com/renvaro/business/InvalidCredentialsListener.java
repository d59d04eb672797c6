/*
 * Single no-argument callback, which InvalidCredentialsHandlerSupport.fireEvent invokes on each
 * listener it is given.
 */
package com.renvaro.business;

public interface InvalidCredentialsListener {
    void onInvalidCredentials();
}
