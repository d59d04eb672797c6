package com.renvaro.services.identity;

/**
 * Checked exception for credentials the identity service rejected (fault 54004): signing in
 * again with the same user name and password will not succeed. The cause is the
 * ServiceFaultException that carried the fault.
 */
public class NonRetryableAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public NonRetryableAuthException(Throwable cause) {
		super(cause);
	}
}
