// Stand-in for the app's back-end services, which cannot be had here: an HTTPS SOAP 1.1 server on
// the loopback interface that answers the operations the app's service clients call, from the data
// files in stubs/server/data, and keeps what the app sends (see getState()).
//
// Run:   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.renvaro.server.StandInServer
// Tests: StandInServer.start(); ... StandInServer.getState() ...; StandInServer.stop();
package com.renvaro.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Settings (system properties; main also takes the port as its first argument):
 * standin.port (default 48443), standin.data (default stubs/server/data),
 * standin.keystore (default stubs/server/standin-server.p12, password standin-server).
 * The server binds 127.0.0.1 only. Its endpoints are https://localhost:PORT/ENVIRONMENT/NAME.svc;
 * discovery is DiscoveryService.svc, the app's discovery_service_url.
 */
public final class StandInServer
{
	public static final int DefaultPort = 48443;

	private static final String SoapNamespace = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String FaultNamespace = "http://schemas.1sttouch.com/2009/01/Mobile";
	private static final String KeyStorePassword = "standin-server";

	private static StandInServer _instance;

	private final HttpsServer _https;
	private final ExecutorService _executor;
	private final ServerState _state;
	private final Map<String, Endpoint> _endpoints = new LinkedHashMap<String, Endpoint>();
	private final boolean _verbose;

	private StandInServer(int port, boolean verbose) throws IOException, GeneralSecurityException
	{
		_verbose = verbose;
		_state = ServerData.load(new File(System.getProperty("standin.data", "stubs/server/data")));
		add(new DiscoveryEndpoint(this, _state));
		add(new IdentityEndpoint(this, _state));
		add(new ReferenceDataEndpoint(this, _state));
		add(new TaskQueueEndpoint(this, _state));
		add(new RegistrationEndpoint(this, _state));
		add(new MessagingEndpoint(this, _state));
		add(new NotificationEndpoint(this, _state));
		add(new LoggingEndpoint(this, _state));
		add(new DeviceSettingsEndpoint(this, _state));
		add(new ClientManagementEndpoint(this, _state));
		add(new GpsEndpoint(this, _state));
		add(new IntegrationWorkflowEndpoint(this, _state));

		_https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_https.setHttpsConfigurator(new HttpsConfigurator(createSslContext()));
		_https.createContext("/", this::handle);
		_executor = Executors.newCachedThreadPool(runnable ->
		{
			Thread thread = new Thread(runnable, "stand-in server");
			thread.setDaemon(true);
			return thread;
		});
		_https.setExecutor(_executor);
		_https.start();
	}

	private void add(Endpoint endpoint)
	{
		_endpoints.put(endpoint.getFileName().toLowerCase(Locale.ENGLISH), endpoint);
	}

	private static SSLContext createSslContext() throws IOException, GeneralSecurityException
	{
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream input = new FileInputStream(System.getProperty("standin.keystore", "stubs/server/standin-server.p12")))
		{
			keyStore.load(input, KeyStorePassword.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KeyStorePassword.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DefaultPort);
		synchronized (StandInServer.class)
		{
			_instance = new StandInServer(port, true);
		}
		System.out.println("Back-end stand-in listening on 127.0.0.1:" + getPort() + "; discovery at " + getDiscoveryUrl());
		Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
		// Serves until the process is ended.
		Thread.currentThread().join();
	}

	/**
	 * Starts the server on the port of the standin.port setting (48443 by default), with its state
	 * freshly loaded from the data files. A server already running is left as it is.
	 */
	public static void start() throws IOException
	{
		start(Integer.getInteger("standin.port", DefaultPort));
	}

	/**
	 * Starts the server on the given port (0 picks a free one), with its state freshly loaded
	 * from the data files. A server already running is left as it is when the port is 0 or its
	 * own, and stopped first otherwise. Call stop() before start() for a fresh state.
	 */
	public static synchronized void start(int port) throws IOException
	{
		if (_instance != null)
		{
			if (port == 0 || port == _instance.getBoundPort())
			{
				return;
			}
			stop();
		}
		try
		{
			_instance = new StandInServer(port, Boolean.getBoolean("standin.verbose"));
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}

	public static synchronized void stop()
	{
		if (_instance != null)
		{
			_instance._https.stop(0);
			_instance._executor.shutdownNow();
			_instance = null;
		}
	}

	public static synchronized boolean isRunning()
	{
		return _instance != null;
	}

	/**
	 * The running server's state: its data and everything the app has sent since it started.
	 */
	public static synchronized ServerState getState()
	{
		return running()._state;
	}

	public static synchronized int getPort()
	{
		return running().getBoundPort();
	}

	/**
	 * https://localhost:PORT/ENVIRONMENT/DiscoveryService.svc
	 */
	public static synchronized String getDiscoveryUrl()
	{
		return running().getServiceUrl(DiscoveryEndpoint.FileName);
	}

	private static StandInServer running()
	{
		if (_instance == null)
		{
			throw new IllegalStateException("The stand-in server is not running.");
		}
		return _instance;
	}

	private int getBoundPort()
	{
		return _https.getAddress().getPort();
	}

	String getServiceUrl(String fileName)
	{
		String environment;
		synchronized (_state)
		{
			environment = _state.environment;
		}
		return "https://localhost:" + getBoundPort() + "/" + environment + "/" + fileName;
	}

	/**
	 * The endpoint for a service type, null when the server does not offer it.
	 */
	Endpoint findEndpoint(String serviceType)
	{
		for (Endpoint endpoint : _endpoints.values())
		{
			if (endpoint.getServiceType().equalsIgnoreCase(serviceType))
			{
				return endpoint;
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			String environment;
			synchronized (_state)
			{
				environment = _state.environment;
			}
			Endpoint endpoint = null;
			if (path.toLowerCase(Locale.ENGLISH).startsWith("/" + environment.toLowerCase(Locale.ENGLISH) + "/"))
			{
				endpoint = _endpoints.get(path.substring(environment.length() + 2).toLowerCase(Locale.ENGLISH));
			}
			if (endpoint == null)
			{
				send(exchange, 404, "text/plain; charset=utf-8", "No service at " + path);
				return;
			}
			if (!"POST".equals(exchange.getRequestMethod()))
			{
				send(exchange, 405, "text/plain; charset=utf-8", "SOAP requests are POSTed.");
				return;
			}
			String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
			byte[] content = readAll(exchange.getRequestBody());
			String reply;
			int status = 200;
			String operation = "?";
			try
			{
				SoapRequest request = SoapRequest.parse(content, soapAction == null ? "" : soapAction.replace("\"", ""));
				operation = request.getOperation();
				checkSecurity(endpoint, request);
				XmlWriter writer = new XmlWriter();
				writer.start(request.getNamespace(), operation + "Response");
				endpoint.call(request, writer);
				writer.end();
				reply = envelope(writer.toString());
			}
			catch (SoapFaultException e)
			{
				status = 500;
				reply = envelope(fault(e));
			}
			catch (IOException e)
			{
				status = 500;
				reply = envelope(fault(SoapFaultException.badRequest(e.getMessage())));
			}
			if (_verbose)
			{
				System.out.println(Instant.now() + " " + endpoint.getServiceType() + " " + operation + " -> " + status);
			}
			send(exchange, status, "text/xml; charset=utf-8", reply);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", "Internal error: " + e);
		}
		finally
		{
			exchange.close();
		}
	}

	private void checkSecurity(Endpoint endpoint, SoapRequest request) throws SoapFaultException
	{
		Endpoint.Security security = endpoint.getSecurity(request.getOperation());
		if (security == Endpoint.Security.None)
		{
			return;
		}
		if (!request.hasCredentials())
		{
			if (security == Endpoint.Security.Required)
			{
				throw SoapFaultException.invalidSecurity();
			}
			return;
		}
		synchronized (_state)
		{
			ServerState.PassToken token = request.getHeaderPassword() == null ? null
					: _state.passTokens.get(request.getHeaderPassword());
			if (token == null || !token.userName.equalsIgnoreCase(request.getHeaderUserName())
					|| !token.expiresAt.isAfter(Instant.now()))
			{
				throw SoapFaultException.service(SoapFaultException.SecurityTokenExpired,
						"The security token is not valid or has expired.");
			}
			request.setUserName(token.userName);
		}
	}

	private static String envelope(String body)
	{
		return "<s:Envelope xmlns:s=\"" + SoapNamespace + "\" xmlns:i=\"" + Xml.SchemaInstanceNamespace + "\"><s:Body>"
				+ body + "</s:Body></s:Envelope>";
	}

	private static String fault(SoapFaultException e)
	{
		String message = e.getMessage() == null ? "" : e.getMessage();
		XmlWriter writer = new XmlWriter();
		writer.raw("<s:Fault>");
		if (e.getFaultCode().startsWith("a:"))
		{
			writer.raw("<faultcode xmlns:a=\"http://schemas.microsoft.com/ws/2005/05/addressing/none\">");
		}
		else
		{
			writer.raw("<faultcode>");
		}
		writer.text(e.getFaultCode()).raw("</faultcode>");
		writer.raw("<faultstring xml:lang=\"en-GB\">").text(message).raw("</faultstring>");
		if (e.getErrorCode() != null)
		{
			writer.start("detail");
			writer.start(FaultNamespace, "ServiceFault");
			writer.value("ErrorCode", e.getErrorCode());
			writer.value("Message", message);
			writer.end().end();
		}
		writer.raw("</s:Fault>");
		return writer.toString();
	}

	private static byte[] readAll(InputStream input) throws IOException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int count; (count = input.read(buffer)) != -1; )
		{
			output.write(buffer, 0, count);
		}
		return output.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		// No kept-alive connections: a client would otherwise reuse one to a server stopped and
		// started again between tests, and see it reset.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream output = exchange.getResponseBody())
		{
			output.write(bytes);
		}
	}
}
