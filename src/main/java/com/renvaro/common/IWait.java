package com.renvaro.common;

/**
 * A wait whose duration is supplied by a replaceable IWaitStrategy.
 */
public interface IWait
{
  IWaitStrategy getStrategy();
  
  void setStrategy(IWaitStrategy strategy);
  
  void doWait();
  
  /**
   * Will cancel a wait without waiting for wait time of strategy to elapse.
   */
  void cancel();
  
  void close();
}
