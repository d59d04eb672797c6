package com.renvaro.exceptions;

/**
 * The exception that is thrown if the necessary directory structure could not be created.
 */
public class CouldNotCreateDirectoryStructureException extends Exception
{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable. Changing it breaks
	 * their deserialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Initializes a new instance of the <see cref="CouldNotCreateDirectoryStructureException" /> class. 
	 */
	public CouldNotCreateDirectoryStructureException()
	{
		// This is a checked exception, so methods that throw it must declare it.
		super();
	}
	
	/**
	 * Initializes a new instance of the <see cref="CouldNotCreateDirectoryStructureException" /> class with a specified error message. 
	 * 
	 * @param message The message that describes the error.
	 */
	public CouldNotCreateDirectoryStructureException(String message)
	{
		super(message);
	}
	
	/**
	 * Initializes a new instance of the <see cref="CouldNotCreateDirectoryStructureException" /> class with a specified error message and a reference to the inner exception that is the cause of this exception. 
	 * 
	 * @param message The message that describes the error.
	 * @param cause The exception that is the cause of the current exception, or a null reference if no inner exception is specified.
	 */
	public CouldNotCreateDirectoryStructureException(String message, Throwable cause)
	{
		// The cause can later be read through getCause.
		super(message, cause);
	}
}
