/*
 * Wraps a SOAP fault as a checked exception whose message is the fault string, and can also carry
 * the raw request and response text of the failed call so they can be examined after the failure.
 */
package com.renvaro.services;

import org.ksoap2.repackage.SoapFault;

public class FaultException extends Exception {
	private static final long serialVersionUID = -830215513203389951L;
	private SoapFault _soapFault;
	private String _request;
	private String _response;

	public FaultException(SoapFault soapFault) {
		super(soapFault.faultstring);
		_soapFault = soapFault;
	}

	public FaultException(SoapFault soapFault, String request, String response) {
		this(soapFault);
		_request = request;
		_response = response;
	}

	public SoapFault getFault() {
		return _soapFault;
	}

	public String getRequest() {
		return _request;
	}

	public String getResponse() {
		return _response;
	}
}
