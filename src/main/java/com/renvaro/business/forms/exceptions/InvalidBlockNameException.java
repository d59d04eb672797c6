/*
 * Unchecked exception for an invalid block name, with empty, message and message-plus-cause
 * constructors.
 */
package com.renvaro.business.forms.exceptions;

public class InvalidBlockNameException extends RuntimeException {
	private static final long serialVersionUID = 1457449811645795807L;

	public InvalidBlockNameException() {
		super();
	}

	public InvalidBlockNameException(String message) {
		super(message);
	}

	public InvalidBlockNameException(String message, Exception inner) {
		super(message, inner);
	}
}
