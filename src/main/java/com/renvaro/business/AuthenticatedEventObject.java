package com.renvaro.business;

import java.util.EventObject;

/**
 * Provides event data for authenticated events
 */
public class AuthenticatedEventObject extends EventObject {

    /**
     * Serialization id
     */
    private static final long serialVersionUID = 3972634521833234138L;

    /**
     * succeeded
     */
    private boolean _succeeded = true;

    /**
     * exception
     */
    private Throwable _exception = null;

    /**
     * Constructor
     *
     * @param source Event source
     */
    public AuthenticatedEventObject(Object source) {
        // With this constructor the event reports success and carries no exception.
        super(source);
    }

    /**
     * Constructor
     *
     * @param source    Event source
     * @param exception exception
     */
    public AuthenticatedEventObject(Object source, Throwable exception) {
        super(source);
        // A null exception counts as success.
        _succeeded = exception == null;
        _exception = exception;
    }

    /**
     * Gets succeeded
     *
     * @return succeeded
     */
    public boolean getSucceeded() {
        return _succeeded;
    }

    /**
     * Sets succeeded
     *
     * @param succeeded succeeded
     */
    public void setSucceeded(boolean succeeded) {
        // Setting this does not change the exception, and setException does not change this flag.
        this._succeeded = succeeded;
    }

    /**
     * Gets exception
     *
     * @return exception
     */
    public Throwable getException() {
        return _exception;
    }

    /**
     * Sets exception
     *
     * @param exception exception
     */
    public void setException(Throwable exception) {
        this._exception = exception;
    }
}
