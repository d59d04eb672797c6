package com.renvaro.business;

/**
 * The stored or supplied discovery service configuration cannot be read.
 */
public class InvalidServiceConfigurationFileException extends Exception
{
    private static final long serialVersionUID = 2817363542086671950L;

    public InvalidServiceConfigurationFileException()
    {
        super();
    }

    public InvalidServiceConfigurationFileException(String message)
    {
        super(message);
    }
}
