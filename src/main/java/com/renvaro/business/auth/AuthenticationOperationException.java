package com.renvaro.business.auth;

/**
 * Failure of a step of signing in or of loading credentials from the identity service. Each layer
 * wraps what it caught, so the real cause can sit several of these deep.
 */
public class AuthenticationOperationException extends Exception {

    private static final long serialVersionUID = 6263999319044583244L;

    /**
     * Only set by the constructor that takes a message; the summary text starts with it.
     */
    private final String summaryPrefix;

    public AuthenticationOperationException(Throwable cause) {
        super(cause);
        summaryPrefix = null;
    }

    /**
     * Note the order: the cause comes first.
     */
    public AuthenticationOperationException(Throwable cause, String message) {
        super(message, cause);
        summaryPrefix = message;
    }

    /**
     * Builds a new exception with the given message around the real cause of lastException,
     * unwrapping any AuthenticationOperationExceptions around it. lastException may be null.
     */
    public static AuthenticationOperationException repackageAuthException(String message, Exception lastException) {
        Throwable cause = lastException;
        while (cause instanceof AuthenticationOperationException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return new AuthenticationOperationException(cause, message);
    }

    /**
     * A short text for the user: the message, then the message of the innermost cause (a service
     * fault's message is its own).
     */
    public String getSummaryText() {
        Throwable root = getCause();
        while (root != null && root.getCause() != null) {
            root = root.getCause();
        }

        String causeText = null;
        if (root != null) {
            causeText = root.getMessage() != null ? root.getMessage() : root.getClass().getSimpleName();
        }

        if (summaryPrefix == null) {
            return causeText != null ? causeText : getClass().getSimpleName();
        }
        return causeText != null ? summaryPrefix + ": " + causeText : summaryPrefix;
    }
}
