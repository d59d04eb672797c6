/*
 * A checked exception type that adds nothing to Exception beyond three constructors, which pass no
 * arguments, a message, or a message and a cause to the superclass.
 */
package com.renvaro.business;

public class RequestedServiceNotAvailableException extends Exception
{
    private static final long serialVersionUID = 6827198750906738937L;

    public RequestedServiceNotAvailableException()
    {
        super();
    }

    public RequestedServiceNotAvailableException(String message)
    {
        super(message);
    }

    public RequestedServiceNotAvailableException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
