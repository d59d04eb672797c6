package com.renvaro.exceptions;

/**
 * The exception that is thrown if the service being used is not available.
 */
public class ServiceUnavailableException extends Exception
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable when the class changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Initializes a new instance of the <see cref="ServiceUnavailableException" /> class. 
	 */
	public ServiceUnavailableException()
	{
		// This is a checked exception, so callers must catch or declare it.
		super();
	}
	
	/**
	 * Initializes a new instance of the <see cref="ServiceUnavailableException" /> class with a specified error message. 
	 * 
	 * @param message The message that describes the error.
	 */
	public ServiceUnavailableException(String message)
	{
		super(message);
	}
	
	/**
	 * Initializes a new instance of the <see cref="ServiceUnavailableException" /> class with a reference to the error that is the cause of this exception.
	 * 
	 * @param cause The error that is the cause of the current exception, or a null reference if no inner exception error is specified.
	 */
	public ServiceUnavailableException(Throwable cause)
	{
		// Throwable sets the message to the cause's toString when the cause is not null, and
		// leaves it null otherwise.
		super(cause);
	}
	
	/**
	 * Initializes a new instance of the <see cref="ServiceUnavailableException" /> class with a specified error message and a reference to the inner exception that is the cause of this exception. 
	 * 
	 * @param message The message that describes the error.
	 * @param cause An exception that is the cause of the current exception, or a null reference if no inner exception is specified.
	 */
	public ServiceUnavailableException(String message, Throwable cause)
	{
		// Both the message and the cause are kept; the message is not derived from the cause.
		super(message, cause);
	}
}
