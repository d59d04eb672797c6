package com.renvaro.common;

/**
 *
 * @param <T1> Argument 1
 * @param <T2> Argument 2
 * @param <T3> Argument 3
 * @param <TResult> Return type
 */
public interface Function3<T1, T2, T3, TResult>
{
    /**
     * Applies the function to three arguments and returns the result.
     */
    TResult execute(T1 arg1, T2 arg2, T3 arg3);
}
