package com.renvaro.services;

/**
 * A descriptor object for details about a call to the web service.
 *
 */
public class WcfServiceCallInfo<TResponse extends WcfResponseBase> 
{
	/**
	 * -1 means no timeout was given, and invoke then builds the transport without one. Any other
	 * value, including 0, is passed to the transport.
	 */
	static final int DefaultTimeout = -1;
	
	/**
	 * Starts null and is read only by the asynchronous path. It must be set before invokeAsync,
	 * because the caller thread uses it unchecked.
	 */
	private WcfServiceCallResponseProcessor<TResponse> _processor;
	private int _timeout = DefaultTimeout;
	/**
	 * Shared with invoke, which overwrites its bodyIn on every call.
	 */
	private WcfSoapEnvelope _envelope;
	private String _action;
	/**
	 * Only stored here. Processors read it back through getState on the same info object.
	 */
	private Object _state;

	/**
	 * Creates a new instance of the service call info from the given envelope
	 * and action, with the default timeout.
	 * 
	 * @param envelope The SOAP Envelope instance used to deliver the request to
	 * the server.
	 * @param action The string representing the virtual action requested from
	 * the server.
	 */
	public WcfServiceCallInfo(WcfSoapEnvelope envelope, String action)
	{
		_envelope = envelope;
		_action = action;
	}

	/**
	 * Creates a new instance of the service call info from the given envelope,
	 * action, and timeout.
	 * 
	 * @param envelope The SOAP Envelope instance used to deliver the request to
	 * the server.
	 * @param action The string representing the virtual action requested from
	 * the server.
	 * @param timeout The timeout in milliseconds to use for the call.
	 */
	public WcfServiceCallInfo(WcfSoapEnvelope envelope, String action, int timeout)
	{
		_envelope = envelope;
		_action = action;
		
		// In milliseconds. It replaces DefaultTimeout, so passing -1 behaves like the constructors
		// without a timeout.
		_timeout = timeout;
	}
	
	/**
	 * Creates a new instance of the service call info from the given envelope,
	 * action, user state, and default timeout.
	 * 
	 * @param envelope The SOAP Envelope instance used to deliver the request to
	 * the server.
	 * @param action The string representing the virtual action requested from
	 * the server.
	 * @param userState A user-defined object containing data that should be
	 * supplied to the call response processor.
	 */
	public WcfServiceCallInfo(WcfSoapEnvelope envelope, String action, Object userState)
	{
		_envelope = envelope;
		_action = action;
		_state = userState;
	}

	/**
	 * Creates a new instance of the service call info from the given envelope,
	 * action, user state, and timeout.
	 * 
	 * @param envelope The SOAP Envelope instance used to deliver the request to
	 * the server.
	 * @param action The string representing the virtual action requested from
	 * the server.
	 * @param userState A user-defined object containing data that should be
	 * supplied to the call response processor.
	 * @param timeout The timeout in milliseconds to use for the call.
	 */
	public WcfServiceCallInfo(WcfSoapEnvelope envelope, String action, Object userState,
			int timeout)
	{
		_envelope = envelope;
		_action = action;
		_state = userState;
		
		_timeout = timeout;
	}

	/**
	 * Gets the SOAP Envelope instance used to deliver the request to the
	 * server.
	 */
	public WcfSoapEnvelope getEnvelope()
	{
		return _envelope;
	}

	/**
	 * Gets the string representing the virtual action requested from the
	 * server.
	 */
	public String getAction()
	{
		return _action;
	}

	/**
	 * Gets the call response processor to invoke when the result of the call
	 * becomes known.
	 */
	public WcfServiceCallResponseProcessor<TResponse> getProcessor()
	{
		return _processor;
	}

	/**
	 * Sets the call response processor to invoke when the result of the call
	 * becomes known.
	 */
	public void setProcessor(WcfServiceCallResponseProcessor<TResponse> processor)
	{
		_processor = processor;
	}

	/**
	 * Gets a user-defined object containing data that should be supplied to the
	 * call response processor.
	 */
	public Object getState()
	{
		return _state;
	}
	
	/**
	 * Gets the timeout in milliseconds of the call.
	 */
	public int getTimeout()
	{
		return _timeout;
	}

}
