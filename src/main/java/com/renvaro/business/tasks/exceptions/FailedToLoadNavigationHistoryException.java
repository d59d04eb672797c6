/*
 * A checked exception for navigation history loading failures; constructors hand an optional
 * message and cause directly to Exception.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToLoadNavigationHistoryException extends Exception {

	public FailedToLoadNavigationHistoryException() {
		super();
	}

	public FailedToLoadNavigationHistoryException(String detailMessage) {
		super(detailMessage);
	}

	public FailedToLoadNavigationHistoryException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
