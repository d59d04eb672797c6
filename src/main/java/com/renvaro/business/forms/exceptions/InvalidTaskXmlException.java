/*
 * Unchecked exception for invalid task XML, with empty, message and message-with-cause
 * constructors.
 */
package com.renvaro.business.forms.exceptions;

public class InvalidTaskXmlException extends RuntimeException {
	private static final long serialVersionUID = -6305802809507107400L;
	
	public InvalidTaskXmlException() {
		super();
	}

	public InvalidTaskXmlException(String message) {
		super(message);
	}
	
	public InvalidTaskXmlException(String message, Exception innerException) {
		super(message, innerException);
	}
}
