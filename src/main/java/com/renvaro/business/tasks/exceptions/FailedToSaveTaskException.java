/*
 * A checked exception for task saving failures; constructors pass an optional detail message and
 * underlying cause straight to Exception.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToSaveTaskException extends Exception {

	private static final long serialVersionUID = -6928737027802015201L;

	public FailedToSaveTaskException() {
		super();
	}

	public FailedToSaveTaskException(String detailMessage) {
		super(detailMessage);
	}

	public FailedToSaveTaskException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
