/*
 * Plain checked exception that adds no state to Exception and carries only an optional message and
 * cause.
 */
package com.renvaro.services;

public class SecurityTokenExpiredException extends Exception {
	private static final long serialVersionUID = 3102083030876812929L;

	public SecurityTokenExpiredException() {
		super();
	}

	public SecurityTokenExpiredException(String message) {
		super(message);
	}

	public SecurityTokenExpiredException(String message, Throwable cause) {
		super(message, cause);
	}
}
