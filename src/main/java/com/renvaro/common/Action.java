/*
 * A callback that takes no arguments and returns nothing.
 */
package com.renvaro.common;

public interface Action
{
    void run();
}
