/*
 * Unchecked exception that carries only a message, for a failed form item validation.
 */
package com.renvaro.business.forms.exceptions;

public class FormItemValidationException extends RuntimeException {
	private static final long serialVersionUID = -961243916295964212L;

	public FormItemValidationException(String message) {
		super(message);
	}
}
