/*
 * Calls the client-validation service. checkClientDetails wraps the given details in a
 * CheckClientDetailsRequest, builds an envelope through the base class, registers the response
 * mappings, and sends it with the request's SOAP action. The two-argument overload does the send
 * and casts the reply to CheckClientDetailsResponse before returning its result.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.io.IOException;
import java.net.URL;

public class ClientManagementServiceClient extends WcfClientBase implements IClientValidation
{	
	/**
	 * Shared by this package's request and response classes for element namespaces and for
	 * building the SOAP action.
	 */
	static String ClientManagementNamespace = "http://schemas.vendor.example/2009/01/Mobile";
	
	public ClientManagementServiceClient(final URL url, boolean keepAliveHttps, final String userName, final String passToken)
	{
		super(url, keepAliveHttps, userName, passToken);
	}
	
	@Override
	public ClientValidationResult checkClientDetails(ClientDetails clientDetails) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException 
	{	
		final CheckClientDetailsRequest request = new CheckClientDetailsRequest();
		request.setClientDetails(clientDetails);
		
		final WcfSoapEnvelope requestEnvelope = createEnvelope(request);
				
		// The mappings go on the same envelope that is sent, so the reply can be read back as
		// CheckClientDetailsResponse.
		CheckClientDetailsResponse.addMapping(requestEnvelope);
		
		return this.checkClientDetails(requestEnvelope, request.getSoapAction());
	}
	
	public ClientValidationResult checkClientDetails(final WcfSoapEnvelope requestEnvelope, final String soapAction) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{		
		final CheckClientDetailsResponse response = (CheckClientDetailsResponse)this.invoke(new WcfServiceCallInfo(requestEnvelope, soapAction));		
		
		return response.getResult(); 
	}
}
