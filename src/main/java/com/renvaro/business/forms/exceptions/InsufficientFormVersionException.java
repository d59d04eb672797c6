/*
 * Unchecked exception for a form version that is too low; the no-argument constructor leaves the
 * message and cause null.
 */
package com.renvaro.business.forms.exceptions;

public class InsufficientFormVersionException extends RuntimeException {
	private static final long serialVersionUID = 5637703410464719638L;

	public InsufficientFormVersionException() {

	}

	public InsufficientFormVersionException(String message) {
		super(message);
	}

	public InsufficientFormVersionException(String message,
			Exception innerException) {
		super(message, innerException);
	}


}
