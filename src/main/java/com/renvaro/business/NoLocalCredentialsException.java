/*
 * Checked exception whose three constructors (none, message, and message with cause) each pass
 * straight through to Exception.
 */
package com.renvaro.business;

public class NoLocalCredentialsException extends Exception {
    private static final long serialVersionUID = 2180685909117170775L;

    public NoLocalCredentialsException() {
        
    }

    public NoLocalCredentialsException(final String message) {
        super(message);
    }

    public NoLocalCredentialsException(final String message, final Throwable throwable) {
        super(message, throwable);
    }

}
