/*
 * A checked exception under GeneralSecurityException, so any handler for that type catches it; its
 * constructors pass message and cause on unchanged.
 */
package com.renvaro.business;

import java.security.GeneralSecurityException;

public class EncryptionUnavailableException extends GeneralSecurityException {

	private static final long serialVersionUID = -524101414195737276L;

	public EncryptionUnavailableException() {
        super();
    }

    public EncryptionUnavailableException(String s) {
        super(s);
    }

    public EncryptionUnavailableException(String string, Throwable throwable) {
        super(string, throwable);
    }
}
