/*
 * Common contract: doAction reports success, and getLastException explains a failure.
 */
package com.renvaro.business.auth.actions;

public interface IIdentityServiceAction
{
    boolean doAction();

    Exception getLastException();
}
