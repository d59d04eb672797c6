package com.renvaro.exceptions;

/**
 * The exception that is thrown when an invalid data error occurs
 */
public class InvalidDataException extends Exception
{
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds that change
	 * this class.
	 */
	private static final long serialVersionUID = -7633293203941192300L;

	/// <summary>
	/// Initializes a new instance of the <see cref="InvalidDataException"/> class.
	/// </summary>
	public InvalidDataException()
	{
		// With no arguments, the fixed decoding message is used instead of a null message.
		super("Found invalid data while decoding.");
	}

	/// <summary>
	/// Initializes a new instance of the <see cref="InvalidDataException"/> class.
	/// </summary>
	/// <param name="message">The message.</param>
	public InvalidDataException(String message)
	{
		super(message);
	}

   /// <summary>
	/// Initializes a new instance of the <see cref="InvalidDataException"/> class.
   /// </summary>
   /// <param name="message">The message.</param>
   /// <param name="innerException">The inner exception.</param>
   public InvalidDataException(String message, Throwable innerException)
	{
	   super(message, innerException);
   }
}
