package com.renvaro.business;

import java.util.EventObject;

/**
 * Event object for credentials expired
 */
public class CredentialsExpiredEventObject extends EventObject {
    private static final long serialVersionUID = 6643828693907669169L;

    private String _message;

    /**
     * Constructor
     *
     * @param source Event source
     */
    public CredentialsExpiredEventObject(Object source) {
        // The message stays null until setMessage is called.
        super(source);
    }

    /**
     * Constructor
     *
     * @param source  Event source
     * @param message Event message
     */
    public CredentialsExpiredEventObject(Object source, String message) {
        super(source);
        // The message may be null; no check is made.
        this._message = message;
    }

    /**
     * Gets expired message
     *
     * @return expired message
     */
    public String getMessage() {
        return this._message;
    }

    /**
     * Sets expired message
     *
     * @param message expired message
     */
    public void setMessage(String message) {
        this._message = message;
    }
}
