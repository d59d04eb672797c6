/*
 * Hands out one ReentrantLock per token, created on the first enter and kept in a static map from
 * then on. exit must come from the thread that entered, or ReentrantLock throws
 * IllegalMonitorStateException.
 */
package com.renvaro.common;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class Monitor
{
  private static HashMap<Object, ReentrantLock> _monitors = new HashMap<Object, ReentrantLock>();
  
  public static void enter(Object token)
  {
    ReentrantLock lock;
    synchronized (Monitor.class)
    {
      if (!_monitors.containsKey(token))
      {
        _monitors.put(token, new ReentrantLock());
      }
      lock = _monitors.get(token);
    }
    
    // Locked outside the synchronized block, because exit needs the same class lock in order to
    // release it.
    lock.lock();
  }
  
  public static synchronized void exit(Object token)
  {
    if (_monitors.containsKey(token))
    {
      _monitors.get(token).unlock();
    }
  }
}
