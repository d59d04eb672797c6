package com.renvaro.common;

import java.util.concurrent.TimeUnit;

/**
 * Blocks the calling thread for the time its strategy gives. cancel wakes a blocked wait at once
 * and makes later waits return at once until reset; close ends it for good.
 */
public class BlockingWait implements IWait
{
  private final Object _lock = new Object();
  private IWaitStrategy _strategy;
  private boolean _cancelled;
  private boolean _closed;

  public BlockingWait(IWaitStrategy strategy)
  {
    _strategy = strategy;
  }

  @Override
  public IWaitStrategy getStrategy()
  {
    return _strategy;
  }

  @Override
  public void setStrategy(IWaitStrategy strategy)
  {
    _strategy = strategy;
  }

  @Override
  public void doWait()
  {
    synchronized (_lock)
    {
      if (_cancelled || _closed)
      {
        return;
      }
      long deadline = System.nanoTime() + _strategy.getWaitTimeUnit().toNanos(_strategy.getWaitTime());
      try
      {
        while (!_cancelled && !_closed)
        {
          long remaining = deadline - System.nanoTime();
          if (remaining <= 0)
          {
            break;
          }
          TimeUnit.NANOSECONDS.timedWait(_lock, remaining);
        }
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public void cancel()
  {
    synchronized (_lock)
    {
      _cancelled = true;
      _lock.notifyAll();
    }
  }

  /**
   * Clears a cancel and starts the strategy's back-off again.
   */
  public void reset()
  {
    synchronized (_lock)
    {
      _cancelled = false;
      _strategy.reset();
    }
  }

  @Override
  public void close()
  {
    synchronized (_lock)
    {
      _closed = true;
      _lock.notifyAll();
    }
  }
}
