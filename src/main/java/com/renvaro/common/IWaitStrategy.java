package com.renvaro.common;

import java.util.concurrent.TimeUnit;

/**
 * Supplies wait durations, each measured in the unit returned by getWaitTimeUnit.
 */
public interface IWaitStrategy
{
  /**
   * @return The currently calculated time to wait.
   */
  int getWaitTime();
  
  /**
   * @return The wait time unit.
   */
  TimeUnit getWaitTimeUnit();
  
  /**
   * @return The last calculated time to wait.
   */
  int getLastWaitTime();
  
  /**
   * @return The next time to wait.
   */
  int getNextWaitTime();
  
  void reset();
}
