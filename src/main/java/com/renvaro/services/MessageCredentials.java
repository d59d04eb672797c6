package com.renvaro.services;

import org.ksoap2.repackage.SoapEnvelope;
import org.kxml2.repackage.kdom.Element;
import org.kxml2.repackage.kdom.Node;

/**
 * The message security header added to every call made with credentials: a WS-Security
 * UsernameToken carrying the user name and the pass token (the password itself when signing in).
 * It is written into the SOAP Header as:
 *
 * <pre>
 * &lt;o:Security s:mustUnderstand="1" xmlns:o="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"&gt;
 *   &lt;o:UsernameToken&gt;
 *     &lt;o:Username&gt;user name&lt;/o:Username&gt;
 *     &lt;o:Password Type="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText"&gt;pass token&lt;/o:Password&gt;
 *   &lt;/o:UsernameToken&gt;
 * &lt;/o:Security&gt;
 * </pre>
 *
 * where s is the SOAP 1.1 envelope namespace (http://schemas.xmlsoap.org/soap/envelope/). Security,
 * UsernameToken, Username and Password are all in the secext namespace; Type has no namespace. A
 * null user name or pass token is sent as an empty element.
 */
public class MessageCredentials
{
	public static final String Namespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String PasswordTextType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

	private final String _userName;
	private final String _passToken;

	public MessageCredentials(String userName, String passToken)
	{
		_userName = userName;
		_passToken = passToken;
	}

	/**
	 * Builds the Security header element.
	 */
	public Element getElement()
	{
		Element security = new Element().createElement(Namespace, "Security");
		security.setPrefix("o", Namespace);
		security.setAttribute(SoapEnvelope.ENV, "mustUnderstand", "1");

		Element token = security.createElement(Namespace, "UsernameToken");
		token.addChild(Node.ELEMENT, createTextElement(token, "Username", _userName));

		Element password = createTextElement(token, "Password", _passToken);
		password.setAttribute(null, "Type", PasswordTextType);
		token.addChild(Node.ELEMENT, password);

		security.addChild(Node.ELEMENT, token);
		return security;
	}

	private static Element createTextElement(Element parent, String name, String text)
	{
		Element element = parent.createElement(Namespace, name);
		if (text != null)
		{
			element.addChild(Node.TEXT, text);
		}
		return element;
	}
}
