/*
 * A waitable flag guarded by one private monitor. set releases every thread blocked in waitOne and
 * leaves the flag true, so later waits return at once. reset makes later waits block again.
 */
package com.renvaro.common;

import java.util.concurrent.TimeUnit;

/**
 * Signal that stays set, releasing every waiter, until it is reset.
 */
public final class ManualResetEvent
{
  private final Object mutex = new Object();
  private boolean signalled;

  public ManualResetEvent(boolean initialState)
  {
    signalled = initialState;
  }

  public void set()
  {
    synchronized (mutex)
    {
      signalled = true;
      // notifyAll rather than notify, because every waiter must wake.
      mutex.notifyAll();
    }
  }

  public void reset()
  {
    synchronized (mutex)
    {
      // No notify is needed, since waiters only block while the flag is false.
      signalled = false;
    }
  }

  public void waitOne() throws InterruptedException
  {
    synchronized (mutex)
    {
      // Re-checked after each wakeup, which covers spurious wakeups and a reset landing before the
      // waiter regains the monitor.
      while (!signalled)
      {
        mutex.wait();
      }
    }
  }

  /**
   * A timeout of 0 only polls. True when the event was set.
   */
  public boolean waitOne(long timeout, TimeUnit timeUnit) throws InterruptedException
  {
    // The deadline is fixed once, so repeated wakeups never stretch the total wait, and comparing
    // nanoTime differences stays correct across overflow.
    long deadline = System.nanoTime() + timeUnit.toNanos(timeout);
    synchronized (mutex)
    {
      while (!signalled)
      {
        long remaining = deadline - System.nanoTime();
        if (remaining <= 0)
        {
          return false;
        }
        // timedWait releases the monitor while waiting and may return early, so the loop
        // recomputes what remains.
        TimeUnit.NANOSECONDS.timedWait(mutex, remaining);
      }
      return true;
    }
  }
}
