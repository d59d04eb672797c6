package com.renvaro.services;

/**
 * An exception indicating the SSL trust resources could not be set up.
 * 
 */
public class SslTrustInitialisationException extends Exception
{

	/**
	 * A serialization hint used by the Java framework to determine the
	 * exception class serialization version compatibility.
	 */
	private static final long serialVersionUID = -1887901301144691469L;

	/**
	 * Creates a new <c>SslTrustInitialisationException</c> with the
	 * specified message and inner exception.
	 * 
	 * @param msg The message to add to the exception.
	 * @param innerException The inner exception.
	 */
	public SslTrustInitialisationException(String msg, Throwable innerException) 
	{
		// Keeps the cause, so getCause() reports why the SSL trust setup failed.
		super(msg, innerException);
	}

	/**
	 * Creates a new <c>SslTrustInitialisationException</c> with the
	 * specified message.
	 * 
	 * @param msg The message to add to the exception.
	 */
	public SslTrustInitialisationException(String msg) 
	{
		// No cause is recorded, so getCause() returns null.
		super(msg);
	}
}
