package com.renvaro.business;

/**
 * Authentication exception
 */
public class AuthenticationException extends Exception {

    /**
     * Serialisation id
     */
    private static final long serialVersionUID = -8941905859085901252L;

    /**
     * Constructor
     */
    public AuthenticationException() {
        super();
    }

    /**
     * Constructor
     *
     * @param detailMessage Exception message
     */
    public AuthenticationException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructor
     *
     * @param detailMessage Exception message
     * @param cause         Exception
     */
    public AuthenticationException(String detailMessage, Throwable cause) {
        // Keeps the cause so the getCause chain reaches the underlying error.
        super(detailMessage, cause);
    }
}
