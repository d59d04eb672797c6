/*
 * A callback that takes three arguments of separate generic types and returns nothing.
 */
package com.renvaro.common;

public interface Action3<T1,T2,T3>
{
  void run(T1 arg1,T2 arg2, T3 arg3);
}
