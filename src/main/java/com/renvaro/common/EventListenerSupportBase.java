/*
 * Keeps a set of listeners and hands an event object to each one, either on the calling thread or
 * on pooled threads. The subclass's fireEvent(listener, event) does the delivery to a single
 * listener. Because the set is a CopyOnWriteArraySet, registering the same listener twice keeps
 * one entry, and each loop iterates a snapshot, so listeners may change during delivery.
 */
package com.renvaro.common;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class EventListenerSupportBase<TListener, TEventObject>
{
    CopyOnWriteArraySet<TListener> _listeners = new CopyOnWriteArraySet<TListener>();
    private ExecutorService _threadPool = Executors.newCachedThreadPool();

    public void registerListener(final TListener o)
    {
        _listeners.add(o);
    }

    public void unregisterListener(final TListener o)
    {
        _listeners.remove(o);
    }

    public void fireEvent(final TEventObject e)
    {
        for(final TListener listener : _listeners)
        {
            fireEvent(listener, e);
        }
    }

    public void fireEventAsync(final TEventObject e)
    {
        for(final TListener listener : _listeners)
        {
            // Each listener gets its own task on a cached pool, so deliveries may run in parallel
            // and in any order, and this method returns before they finish.
            _threadPool.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    fireEvent(listener, e);
                }
            });
        }
    }

    protected abstract void fireEvent(TListener listener, TEventObject e);
    
    public boolean hasListeners()
    {
        return (_listeners.size() > 0);
    }

    public boolean isListenerRegistered(final TListener o)
    {
        return _listeners.contains(o);
    }

    public void unregisterAllListeners()
    {
        _listeners.clear();
    }
}
