/*
 * Wraps the failure of a service call together with the raw request and response text, and reports
 * the cause's message as its own.
 */
package com.renvaro.services;

import com.renvaro.common.StringUtility;

public class ServiceCallFailedException extends Exception {
	private static final long serialVersionUID = 2225768738326089249L;
	private String _request;
	private String _response;

	public ServiceCallFailedException(Throwable throwable) {
		super(throwable);
	}

	public ServiceCallFailedException(Throwable throwable, String request, String response) {
		super(throwable);
		_request = request;
		_response = response;
	}

	public String getRequest() {
		return _request;
	}

	public String getResponse() {
		return _response;
	}

	/**
	 * Falls back to the cause's toString, which gives its class name, when the cause has no
	 * message text.
	 */
	@Override
	public String getMessage() {
		Throwable cause = getCause();

		return (StringUtility.isNullOrEmpty(cause.getMessage()))
				? cause.toString()
				: cause.getMessage();
	}
}
