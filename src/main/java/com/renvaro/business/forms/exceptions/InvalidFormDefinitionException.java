/*
 * Unchecked exception for an invalid form definition; the no-argument constructor leaves the
 * message and cause null.
 */
package com.renvaro.business.forms.exceptions;

public class InvalidFormDefinitionException extends RuntimeException {
	private static final long serialVersionUID = -1678712589949315075L;

	public InvalidFormDefinitionException() {

	}

	public InvalidFormDefinitionException(String message) {
		super(message);
	}

	public InvalidFormDefinitionException(String message,
			Exception innerException) {
		super(message, innerException);
	}


}
