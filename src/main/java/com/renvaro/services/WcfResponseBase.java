package com.renvaro.services;

/**
 * A base type for a class used as the top-level response from a web service.
 *
 */
public abstract class WcfResponseBase extends WcfSoapObject
{

	/**
	 * Creates an instance of the WCF response object using the default
	 * namespace.
	 * 
	 * @param mappingName The name used to map the response instance to and from
	 * XML data.
	 */
	public WcfResponseBase(String mappingName)
	{
		// Uses WcfSoapObject's default namespace. The mapping name is what addMapping registers,
		// so it must match the response element name.
		super(mappingName);
	}

	/**
	 * Creates an instance of the WCF response object using the specified
	 * namespace.
	 * 
	 * @param namespace The namespace of the response instance.
	 * @param mappingName The name used to map the response instance to and from
	 * XML data.
	 */
	public WcfResponseBase(String namespace, String mappingName)
	{
		super(namespace, mappingName);
	}
}
