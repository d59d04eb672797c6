/*
 * Checked exception, unlike the unchecked ones beside it, so callers must catch or declare it when
 * a form is unknown.
 */
package com.renvaro.business.forms.exceptions;

public class UnknownFormException extends Exception  {
	private static final long serialVersionUID = 34654221181390867L;

	public UnknownFormException() {
	}

	public UnknownFormException(String message) {
		super(message);
	}

	public UnknownFormException(String message, Throwable cause) {
		super(message, cause);
	}
}
