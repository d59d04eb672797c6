// Stand-in for the app's back-end services (no registry serves them): the base of the stand-in
// server's service endpoints, one per service type the app locates through discovery.
package com.renvaro.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract class Endpoint
{
	static final String Tempuri = "http://tempuri.org/";
	static final String DataContracts = "http://schemas.datacontract.org/2004/07/FirstTouch.";

	private static final DateTimeFormatter IsoTime = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);

	enum Security
	{
		/** The call must carry a valid pass token. */
		Required,
		/** A pass token is checked when the call carries one. */
		Optional,
		/** The header, if any, is ignored. */
		None
	}

	protected final StandInServer _server;
	protected final ServerState _state;
	private final String _serviceType;
	private final String _fileName;

	/**
	 * @param serviceType The service type the app asks discovery for (a common/ServiceTypes value).
	 * @param fileName The last segment of the endpoint's path, e.g. IdentityService.svc.
	 */
	Endpoint(StandInServer server, ServerState state, String serviceType, String fileName)
	{
		_server = server;
		_state = state;
		_serviceType = serviceType;
		_fileName = fileName;
	}

	final String getServiceType()
	{
		return _serviceType;
	}

	final String getFileName()
	{
		return _fileName;
	}

	Security getSecurity(String operation)
	{
		return Security.Required;
	}

	/**
	 * Runs the operation. The reply's element (the operation name plus "Response", in the
	 * request's namespace) is open on the writer; the endpoint writes its result inside it.
	 */
	abstract void call(SoapRequest request, XmlWriter reply) throws SoapFaultException;

	/**
	 * The part of content that the fileOffset and numberOfBytes parameters ask for.
	 */
	static byte[] slice(byte[] content, SoapRequest request) throws SoapFaultException
	{
		int offset = request.integer("fileOffset", 0);
		int count = request.integer("numberOfBytes", 0);
		if (offset < 0 || count < 0 || offset > content.length)
		{
			throw SoapFaultException.badRequest("The range " + offset + "+" + count + " is outside the item's " + content.length + " bytes.");
		}
		return Arrays.copyOfRange(content, offset, Math.min(content.length, offset + count));
	}

	static String isoTime(Instant instant)
	{
		return instant == null ? null : IsoTime.format(instant);
	}

	/**
	 * The text of task data content: Base64-decoded, and gunzipped when compressed.
	 */
	static String decodeContent(String base64, boolean compressed) throws SoapFaultException
	{
		byte[] bytes = decodeBase64(base64);
		if (compressed)
		{
			bytes = gunzip(bytes);
			if (bytes == null)
			{
				throw SoapFaultException.badRequest("The content is marked compressed but is not gzip data.");
			}
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static byte[] decodeBase64(String base64) throws SoapFaultException
	{
		try
		{
			return base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
		}
		catch (IllegalArgumentException e)
		{
			throw SoapFaultException.badRequest("The content is not Base64.");
		}
	}

	/**
	 * The bytes gunzipped, or null when they are not gzip data.
	 */
	static byte[] gunzip(byte[] bytes)
	{
		try (InputStream input = new GZIPInputStream(new ByteArrayInputStream(bytes)))
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = input.read(buffer)) != -1; )
			{
				output.write(buffer, 0, count);
			}
			return output.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * The data items of task XML (the app's TaskWithData form: a Task element holding DataItems of
	 * DataItem name="..."), by name; group items are left out. Anything that is not such XML
	 * gives no items.
	 */
	static Map<String, String> dataItems(String taskXml)
	{
		Map<String, String> items = new LinkedHashMap<String, String>();
		try
		{
			Document document = Xml.parse(taskXml.getBytes(StandardCharsets.UTF_8));
			for (Element dataItems : Xml.descendants(document.getDocumentElement(), "DataItems"))
			{
				for (Element item : Xml.children(dataItems, "DataItem"))
				{
					items.put(item.getAttribute("name"), item.getTextContent());
				}
				break;
			}
		}
		catch (IOException e)
		{
			// Not XML (e.g. JSON task data): no items.
		}
		return items;
	}

	/**
	 * The form name of a message name, FormName.EventName.
	 */
	static String formName(String messageName)
	{
		int dot = messageName == null ? -1 : messageName.lastIndexOf('.');
		return dot < 0 ? "" : messageName.substring(0, dot);
	}

	static String eventName(String messageName)
	{
		int dot = messageName == null ? -1 : messageName.lastIndexOf('.');
		return dot < 0 ? messageName : messageName.substring(dot + 1);
	}
}
