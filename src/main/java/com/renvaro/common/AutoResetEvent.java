/*
 * A signal that wakes one waiting thread and then resets itself, built on a Semaphore that holds
 * at most one permit. After destroy, waits return at once and reset reports false.
 */
package com.renvaro.common;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class AutoResetEvent 
{
  private final Semaphore event;
  private final Integer mutex;
  private volatile boolean destroyed = false;

  public AutoResetEvent(boolean initialState) 
  {
    event = new Semaphore(initialState? 1 : 0);

    this.mutex = -1;
  }

  public void set() 
  {
    // The check and the release happen under the lock, so two set calls racing cannot both see
    // zero and leave two permits; repeated sets merge into one signal.
    synchronized (mutex) 
    {
      if( event.availablePermits() == 0 )
      {
        event.release();
      }
    }
  }

  public void destroy() 
  {
    // The release wakes a thread already blocked in waitOne, and the flag makes later waits return
    // without blocking.
    destroyed = true;
    set();
  }

  public boolean reset() {
    boolean unsignalled = false;

    if( !destroyed )
    {
      // Takes every permit; the flag is checked again afterwards because destroy may have released
      // one in the meantime.
      int permits = event.drainPermits();
      if (!destroyed && permits > 0) 
      {
        unsignalled = true;
      }
    }
    return unsignalled;
  }

  public void waitOne() throws InterruptedException {
    // Acquiring consumes the permit, which is what resets the event for the next waiter.
    if( !destroyed )
    {
      event.acquire();
    }
  }

  public boolean waitOne(int timeout, TimeUnit timeUnit) throws InterruptedException {
    if( !destroyed )
    {
      return event.tryAcquire(timeout, timeUnit);
    }
    else
    {
      return false;
    }
  }

  public boolean isSignalled() {
    return ( event.availablePermits() > 0 );
  }
}
