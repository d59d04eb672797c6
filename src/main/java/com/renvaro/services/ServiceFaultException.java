package com.renvaro.services;

/**
 * An exception describing a WCF service fault that occurred when attempting to
 * call the web service.
 * 
 */
public class ServiceFaultException extends Exception
{

	/**
	 * A serialization hint used by the Java framework to determine the
	 * exception class serialization version compatibility.
	 */
	private static final long serialVersionUID = 6264790179930873440L;

	private ServiceFault _fault;
	private String _request;
	private String _response;

	/**
	 * Public constructor creating a new exception instance from a
	 * fault description received from the web service.
	 * 
	 * @param fault The details of the fault that occurred.
	 */
	public ServiceFaultException(ServiceFault fault) 
	{
		// The fault must be non-null. The exception message is the fault's message, which can be
		// null or empty when parsing failed.
		super(fault.getMessage());
		_fault = fault;
	}

	/**
	 * Public constructor creating a new exception instance from a service fault
	 * received from the web service, with the request and response data.
	 * 
	 * @param fault The service fault details.
	 * @param request The XML request string
	 * @param response The XML response string
	 */
	public ServiceFaultException(ServiceFault fault, String request, String response)
	{
		// With the single-argument constructor, the request and response stay null and their
		// getters return null.
		this(fault);
		_request = request;
		_response = response;
	}

	/**
	 * Gets the details of the fault that occurred.
	 */
	public ServiceFault getFault()
	{
		return _fault;
	}

	/**
	 * Gets the XML request that caused the error (if known).
	 */
	public String getRequest()
	{
		return _request;
	}

	/**
	 * Gets the XML response that occurred (if known).
	 */
	public String getResponse()
	{
		return _response;
	}
}
