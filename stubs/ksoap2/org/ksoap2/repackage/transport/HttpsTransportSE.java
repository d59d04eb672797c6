/*
 * Stand-in for org.ksoap2.repackage.transport.HttpsTransportSE, from the repackaged kSOAP 2 library
 * the app was built with (no registry serves it). Written from the app's callers: POSTs an envelope
 * to https://host:port/file over HttpsURLConnection (with its default socket factory and host name
 * verifier, which X509Utility sets) and parses the reply into the same envelope.
 *
 * Request headers: Content-Type: text/xml;charset=utf-8, SOAPAction: "<action>" (quoted, as SOAP 1.1
 * has it) and Connection: close (left out by KeepAliveHttpsTransportSE). Connect and read timeouts
 * are the timeout given (ms). A 200 reply, or a 500 reply with an XML content type (a SOAP fault),
 * is parsed; any other status is an IOException. The bytes sent and received are kept.
 */
package org.ksoap2.repackage.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.repackage.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpsTransportSE
{
	private final String host;
	private final int port;
	private final String file;
	private final int timeout;

	private byte[] requestData = new byte[0];
	private byte[] responseData = new byte[0];

	/** The connection of the call in flight or last made; null before the first connects. */
	private volatile ServiceConnection serviceConnection;

	public HttpsTransportSE(String host, int port, String file, int timeout)
	{
		this.host = host;
		this.port = port;
		this.file = file;
		this.timeout = timeout;
	}

	/**
	 * Whether the connection may be kept for reuse; false sends Connection: close.
	 */
	protected boolean isKeepAlive()
	{
		return false;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
	{
		requestData = createRequestData(envelope);
		responseData = new byte[0];

		final HttpsURLConnection connection = (HttpsURLConnection)new URL("https", host, port, file).openConnection();
		serviceConnection = new ServiceConnection()
		{
			public void disconnect()
			{
				connection.disconnect();
			}
		};

		try
		{
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			if (!isKeepAlive())
			{
				connection.setRequestProperty("Connection", "close");
			}
			connection.setFixedLengthStreamingMode(requestData.length);

			OutputStream output = connection.getOutputStream();
			output.write(requestData);
			output.close();

			int status = connection.getResponseCode();
			String contentType = connection.getContentType();
			boolean fault = status == HttpURLConnection.HTTP_INTERNAL_ERROR && contentType != null && contentType.contains("xml");
			InputStream input = (status >= 400) ? connection.getErrorStream() : connection.getInputStream();
			if (input != null)
			{
				if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
				{
					input = new GZIPInputStream(input);
				}
				responseData = readAll(input);
			}

			if (status != HttpURLConnection.HTTP_OK && !fault)
			{
				throw new IOException("HTTP request failed, HTTP status: " + status + " " + connection.getResponseMessage());
			}
		}
		finally
		{
			if (!isKeepAlive())
			{
				connection.disconnect();
			}
		}

		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new ByteArrayInputStream(responseData), null);
		envelope.parse(parser);
	}

	private static byte[] createRequestData(SoapEnvelope envelope) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XmlSerializer writer = Xml.newSerializer();
		writer.setOutput(bytes, "UTF-8");
		envelope.write(writer);
		writer.flush();
		return bytes.toByteArray();
	}

	private static byte[] readAll(InputStream input) throws IOException
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int read = input.read(buffer); read != -1; read = input.read(buffer))
			{
				bytes.write(buffer, 0, read);
			}
			return bytes.toByteArray();
		}
		finally
		{
			input.close();
		}
	}

	/**
	 * The connection of the current (or last) call, or null when no call has connected yet.
	 */
	public ServiceConnection getServiceConnection() throws IOException
	{
		return serviceConnection;
	}

	/** The bytes of the last request; never null. */
	public byte[] getRequestData()
	{
		return requestData;
	}

	/** The bytes of the last response (also for a failed status); never null. */
	public byte[] getResponseData()
	{
		return responseData;
	}
}
