package com.renvaro.services;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.ksoap2.repackage.SoapFault;
import org.ksoap2.repackage.transport.HttpsTransportSE;
import org.ksoap2.repackage.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The base implementation of a client used to access the web service.
 * 
 */
public abstract class WcfClientBase
{

	private URL _url;
	private String _userName;
	private String _passToken;
	private boolean _keepAliveHttps;

	/**
	 * Holds every transport with a call in flight, so that forceAbort can disconnect it. All
	 * access is synchronized on the set itself because invokeAsync runs calls on other threads.
	 */
	private final Set<HttpsTransportSE> transports = new HashSet<HttpsTransportSE>();

	/**
	 * Create a new instance of the service client communicating with the
	 * specified base address using the provided identity credentials.
	 * 
	 * @param url The base URL of the service to communicate with.
	 * @param keepAliveHttps A value indicating whether an HTTPS connection
	 * should be kept alive on the server.
	 * @param userName The user name to use when communicating with the
	 * service.
	 * @param passToken The password to use when communicating with the
	 * service.
	 */
	public WcfClientBase(URL url, boolean keepAliveHttps, String userName, String passToken)
	{
		_url = url;
		_userName = userName;
		_passToken = passToken;
		_keepAliveHttps = keepAliveHttps;
	}

	/**
	 * Create a new instance of the service client communicating with the
	 * specified base address using default credentials.
	 * 
	 * @param url The base URL of the service to communicate with.
	 * @param keepAliveHttps A value indicating whether an HTTPS connection
	 * should be kept alive on the server.
	 */
	public WcfClientBase(URL url, boolean keepAliveHttps)
	{
		// Empty credentials are still sent as a security header unless createEnvelope is told not
		// to add one.
		this(url, keepAliveHttps, "", "");
	}

	/**
	 * Gets the user name to be used when connecting to the service.
	 */
	protected String getUserName()
	{
		return _userName;
	}

	/**
	 * Gets the password to be used when connecting to the service.
	 */
	protected String getPassToken()
	{
		return _passToken;
	}

	/**
	 * Create a new instance of a SOAP envelope configured to contain the
	 * appropriate security headers, with the contents set to the given request
	 * instance.
	 * 
	 * @param request The request to set the envelope content to.
	 * @return The newly created envelope.
	 */
	protected WcfSoapEnvelope createEnvelope(WcfRequestBase request)
	{
		return createEnvelope(request, true);
	}

	/**
	 * Create a new instance of a SOAP envelope, optionally configured to
	 * contain the security headers, with the contents set to the given request
	 * instance.
	 * 
	 * @param request The request to set the envelope content to.
	 * @param addSecurityHeader A value indicating whether the security header
	 * should be added.
	 * @return The newly created envelope.
	 */
	protected WcfSoapEnvelope createEnvelope(WcfRequestBase request, boolean addSecurityHeader)
	{
		WcfSoapEnvelope envelope = new WcfSoapEnvelope(request);
		addMapping(envelope, request);

		// Add the user name and password to the message security if required.

		if (addSecurityHeader)
		{
			envelope.addSecurityHeader(_userName, _passToken);
		}

		return envelope;
	}

	/**
	 * Adds serialization information about the provided request to the envelope
	 * to disambiguate it from objects of the same query.
	 */
	protected void addMapping(WcfSoapEnvelope envelope, WcfRequestBase request)
	{
		envelope.addMapping(request.getNamespace(), request.getName(), request.getClass());
	}

	/**
	 * Adds serialization information about the provided response to the envelope
	 * to disambiguate it from objects of the same query.
	 */
	protected void addMapping(WcfSoapEnvelope envelope, WcfResponseBase response)
	{
		envelope.addMapping(response.getNamespace(), response.getMappingName(), response.getClass());
	}

	/**
	 * Starts calling the specified web service handler, but returns immediately
	 * without waiting for the call to complete.
	 * 
	 * @param callInfo The details of the call to perform.
	 */
	@SuppressWarnings("unchecked")
	protected <TResponse extends WcfResponseBase> void invokeAsync(WcfServiceCallInfo<TResponse> callInfo)
	{
		// Each call gets its own new thread, with no pool or limit. The processor must already be
		// set on callInfo, because run uses it without a null check.
		Thread callerThread = new Thread(new AsyncServiceCaller(callInfo));
		callerThread.start();
	}

	/**
	 * Calls the specified web service handler and returns the results.
	 * 
	 * @param callInfo The details of the call to perform.
	 * @return The results of the call.
	 * @throws InvalidResultException 
	 * @throws ServiceFaultException 
	 * @throws FaultException 
	 * @throws ServiceCallFailedException
	 * @throws SocketTimeoutException 
	 * @throws SecurityTokenExpiredException 
	 */
	@SuppressWarnings("unchecked")
	protected <TResponse extends WcfResponseBase> TResponse invoke(WcfServiceCallInfo<TResponse> callInfo)
		throws SocketTimeoutException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		 try 
		 {
			// Get the envelope (which is reused) and generate the information
			// required by the SoapObject to create the element wrapper.

			WcfSoapEnvelope envelope = callInfo.getEnvelope();
			// The envelope's bodyIn is overwritten by each call, so reusing callInfo replaces the
			// previous response.
			String action = callInfo.getAction();
			int timeout = callInfo.getTimeout();

			// Call the service synchronously, and parse the results.  If the
			// call succeeded then initialise the value to the inbound data,
			// otherwise handle any fault that might have been indicated.
	
			if (timeout == WcfServiceCallInfo.DefaultTimeout)
			{
				// DefaultTimeout (-1) selects the transport constructor without a timeout rather
				// than passing -1 on.
				invoke(envelope, action);
			}
			else
			{
				invoke(envelope, action, timeout);
			}
	
			// A null body returns null instead of throwing. Because of erasure, the cast checks
			// only against WcfResponseBase, so a different response subtype fails only at the
			// caller's assignment.
			return (envelope.bodyIn != null)
									? (TResponse)envelope.bodyIn
									: null;
		} 
		 catch (ClassCastException ex) 
		 {
			 // The result was not the same type as we expected, throw an exception indicating as much.
			 throw new InvalidResultException(ex);
		}
	}
	
	/**
	 * Invokes the service synchronously using a new <c>HttpsTransportSE</c>
	 * instance.
	 * 
	 * @param envelope The envelope to invoke.
	 * @param action The name of the action to invoke.
	 * @throws ServiceCallFailedException
	 * @throws FaultException 
	 * @throws ServiceFaultException 
	 * @throws SocketTimeoutException 
	 * @throws SecurityTokenExpiredException 
	 */
	protected void invoke(WcfSoapEnvelope envelope, String action) 
		throws SocketTimeoutException, ServiceCallFailedException, FaultException, ServiceFaultException, SecurityTokenExpiredException
	{
		// Create a new underlying SOAP transport object, and add it to the
		// collection of outstanding transports in case the consumer needs to
		// abort a pending call.

		HttpsTransportSE callTransport = (_keepAliveHttps)
									? new KeepAliveHttpsTransport(_url)
									: new HttpsTransport(_url);
		// Registered before the blocking call so that forceAbort can reach it while the call is
		// waiting.
		synchronized (transports)
		{
			transports.add(callTransport);
		}

		try
		{

			// Call the service, and if the call resulted in a fault
			// (indicated from the envelope contents) handle the fault.

			callTransport.call(action, envelope);
			// A fault arrives as the body content rather than as an exception. parseFaultAndThrow
			// always throws.
			if (envelope.bodyIn instanceof SoapFault)
			{
				parseFaultAndThrow(	(SoapFault)envelope.bodyIn,	callTransport);
			}
		}
		catch (SocketTimeoutException ex)
		{
			// Must stay before the IOException catch. SocketTimeoutException is an IOException and
			// would otherwise be wrapped.
			throw ex;
		}
		catch (IOException ex)
		{
			// The raw request and response text is kept so the failure can be examined.
			throw new ServiceCallFailedException(	ex,
													new String(callTransport.getRequestData()),
													new String(callTransport.getResponseData()));
		}
		catch (XmlPullParserException ex)
		{
			throw new ServiceCallFailedException(	ex,
													new String(callTransport.getRequestData()),
													new String(callTransport.getResponseData()));
		}

		finally
		{
			// done - remove the transport from the collection of pending
			// transports, and return to the caller.

			synchronized (transports)
			{
				transports.remove(callTransport);
			}
		}
	}

	/**
	 * Invokes the service synchronously using a new <c>HttpsTransportSE</c>
	 * instance with the specified timeout.
	 * 
	 * @param envelope The envelope to invoke.
	 * @param action The name of the action to invoke.
	 * @param timeout The timeout to use for the call.
	 * @throws ServiceCallFailedException
	 * @throws FaultException 
	 * @throws ServiceFaultException 
	 * @throws SocketTimeoutException 
	 * @throws SecurityTokenExpiredException 
	 */
	protected void invoke(WcfSoapEnvelope envelope, String action, int timeout) 
		throws SocketTimeoutException, ServiceCallFailedException, FaultException, ServiceFaultException, SecurityTokenExpiredException
	{
		// Create a new underlying SOAP transport object, and add it to the
		// collection of outstanding transports in case the consumer needs to
		// abort a pending call.

		HttpsTransportSE callTransport = (_keepAliveHttps)
			? new KeepAliveHttpsTransport(_url, timeout)
			: new HttpsTransport(_url, timeout);
		// Registered the same way as the untimed overload. The timeout only changes how the
		// transport is built.
		synchronized (transports)
		{
			transports.add(callTransport);
		}

		try
		{
			// Call the service, and if the call resulted in a fault
			// (indicated from the envelope contents) handle the fault.

			callTransport.call(action, envelope);
			if (envelope.bodyIn instanceof SoapFault)
			{
				parseFaultAndThrow((SoapFault)envelope.bodyIn, callTransport);
			}
		}
		catch (SocketTimeoutException ex)
		{
			throw ex;
		}
		catch (IOException ex)
		{
			throw new ServiceCallFailedException(	ex,
													new String(callTransport.getRequestData()),
													new String(callTransport.getResponseData()));
		}
		catch (XmlPullParserException ex)
		{
			throw new ServiceCallFailedException(	ex,
													new String(callTransport.getRequestData()),
													new String(callTransport.getResponseData()));
		}

		finally
		{
			// done - remove the transport from the collection of pending
			// transports, and return to the caller.

			synchronized (transports)
			{
				transports.remove(callTransport);
			}
		}
	}

	/**
	 * Checks the SOAP fault to see if it is a WCF service fault, and if so,
	 * throws a corresponding error. If not throws a more generic SOAP fault.
	 * 
	 * @param fault The fault to parse.
	 * @param request Request transport on which the request was made.
	 * @throws FaultException
	 * @throws SecurityTokenExpiredException 
	 * @throws ServiceFaultException 
	 */
	private void parseFaultAndThrow(SoapFault fault, HttpsTransportSE request) 
		throws FaultException, ServiceFaultException, SecurityTokenExpiredException
	{
		// Parse the service fault from the fault description received from the server.

		ServiceFault serviceFault = ServiceFault.parseSoapFault(fault);

		// If serviceFault is null then we were unable to parse a response from the server, meaning this is an unexpected SOAP error
		// and we should throw a general <c>FaultException</c>.

		if (serviceFault == null)
		{
			// Null means neither a ServiceFault detail nor a recognised faultcode was found.
			throw new FaultException(fault, new String(request.getRequestData()), new String(request.getResponseData()));
		}

		// Throw an exception describing the generic class of fault that occurred.

		if (serviceFault.getErrorCode() == 54011)
		{
			// This error code is never wrapped in ServiceFaultException. It carries only the
			// message, without the request and response text.
			throw new SecurityTokenExpiredException(serviceFault.getMessage());
		}

		throw new ServiceFaultException(serviceFault, new String(request.getRequestData()), new String(request.getResponseData()));
	}

	/**
	 * Cancels any pending service call on the service.
	 */
	public void forceAbort()
	{
		// The lock is held across every disconnect, so calls starting or finishing wait until the
		// abort completes.
		synchronized (transports)
		{
			// Ask each transport to disconnect.

			for (HttpsTransportSE transport : transports)
			{
				try
				{
					// A transport that has not yet connected has no connection and is skipped.
					ServiceConnection callServiceConnection = transport.getServiceConnection();
					if (callServiceConnection != null)
					{
						callServiceConnection.disconnect();
					}
				}
				catch (IOException e)
				{
					// A failed disconnect is only printed. The remaining transports are still
					// disconnected.
					e.printStackTrace();
				}
			}

			// All the transports have been killed, discard the list.

			transports.clear();
		}
	}

	/**
	 * A helper class used to invoke the web service asynchronously.
	 * 
	 */
	private class AsyncServiceCaller<TResponse extends WcfResponseBase> implements Runnable
	{
		WcfServiceCallInfo<TResponse> _info;

		public AsyncServiceCaller(WcfServiceCallInfo<TResponse> info)
		{
			_info = info;
		}

		/**
		 * Invokes the service and hands the response, or the failure, off to
		 * the processor.
		 */
		public void run()
		{
			// Call the method implemented by the derived class, and pass the results back to the processor now the call is complete.

			try
			{
				// Every failure of invoke, including its InvalidResultException, reaches the
				// processor wrapped in InvocationTargetException. If the success callback itself
				// throws, the processor is called a second time with that error.
				Object result = WcfClientBase.this.invoke(_info);
				_info.getProcessor().processResponse(_info, (TResponse)result);
			}
			catch (ClassCastException ex)
			{
				// The server returned an unexpected response
				InvalidResultException irEx = new InvalidResultException(ex);
				_info.getProcessor().processResponse(_info, irEx);
			}
			catch (Throwable t)
			{
				// Any other failure is wrapped in an invocation target exception for the processor.
				InvocationTargetException serviceEx = new InvocationTargetException(t);
				_info.getProcessor().processResponse(_info, serviceEx);
			}
		}
	}
}
