/*
 * Signals that a service call returned a result of an unexpected type. It always uses the same
 * fixed message and can also carry a cause and the raw request and response text.
 */
package com.renvaro.services;

public class InvalidResultException extends Exception {
	private static final String _errorMessage = "The result of the service call was not of the expected type. Did you forget to add a mapping to the WcfSoapEnvelope?";
	private static final long serialVersionUID = -2573319680536989452L;
	private String _request;
	private String _response;

	public InvalidResultException() {
		super(_errorMessage);
	}

	public InvalidResultException(Throwable t) {
		super(_errorMessage, t);
	}

	/**
	 * Request and response stay null when a constructor without them is used.
	 */
	public InvalidResultException(String request, String response) {
		this();
		_request = request;
		_response = response;
	}

	public InvalidResultException(Throwable t, String request, String response) {
		this(t);
		_request = request;
		_response = response;
	}

	public String getRequest() {
		return _request;
	}

	public String getResponse() {
		return _response;
	}
}
