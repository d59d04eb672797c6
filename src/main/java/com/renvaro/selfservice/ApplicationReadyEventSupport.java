/*
 * Sends application-ready and loading-progress notifications to registered listeners on the
 * asynchronous path of the base support class.
 */
package com.renvaro.selfservice;

import com.renvaro.common.EmptyEventObject;
import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class ApplicationReadyEventSupport extends EventListenerSupportBase<ApplicationReadyListener, EventObject>
{
    @Override
    public void fireEvent(ApplicationReadyListener eventListener, EventObject eventObject) 
    {
        // Any other event type is ignored.
        if(eventObject instanceof AppReadyEventObject)
        {
            eventListener.onApplicationReady();
        }
        else if(eventObject instanceof AppStatusEventObject)
        {
            eventListener.onApplicationPreparationStateChange(((AppStatusEventObject)eventObject).getStatusMessage());
        }
    }

    /**
     * Listeners are unregistered right after the ready event is queued, so each registered
     * listener hears "ready" at most once and must register again for a later one.
     */
    public synchronized void applicationIsReady()
    {
        if(hasListeners())
        {
            fireEventAsync(new AppReadyEventObject());
            
            unregisterAllListeners();
        }
    }

    /**
     * Progress updates keep the listeners registered, so any number may come before the ready
     * event; with no listeners, nothing is sent.
     */
    public synchronized void applicationLoadingStateChange(String additionalMessage)
    {
        if(hasListeners())
        {
            fireEventAsync(new AppStatusEventObject(additionalMessage));
        }
    }

    /**
     * Carries no data; fireEvent tells the two cases apart only by this marker type.
     */
    private static class AppReadyEventObject extends EmptyEventObject
    {
        
    }
    
    private static class AppStatusEventObject extends EmptyEventObject
    {
        private String mStatusMessage;
        
        public AppStatusEventObject(String statusMessage)
        {
            mStatusMessage = statusMessage;
        }
        
        public String getStatusMessage()
        {
            return mStatusMessage;
        }
    }
}
