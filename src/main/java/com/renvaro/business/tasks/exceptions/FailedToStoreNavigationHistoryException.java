/*
 * A checked exception for navigation history storage failures; constructors forward an optional
 * message and cause directly to Exception.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToStoreNavigationHistoryException extends Exception {

	public FailedToStoreNavigationHistoryException() {
		super();
	}

	public FailedToStoreNavigationHistoryException(String detailMessage) {
		super(detailMessage);
	}

	public FailedToStoreNavigationHistoryException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
