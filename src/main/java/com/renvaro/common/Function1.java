/*
 * Declares a one-argument function that maps an input of type T to a result of type TResult.
 */
package com.renvaro.common;

public interface Function1<T, TResult>
{
    TResult execute(T input);
}
