// Stand-in for the app's back-end services (no registry serves them): a SOAP 1.1 fault raised by an
// operation of the stand-in server.
package com.renvaro.server;

/**
 * With an error code the fault carries the detail the app's ServiceFault.parseSoapFault reads
 * ({http://schemas.1sttouch.com/2009/01/Mobile}ServiceFault with ErrorCode and Message); without
 * one it is a bare fault, which the app turns into a FaultException (or into error 50012 when the
 * faultcode is a:ActionNotSupported).
 */
final class SoapFaultException extends Exception
{
	private static final long serialVersionUID = 1L;

	// Error codes the app tests for (see the app's service and business code).
	static final int InvalidCredentials = 54004;
	static final int SecurityTokenExpired = 54011;
	static final int PasswordRejected = 54021;
	static final int AccountLockedOut = 54024;
	static final int ReferenceItemUnknown = 56000;
	static final int ArchiveItemUnknown = 56004;
	static final int TaskUnknown = 58000;
	static final int EventAlreadyReceived = 58003;
	static final int EventBlockOutOfSequence = 58011;

	// Error codes of the stand-in's own (the app only reports them).
	static final int ServiceTypeUnknown = 51001;
	static final int UserNameTaken = 57001;
	static final int RequestNotSupported = 57002;
	static final int ResourceUnknown = 58004;
	static final int MessageUnknown = 59001;
	static final int NotificationUnknown = 59002;
	static final int LogUploadRefused = 52001;

	private final String _faultCode;
	private final Integer _errorCode;

	private SoapFaultException(String faultCode, Integer errorCode, String message)
	{
		super(message);
		_faultCode = faultCode;
		_errorCode = errorCode;
	}

	/**
	 * A fault with a ServiceFault detail.
	 */
	static SoapFaultException service(int errorCode, String message)
	{
		return new SoapFaultException("s:Client", Integer.valueOf(errorCode), message);
	}

	/**
	 * A fault without detail, as WCF sends for an action the endpoint does not have.
	 */
	static SoapFaultException actionNotSupported(String action)
	{
		return new SoapFaultException("a:ActionNotSupported", null, "The message with Action '" + action
				+ "' cannot be processed at the receiver.");
	}

	/**
	 * A fault without detail for a message whose security header is missing or unreadable.
	 */
	static SoapFaultException invalidSecurity()
	{
		return new SoapFaultException("a:InvalidSecurity", null,
				"An error occurred when verifying security for the message.");
	}

	/**
	 * A fault without detail for a request the server cannot read.
	 */
	static SoapFaultException badRequest(String message)
	{
		return new SoapFaultException("s:Client", null, message);
	}

	String getFaultCode()
	{
		return _faultCode;
	}

	Integer getErrorCode()
	{
		return _errorCode;
	}
}
