/*
 * Unchecked exception with the usual empty, message and message-plus-cause constructors, raised
 * for a form item of an unexpected type.
 */
package com.renvaro.business.forms.exceptions;

public class FormItemTypeMismatchException extends RuntimeException {
	private static final long serialVersionUID = 972671761457001935L;

	public FormItemTypeMismatchException() {
		super();
	}
	
	public FormItemTypeMismatchException(String message) {
		super(message);
	}
	
	public FormItemTypeMismatchException(String message, Exception innerException) {
		super(message, innerException);
	}
}
