/*
 * A checked exception for event loading failures; its constructors forward an optional detail
 * message and cause straight to Exception.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToLoadEventException extends Exception {

	private static final long serialVersionUID = -6928737027802015201L;

	public FailedToLoadEventException() {
		super();
	}

	public FailedToLoadEventException(String detailMessage) {
		super(detailMessage);
	}

	public FailedToLoadEventException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
