package com.renvaro.services;

import com.renvaro.common.ArrayUtility;

import org.ksoap2.repackage.serialization.SoapSerializationEnvelope;
import org.kxml2.repackage.kdom.Element;

/**
 * Custom implementation of SOAP envelope used to configure the security
 * headers required to communicate with the public web service.
 *
 */
public class WcfSoapEnvelope extends SoapSerializationEnvelope
{
	/**
	 * Create a new instance of the custom envelope with the outbound body
	 * parameter set to the specified request instance.
	 * 
	 * @param request The request body object.
	 */
	public WcfSoapEnvelope(WcfRequestBase request)
	{
		// Builds a SOAP 1.1 envelope.
		super(VER11);
		initialise(request);
	}

	/**
	 * Initialises a SOAP envelope with the specified request as the body of
	 * the outbound message, and setting appropriate serialization information
	 * to ensure the correct element information is used for serialization and
	 * deserialization.
	 * 
	 * @param request The request body object.
	 */
	private void initialise(WcfRequestBase request)
	{
		// Set before the output object is assigned, so both flags apply when the body is written.
		// dotNet selects .NET-style body encoding, and implicitTypes leaves out type attributes.
		dotNet = true;
		implicitTypes = true;

		setOutputSoapObject(request);
		addDefaultMappings(request);
	}
		
	/**
	 * Adds default serialization information for the supplied request to
	 * disambiguate it between objects with otherwise identical names.
	 */
	private void addDefaultMappings(WcfRequestBase request)
	{
		// Lets an incoming element with the request's namespace and name be read back as the
		// request class.
		addMapping(request.getNamespace(), request.getName(), request.getClass());
	}

	/**
	 * Adds a header element containing the security information required to
	 * communicate with the web service to the outgoing message headers to
	 * append to the SOAP envelope.
	 * 
	 * @param userName The user name to use to access the web service.
	 * @param passToken The password to use to access the web service.
	 */
	public void addSecurityHeader(String userName, String passToken)
	{
		addSecurityHeader(new MessageCredentials(userName, passToken));
	}
	
	/**
	 * Adds the security header built from the supplied credentials.
	 */
	public void addSecurityHeader(MessageCredentials credentials)
	{
		addHeader(credentials.getElement());
	}

	/**
	 * Adds a header to the SOAP message envelope.
	 *  
	 * @param headerElements The elements to be appended to the envelope headers.
	 */
	public void addHeader(Element... headerElements)
	{
		// headerOut is null until the first header. Later calls combine with it rather than
		// replace it, so adding the security header twice sends it twice.
		if (headerOut == null)
		{
			headerOut = headerElements;
		}
		else
		{
			headerOut = ArrayUtility.concat(headerOut, headerElements);
		}
	}
}
