package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;

/**
 * Thrown when the web service does not support zipping of available reference data items
 */
class ArchivesNotSupportedException extends Exception {
    private static final long serialVersionUID = 7693546829354789237L;

    /**
     * Initializes a new instance of the ArchivesNotSupportedException class.
     *
     * @param message The reason why this exception was generated.
     */
    public ArchivesNotSupportedException(String message) {
        // Carries a plain message describing why archived reference data was refused.
        super(message);
    }

    /**
     * Initializes a new instance of the ArchivesNotSupportedException class.
     *
     * @param messageResourceId The resource id for the reason why this exception was generated.
     */
    public ArchivesNotSupportedException(int messageResourceId) {
        // The resource id is resolved at construction, so the global application context must
        // already be available.
        this(ApplicationBase.getGlobalContext().getString(messageResourceId));
    }

    /**
     * Initializes a new instance of the ArchivesNotSupportedException class.
     *
     * @param message        The reason why this exception was generated.
     * @param throwable      The throwable that caused this exception to be thrown
     */
    public ArchivesNotSupportedException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
