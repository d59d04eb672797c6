package com.renvaro.services;

import org.ksoap2.repackage.serialization.SoapObject;

/**
 * A base type for a class used as the top-level request to a web service.
 *
 */
public abstract class WcfRequestBase extends SoapObject
{
	/**
	 * Used when only a name is given. It is the namespace of the outgoing body element.
	 */
	protected static final String DefaultNamespace = "http://tempuri.org/";

	/**
	 * Creates an instance of the request using the default namespace and the
	 * specified name.
	 * 
	 * @param name The name of the request instance.
	 */
	protected WcfRequestBase(String name)
	{
		// Namespace and name form the body element and the key used by addMapping.
		super(DefaultNamespace, name);
	}

	/**
	 * Creates an instance of the request with the specified namespace and name.
	 * 
	 * @param namespace The namespace of the request instance.
	 * @param name The name of the request instance.
	 */
	protected WcfRequestBase(String namespace, String name)
	{
		super(namespace, name);
	}

	/**
	 * Gets the SOAP operation associated with this request.
	 */
	public abstract String getSoapAction();
}
