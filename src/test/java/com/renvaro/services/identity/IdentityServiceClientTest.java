/*
 * Tests the SOAP envelopes that IdentityServiceClient builds, with no network call. The nested
 * Client exposes the client's createEnvelope. The write helper serializes an envelope and parses
 * it back into a namespace-aware DOM for checks by namespace and local name. The parse helper
 * feeds fixed response XML into an envelope, leaving either the mapped response object or a
 * SoapFault in bodyIn.
 */
package com.renvaro.services.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.renvaro.services.MessageCredentials;
import com.renvaro.services.ServiceFault;
import com.renvaro.services.WcfRequestBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.repackage.SoapFault;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The identity calls' envelopes as the client builds them, written and read through the SOAP
 * library replacement (stubs/ksoap2).
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityServiceClientTest
{
	private static final String Soap = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String Tempuri = "http://tempuri.org/";

	/** Reaches the client's own envelope building. */
	private static class Client extends IdentityServiceClient
	{
		/**
		 * The URL is never contacted in these tests; the user name and token are what the Security
		 * header is expected to carry.
		 */
		Client() throws Exception
		{
			super(new URL("https://localhost:48443/Identity.svc"), false, "jo", "token-1");
		}

		WcfSoapEnvelope envelopeFor(WcfRequestBase request)
		{
			return createEnvelope(request);
		}
	}

	@Test
	public void authenticateUserRequestCarriesTheSecurityHeaderAndParameters() throws Exception
	{
		// The password is set to null to check how a missing parameter is written in the body.
		AuthenticateUserRequest request = new AuthenticateUserRequest();
		request.setUserName("jo");
		request.setPassword(null);
		Document sent = write(new Client().envelopeFor(request));

		Element security = only(sent.getDocumentElement(), MessageCredentials.Namespace, "Security");
		assertEquals(Soap, ((Element)security.getParentNode()).getNamespaceURI());
		assertEquals("Header", security.getParentNode().getLocalName());
		// The header is marked mustUnderstand with the value "1" in the SOAP envelope namespace.
		assertEquals("1", security.getAttributeNS(Soap, "mustUnderstand"));
		// The header carries the client's own credentials: the user name "jo" and the token
		// "token-1" given to the constructor, not the request's null password.
		assertEquals("jo", only(security, MessageCredentials.Namespace, "Username").getTextContent());
		Element password = only(security, MessageCredentials.Namespace, "Password");
		assertEquals("token-1", password.getTextContent());
		assertEquals(MessageCredentials.PasswordTextType, password.getAttribute("Type"));

		// The body's element is named after the operation and sits in the tempuri namespace, with
		// one child per parameter.
		Element body = only(sent.getDocumentElement(), Tempuri, "AuthenticateUser");
		assertEquals("Body", body.getParentNode().getLocalName());
		assertEquals("jo", only(body, Tempuri, "userName").getTextContent());
		Element nilPassword = only(body, Tempuri, "password");
		// A null parameter is written as an empty element with xsi:nil set to "true", not left
		// out.
		assertEquals("true", nilPassword.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
		assertEquals(0, nilPassword.getChildNodes().getLength());
	}

	@Test
	public void getUserPermissionsResponseIsReadIntoPermissions() throws Exception
	{
		WcfSoapEnvelope envelope = new Client().envelopeFor(new GetUserPermissionsRequest());
		// Registering the response mapping lets the parse turn the body into a
		// GetUserPermissionsResponse.
		GetUserPermissionsResponse.addMapping(envelope);
		parse(envelope, "<s:Envelope xmlns:s=\"" + Soap + "\"><s:Body>"
				+ "<GetUserPermissionsResponse xmlns=\"" + Tempuri + "\"><GetUserPermissionsResult"
				+ " xmlns:a=\"http://schemas.datacontract.org/2004/07/FirstTouch.Identity\">"
				+ "<a:Permission><a:Action>Read</a:Action><a:DisplayName>Forms</a:DisplayName>"
				+ "<a:ExternalName>F</a:ExternalName><a:Resource>Forms</a:Resource></a:Permission>"
				+ "<a:Permission><a:Action>Send</a:Action><a:DisplayName>Messages</a:DisplayName>"
				+ "<a:ExternalName>M</a:ExternalName><a:Resource>Messages</a:Resource></a:Permission>"
				+ "</GetUserPermissionsResult></GetUserPermissionsResponse></s:Body></s:Envelope>");

		// The two Permission elements become a list in document order, so index 1 is the Send
		// permission on Messages.
		GetUserPermissionsResponse response = (GetUserPermissionsResponse)envelope.bodyIn;
		assertEquals(2, response.getPermissions().size());
		assertEquals("Send", response.getPermissions().get(1).getAction());
		assertEquals("Messages", response.getPermissions().get(1).getResource());
	}

	@Test
	public void faultDetailIsReadAsTheServiceFault() throws Exception
	{
		WcfSoapEnvelope envelope = new Client().envelopeFor(new AuthenticateUserRequest());
		// The mapping is registered, but the body holds a Fault, so bodyIn ends up as a SoapFault
		// and not as a response.
		AuthenticateUserResponse.addMapping(envelope);
		parse(envelope, "<s:Envelope xmlns:s=\"" + Soap + "\"><s:Body><s:Fault>"
				+ "<faultcode>s:Client</faultcode><faultstring xml:lang=\"en-GB\">Invalid credentials</faultstring>"
				+ "<detail><ServiceFault xmlns=\"" + ServiceFault.Namespace + "\">"
				+ "<ErrorCode>54004</ErrorCode><Message>Invalid credentials</Message></ServiceFault></detail>"
				+ "</s:Fault></s:Body></s:Envelope>");

		assertTrue(envelope.bodyIn instanceof SoapFault);
		// parseSoapFault reads the detail's ServiceFault, whose ErrorCode 54004 and Message the
		// asserts check.
		ServiceFault fault = ServiceFault.parseSoapFault((SoapFault)envelope.bodyIn);
		assertEquals(54004, fault.getErrorCode());
		assertEquals("Invalid credentials", fault.getMessage());
	}

	/**
	 * Serializes the envelope to text, then parses it with a namespace-aware DOM builder so
	 * elements can be found by namespace.
	 */
	static Document write(WcfSoapEnvelope envelope) throws Exception
	{
		StringWriter text = new StringWriter();
		XmlSerializer writer = Xml.newSerializer();
		writer.setOutput(text);
		envelope.write(writer);
		writer.flush();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.toString().getBytes("UTF-8")));
	}

	/**
	 * getElementsByTagNameNS searches all descendants, so the assert requires exactly one match
	 * anywhere below the parent, with the name as the failure message.
	 */
	static Element only(Element parent, String namespace, String name)
	{
		assertEquals(name, 1, parent.getElementsByTagNameNS(namespace, name).getLength());
		return (Element)parent.getElementsByTagNameNS(namespace, name).item(0);
	}

	/**
	 * Namespace processing is on so the envelope can match elements by their namespaces and not by
	 * prefixes.
	 */
	private static void parse(WcfSoapEnvelope envelope, String xml) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		envelope.parse(parser);
	}
}
