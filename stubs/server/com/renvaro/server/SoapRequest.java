// Stand-in for the app's back-end services (no registry serves them): one SOAP 1.1 request as the
// stand-in server reads it.
package com.renvaro.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The operation is the local name of the body's element; its parameters are read by local name,
 * so requests are understood whatever namespaces the client gives its elements. The security
 * header is the one MessageCredentials writes: a WS-Security UsernameToken (Username and Password
 * elements anywhere under Header, matched by local name). The pass token travels as the password.
 */
final class SoapRequest
{
	private final String _soapAction;
	private final Element _operation;
	private final boolean _hasCredentials;
	private final String _headerUserName;
	private final String _headerPassword;
	private String _userName;

	private SoapRequest(String soapAction, Element operation, Element header)
	{
		_soapAction = soapAction;
		_operation = operation;
		Element userName = first(header, "Username", "UserName");
		Element password = first(header, "Password");
		_hasCredentials = userName != null;
		_headerUserName = userName == null ? null : userName.getTextContent().trim();
		_headerPassword = password == null || Xml.isNil(password) ? null : password.getTextContent();
	}

	static SoapRequest parse(byte[] content, String soapAction) throws IOException, SoapFaultException
	{
		Document document = Xml.parse(content);
		Element envelope = document.getDocumentElement();
		if (!"Envelope".equals(Xml.localNameOf(envelope)))
		{
			throw SoapFaultException.badRequest("The message is not a SOAP envelope.");
		}
		Element body = Xml.child(envelope, "Body");
		List<Element> operations = Xml.children(body, null);
		if (operations.isEmpty())
		{
			throw SoapFaultException.badRequest("The SOAP body is empty.");
		}
		return new SoapRequest(soapAction, operations.get(0), Xml.child(envelope, "Header"));
	}

	/**
	 * The first element under the header with one of the local names (UserName is accepted as
	 * well as the WS-Security spelling Username).
	 */
	private static Element first(Element header, String... localNames)
	{
		for (String localName : localNames)
		{
			List<Element> found = Xml.descendants(header, localName);
			if (!found.isEmpty())
			{
				return found.get(0);
			}
		}
		return null;
	}

	String getSoapAction()
	{
		return _soapAction;
	}

	String getOperation()
	{
		return Xml.localNameOf(_operation);
	}

	/**
	 * The namespace of the body's element; replies are written in it.
	 */
	String getNamespace()
	{
		return _operation.getNamespaceURI() == null ? "" : _operation.getNamespaceURI();
	}

	boolean hasCredentials()
	{
		return _hasCredentials;
	}

	String getHeaderUserName()
	{
		return _headerUserName;
	}

	String getHeaderPassword()
	{
		return _headerPassword;
	}

	/**
	 * The user whose pass token the server accepted for this request (null when none was needed
	 * or sent).
	 */
	String getUserName()
	{
		return _userName;
	}

	void setUserName(String userName)
	{
		_userName = userName;
	}

	/**
	 * A parameter's text, null when it is missing or nil.
	 */
	String text(String name)
	{
		return Xml.text(_operation, name);
	}

	/**
	 * A parameter that must be present.
	 */
	String required(String name) throws SoapFaultException
	{
		String value = text(name);
		if (value == null)
		{
			throw SoapFaultException.badRequest("The parameter '" + name + "' is missing.");
		}
		return value;
	}

	int integer(String name, int fallback) throws SoapFaultException
	{
		String value = text(name);
		if (value == null || value.trim().isEmpty())
		{
			return fallback;
		}
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw SoapFaultException.badRequest("The parameter '" + name + "' is not a number.");
		}
	}

	UUID uuid(String name) throws SoapFaultException
	{
		return toUuid(required(name), name);
	}

	static UUID toUuid(String value, String name) throws SoapFaultException
	{
		try
		{
			return UUID.fromString(value.trim());
		}
		catch (IllegalArgumentException e)
		{
			throw SoapFaultException.badRequest("The value of '" + name + "' is not a GUID.");
		}
	}

	/**
	 * A complex parameter, null when missing or nil.
	 */
	Element element(String name)
	{
		Element element = Xml.child(_operation, name);
		return element == null || Xml.isNil(element) ? null : element;
	}

	/**
	 * The GUIDs of an array parameter (its items, whatever their names, each holding a GUID).
	 */
	List<UUID> uuids(String name) throws SoapFaultException
	{
		List<UUID> result = new ArrayList<UUID>();
		for (Element item : Xml.children(element(name), null))
		{
			if (!Xml.isNil(item))
			{
				result.add(toUuid(item.getTextContent(), name));
			}
		}
		return result;
	}
}
