/*
 * A checked exception for event saving failures; each constructor forwards an optional detail
 * message and wrapped cause to Exception.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToSaveEventException extends Exception {
	private static final long serialVersionUID = -6928737027802015201L;

	public FailedToSaveEventException() {
		super();
	}

	public FailedToSaveEventException(String detailMessage) {
		super(detailMessage);
	}

	public FailedToSaveEventException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
