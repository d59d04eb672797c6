/*
 * A checked exception for task creation failures; each constructor passes an optional detail
 * message and cause unchanged to Exception.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToCreateTaskException extends Exception {

	private static final long serialVersionUID = -2877828082053108620L;

	public FailedToCreateTaskException() {
		super();
	}

	public FailedToCreateTaskException(String detailMessage) {
		super(detailMessage);
	}

	public FailedToCreateTaskException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
