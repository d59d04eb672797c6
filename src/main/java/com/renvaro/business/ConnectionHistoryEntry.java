package com.renvaro.business;

import org.joda.time.DateTime;

/**
 * Represents a change in the property of the connection
 */
public class ConnectionHistoryEntry {
    private String _eventName;
    private DateTime _eventTime;
    private Throwable _exception;

    /**
     * Instantiates a new connection history entry passing in the event name
     * @param eventName
     */
    public ConnectionHistoryEntry(String eventName){
        this._eventName = eventName;
        // The time is taken at construction, not when an exception is set later.
        this._eventTime=  DateTime.now();
    }

    /**
     * Gets the event name
     * @return
     */
    public String getEventName(){
        return this._eventName;
    }

    /**
     * Gets the date and time of the property change
     * @return
     */
    public DateTime getEventTime(){
        return this._eventTime;
    }

    /**
     * Gets an error message for the property change
     * @return
     */
    public String getErrorMessage(){
        // Empty when there is no exception. Can be null if the exception has no message.
        return this._exception == null ? "" : this._exception.getMessage();
    }

    /**
     * Gets the exception if one occoured for property change
     * @return
     */
    public Throwable getException(){
        return this._exception;
    }

    /**
     * Sets the exception if one occoured for property change
     * @param t
     */
    public void setException(Throwable t){
        this._exception = t;
    }
}
