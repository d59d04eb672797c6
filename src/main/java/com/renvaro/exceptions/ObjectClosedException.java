package com.renvaro.exceptions;

/**
 * The exception that is thrown when an attempt is made to use an object that has been closed.
 */
public class ObjectClosedException extends IllegalStateException
{
	private static final long serialVersionUID = 8613316921771186536L;
	
	private String _objectName;

	public String getObjectName()
	{
		return _objectName;
	}
	
	/**
	 * Initializes a new instance of the <see cref="ObjectClosedException"/> class.
	 * 
	 * @param objectName The name of the object that was closed.
	 * @param message The message.
	 */
	public ObjectClosedException(String objectName, String message)
	{
		// ObjectClosedException extends IllegalStateException, so it is unchecked and need not be
		// declared.
		super(message);
		// The object name is held apart from the message, so callers can read it through
		// getObjectName.
		_objectName = objectName;
	}
}
