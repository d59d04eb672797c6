/*
 * Thrown when an instruction fails in a way the update processor records as a NonCriticalFailure,
 * which is softer than a full Failure.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

public class NonCriticalInstructionFailureException extends
		InstructionException {
	private static final long serialVersionUID = 6637384129590709722L;

	public NonCriticalInstructionFailureException() {
	}

	public NonCriticalInstructionFailureException(String message) {
		super(message);
	}

	public NonCriticalInstructionFailureException(String message,
			Throwable innerException) {
		super(message, innerException);
	}
}
