/*
 * An unchecked exception, because it extends IllegalStateException, so methods may throw it
 * undeclared; constructors forward message and cause unchanged.
 */
package com.renvaro.business.tasks.exceptions;

public class TaskDeletedException extends IllegalStateException {

	private static final long serialVersionUID = -7245797629542156885L;

	public TaskDeletedException() {
		super();
	}
	
	public TaskDeletedException(String detailMessage) {
		super(detailMessage);
	}

	public TaskDeletedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
