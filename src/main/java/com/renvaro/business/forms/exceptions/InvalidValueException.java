/*
 * Unchecked exception that carries only a message, for an invalid value.
 */
package com.renvaro.business.forms.exceptions;

public class InvalidValueException extends RuntimeException {
	private static final long serialVersionUID = 1878714921334445618L;

	public InvalidValueException(String message)
	{
		super(message);
	}
}
