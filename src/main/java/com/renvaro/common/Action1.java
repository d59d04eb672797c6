package com.renvaro.common;

/**
 * An action that takes one argument
 *
 * @param <T1> The type of the first argument
 */
public interface Action1<T1>
{

  /**
   * Run the action.
   * @param arg1 The first argument
   */
  void run(T1 arg1);
}
