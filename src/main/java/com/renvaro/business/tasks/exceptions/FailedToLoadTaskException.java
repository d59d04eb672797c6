/*
 * A checked exception for task loading failures; each constructor forwards an optional detail
 * message and wrapped cause to Exception.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToLoadTaskException extends Exception {

	private static final long serialVersionUID = -6928737027802015201L;

	public FailedToLoadTaskException() {
		super();
	}

	public FailedToLoadTaskException(String detailMessage) {
		super(detailMessage);
	}

	public FailedToLoadTaskException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
