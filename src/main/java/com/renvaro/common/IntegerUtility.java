/*
 * Declares no members, and being final it cannot be subclassed.
 */
package com.renvaro.common;

public final class IntegerUtility
{
}
