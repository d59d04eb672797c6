package com.renvaro.services;

import org.ksoap2.repackage.SoapFault;
import org.kxml2.repackage.kdom.Element;

/**
 * Defines the elements of a fault returned by the public web service when the
 * service reports an error.
 */
public class ServiceFault
{

	/**
	 * Every lookup in this file uses this namespace, so the fault, error code and message elements
	 * are found only when they are in it.
	 */
	public static final String Namespace = "http://schemas.1sttouch.com/2009/01/Mobile";
	public static final String ElementName = "ServiceFault";
	public static final String ErrorCodeElementName = "ErrorCode";
	public static final String MessageElementName = "Message";

	/**
	 * Compared verbatim with the SOAP faultcode, prefix included, so the same code under another
	 * prefix does not match.
	 */
	private static final String ERROR_ACTION_NOT_SUPPORTED = "a:ActionNotSupported";

	private int _errorCode;
	private String _message;

	/**
	 * Public constructor making a new instance given an error code and
	 * message.
	 * 
	 * @param errorCode The error code of the fault.
	 * @param message The message text of the fault.
	 */
	public ServiceFault(int errorCode, String message)
	{
		_errorCode = errorCode;
		_message = message;
	}

	/**
	 * Package-private constructor enabling a new instance to be made by parsing
	 * the fault from the specified element.
	 * 
	 * @param element The element containing the fault details.
	 */
	ServiceFault(Element element)
	{
		buildFromXml(element);
	}

	/**
	 * Build the content of the service fault from the specified XML.
	 * 
	 * @param element The <i>ServiceFault</i> element to parse.
	 */
	private void buildFromXml(Element element)
	{
		// Look for the error code and message elements.

		Element errorCodeElement = element.getElement(Namespace, ErrorCodeElementName);
		Element messageElement = element.getElement(Namespace, MessageElementName);

		// Confirm that we have got an element, and the details

		if (errorCodeElement != null && messageElement != null)
		{
			// When either element is missing, the fields keep their defaults of 0 and null. When
			// the code is not numeric, both are reset to 0 and an empty string rather than left
			// partly set.
			try
			{

				// Set the error code and message to the fault instance.

				_errorCode = Integer.parseInt(errorCodeElement.getText(0));
				_message = messageElement.getText(0);
			}
			catch (NumberFormatException e)
			{
				_errorCode = 0;
				_message = "";
			}
		}
	}

	/**
	 * Gets the error code returned in the fault.
	 */
	public int getErrorCode()
	{
		return _errorCode;
	}

	/**
	 * Gets the error message returned in the fault.
	 */
	public String getMessage()
	{
		return _message;
	}

	/**
	 * Create a new <c>Fault</c> instance containing details parsed from the
	 * part of a SOAP fault describing the error.
	 * 
	 * @param fault The SOAP fault received from the service.
	 * @return A <c>Fault</c> instance describing the error (or
	 *         <c>null</c> if details could not be parsed).
	 */
	public static ServiceFault parseSoapFault(SoapFault fault)
	{
		// A non-empty detail takes priority. Only its first child is examined, and the faultcode
		// is not checked even when that child yields null.
		if (fault.detail != null && fault.detail.getChildCount() > 0)
		{
			return parseDetailsElement(fault.detail.getElement(0));
		}

		// Reached only when there is no detail. The faultcode must then be non-null.
		if (fault.faultcode.equals(ERROR_ACTION_NOT_SUPPORTED))
		{
			// The service's faultstring is kept as the message under this fixed error code.
			return new ServiceFault(50012, fault.faultstring);
		}

		return null;
	}

	private static ServiceFault parseDetailsElement(Element element)
	{
		// A detail element with no children gives no fault.
		if (element.getChildCount() < 1)
		{
			return null;
		}

		// Checked first so that a detail without a ServiceFault child returns null without
		// reaching getElement.
		if (element.indexOf(ServiceFault.Namespace, ServiceFault.ElementName, 0) == -1)
		{
			return null;
		}

		Element serviceFaultElement = element.getElement(ServiceFault.Namespace, ServiceFault.ElementName);
		return parseServiceFaultElement(serviceFaultElement);
	}

	private static ServiceFault parseServiceFaultElement(Element serviceFaultElement)
	{
		try
		{
			Element errorElement = serviceFaultElement.getElement(	ServiceFault.Namespace,
																	ServiceFault.ErrorCodeElementName);
			Element messageElement = serviceFaultElement.getElement(ServiceFault.Namespace,
																	ServiceFault.MessageElementName);

			if (errorElement != null && messageElement != null)
			{
				// A fault is built only when both children exist and the code parses as an int.
				// Otherwise the result is null.
				return new ServiceFault(Integer.parseInt(errorElement.getText(0)), messageElement.getText(0));
			}
		}
		catch (RuntimeException e)
		{
			// Ignore any missing elements or number format exceptions indicating the fault could not be parsed.
		}

		return null;
	}

}
