package com.renvaro.business;

import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;

import java.beans.PropertyChangeEvent;

import org.joda.time.DateTime;

/**
 * Represents the status of the current connection
 */
public class CommunicationStatus implements INotifyPropertyChanged {

    /**
     * All values start null or false until set.
     */
    private String _currentStatus;

    private DateTime _connectedAt;

    private DateTime _connectionLostAt;

    private DateTime _lastRetryAt;

    private DateTime _nextRetryAt;

    private boolean _isRetryPending;

    private NotifyPropertyChangedListenerSupport _listeners = new NotifyPropertyChangedListenerSupport();

    /**
     * Gets the status of the connection
     * @return
     */
    public String getCurrentStatus(){
        return this._currentStatus;
    }

    /**
     * Sets the status of the connection
     * @param value
     */
    public void setCurrentStatus(String value){
        // Strings are compared by reference, so an equal but separate string still fires a change
        // event.
        if(value != this._currentStatus){
            this._currentStatus = value;
            onPropertyChanged("CurrentStatus");
        }
    }

    /**
     * Gets the connection time.
     * @return
     */
    public DateTime getConnectedAt(){
        return this._connectedAt;
    }

    /**
     * Sets the connection time.
     * @param value
     */
    public void setConnectedAt(DateTime value){
        // DateTime is compared by reference, so an equal but separate instance still fires a
        // change event.
        if(value != this._connectedAt){
            this._connectedAt = value;
            onPropertyChanged("ConnectedAt");
        }
    }

    /**
     * Gets the connection lost time.
     * @return
     */
    public DateTime getConnectionLostAt(){
        return this._connectionLostAt;
    }

    /**
     * Sets the connection lost time.
     * @param value
     */
    public void setConnectionLostAt(DateTime value){
        if(value != this._connectionLostAt){
            this._connectionLostAt = value;
            onPropertyChanged("ConnectionLostAt");
        }
    }

    /**
     * Gets last reinstate time.
     * @return
     */
    public DateTime getLastRetryAt(){
        return this._lastRetryAt;
    }

    /**
     * Sets last reinstate time.
     * @param value
     */
    public void setLastRetryAt(DateTime value){
        if(value != this._lastRetryAt){
            this._lastRetryAt = value;
            onPropertyChanged("LastRetryAt");
        }
    }

    /**
     * Gets the next reinstate time.
     * @return
     */
    public DateTime getNextRetryAt(){
        return this._nextRetryAt;
    }

    /**
     * Sets the next reinstate time.
     * @param value
     */
    public void setNextRetryAt(DateTime value){
        if(value != this._nextRetryAt){
            this._nextRetryAt = value;
            onPropertyChanged("NextRetryAt");
        }
    }

    /**
     * Gets whether there is a pending retry.
     * @return
     */
    public boolean getIsRetryPending(){
        return this._isRetryPending;
    }

    /**
     * Sets whether there is a pending retry.
     * @param value
     */
    public void setIsRetryPending(boolean value){
        if(value != this._isRetryPending){
            this._isRetryPending = value;
            onPropertyChanged("IsRetryPending");
        }
    }

    /**
     * Fires the event listener
     * @param propertyName
     */
    private void onPropertyChanged(String propertyName){
        // No event is built when nobody is listening.
        if(this._listeners.hasListeners()){
            // Old and new values are sent as empty strings; listeners must read the getter for the
            // current value.
            PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(this, propertyName, "", "");
            // Events fire asynchronously, so a listener may read a later value if several setters
            // run in quick succession.
            this._listeners.fireEventAsync(propertyChangeEvent);
        }
    }

    @Override
    public void registerPropertyChangedListener(PropertyChangedListener listener) {
        this._listeners.registerListener(listener);
    }

    @Override
    public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
        this._listeners.unregisterListener(listener);
    }
}
