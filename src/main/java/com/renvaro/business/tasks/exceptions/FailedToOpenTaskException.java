/*
 * A checked exception for task opening failures; its constructors pass an optional detail message
 * and cause unchanged to Exception.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToOpenTaskException extends Exception {

	private static final long serialVersionUID = 4269557562387646395L;

	public FailedToOpenTaskException() {
		super();
	}

	public FailedToOpenTaskException(String detailMessage) {
		super(detailMessage);
	}

	public FailedToOpenTaskException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
