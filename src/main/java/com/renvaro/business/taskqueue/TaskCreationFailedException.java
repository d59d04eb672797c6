/*
 * Checked exception the downloading state throws when creating a task from an update fails. Its
 * message carries the task id, form type and cause.
 */
package com.renvaro.business.taskqueue;

public class TaskCreationFailedException extends Exception {
	private static final long serialVersionUID = -4777851901614569102L;

	public TaskCreationFailedException() {
	}

	public TaskCreationFailedException(String message) {
		super(message);
	}

	public TaskCreationFailedException(String message, Exception innerException) {
		super(message, innerException);
	}
}
