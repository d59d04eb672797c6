package com.renvaro.exceptions;

/**
 * The exception that is thrown when the format of an argument does not meet the parameter specifications of the invoked method.
 */
public class FormatException extends Error
{
	/**
	 * FormatException extends Error, so it is unchecked. A catch of Exception will not catch it;
	 * callers must catch it by name or as Throwable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Initializes a new instance of the <see cref="FormatException"/> class.
	 */
    public FormatException()
   {
	   super();
   }

   /// <summary>
   /// Initializes a new instance of the <see cref="FormatException"/> class.
   /// </summary>
   /// <param name="message">The message.</param>
	public FormatException(String message)
   {
       super(message);
   }

	/// <summary>
	/// Initializes a new instance of the <see cref="FormatException"/> class.
	/// </summary>
	/// <param name="cause">The exception cause</param>
	public FormatException(Throwable cause)
	{
		// With only a cause, Throwable takes the message from the cause's toString when the cause
		// is not null.
		super(cause);
	}

	/// <summary>
   /// Initializes a new instance of the <see cref="FormatException"/> class.
   /// </summary>
   /// <param name="message">The message.</param>
   /// <param name="cause">The exception cause</param>
   public FormatException(String message, Throwable cause)
	{
	   super(message, cause);
   }
}
