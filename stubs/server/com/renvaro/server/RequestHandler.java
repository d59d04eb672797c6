// Stand-in for the app's back-end services (no registry serves them): what the stand-in server does
// with a form's request message (SendRequest of the task queue and registration services). The
// reply is task data whose data items update the form that sent the request.
package com.renvaro.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

final class RequestHandler
{
	private static final String TaskQueue = Endpoint.DataContracts + "TaskQueue";
	private static final String PasswordCharacters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

	private final SecureRandom _random = new SecureRandom();
	private final ServerState _state;

	RequestHandler(ServerState state)
	{
		_state = state;
	}

	/**
	 * Handles the TaskMessage parameter "message" and writes the reply's TaskData as the element
	 * resultName. Requests, by the event part of the message name (Form Name.Event):
	 * Register (items UserName, Password, Name, Email, Address) creates an account;
	 * ResetPassword (items UserName, Email) gives the account a temporary password, mailed to the
	 * account's e-mail address when it matches; RequestCallback records a call-back request and
	 * replies with its reference.
	 */
	void handle(String service, SoapRequest request, String resultName, XmlWriter reply) throws SoapFaultException
	{
		Element message = request.element("message");
		if (message == null)
		{
			throw SoapFaultException.badRequest("The parameter 'message' is missing.");
		}
		String messageName = Xml.text(message, "MessageName");
		Element taskData = Xml.child(message, "TaskData");
		String content = Endpoint.decodeContent(Xml.text(taskData, "Content"),
				Boolean.parseBoolean(String.valueOf(Xml.text(taskData, "Compressed")).trim()));
		Map<String, String> items = Endpoint.dataItems(content);
		Map<String, String> result = new LinkedHashMap<String, String>();
		synchronized (_state)
		{
			switch (String.valueOf(Endpoint.eventName(messageName)))
			{
				case "Register":
					result.put("RegistrationResult", register(items));
					break;
				case "ResetPassword":
					result.put("ResetResult", resetPassword(items));
					break;
				case "RequestCallback":
					result.put("CallbackReference", String.format("CB-%05d", _state.requests.size() + 1));
					break;
				default:
					throw SoapFaultException.service(SoapFaultException.RequestNotSupported,
							"The request '" + messageName + "' is not supported.");
			}
			String replyXml = taskXml(result);
			_state.requests.add(new ServerState.Request(service, request.getUserName(), messageName, items, content, replyXml));
			writeTaskData(reply, resultName, replyXml, "Xml");
		}
	}

	private String register(Map<String, String> items) throws SoapFaultException
	{
		String userName = trimmed(items.get("UserName"));
		if (userName.isEmpty() || _state.findUser(userName) != null)
		{
			throw SoapFaultException.service(SoapFaultException.UserNameTaken,
					userName.isEmpty() ? "A user name is required." : "The user name '" + userName + "' is already in use.");
		}
		String problem = _state.passwordProblem(items.get("Password"), null);
		if (problem != null)
		{
			throw SoapFaultException.service(SoapFaultException.PasswordRejected, problem);
		}
		ServerState.User user = new ServerState.User(userName);
		user.password = items.get("Password");
		user.displayName = trimmed(items.get("Name")).isEmpty() ? userName : trimmed(items.get("Name"));
		user.passwordExpiresAt = Instant.now().plus(Duration.ofDays(_state.passwordLifetimeDays));
		user.encryptionKey = new byte[32];
		_random.nextBytes(user.encryptionKey);
		user.permissions.addAll(_state.newUserPermissions);
		user.properties.putAll(_state.newUserProperties);
		user.properties.put("name", user.displayName);
		user.properties.put("email", trimmed(items.get("Email")));
		user.properties.put("address", trimmed(items.get("Address")));
		_state.addUser(user);
		return "Registered as " + userName;
	}

	private String resetPassword(Map<String, String> items)
	{
		ServerState.User user = _state.findUser(trimmed(items.get("UserName")));
		String email = trimmed(items.get("Email"));
		if (user != null && !email.isEmpty() && email.equalsIgnoreCase(trimmed(user.properties.get("email"))))
		{
			StringBuilder password = new StringBuilder();
			for (int i = 0; i < 10; i++)
			{
				password.append(PasswordCharacters.charAt(_random.nextInt(PasswordCharacters.length())));
			}
			password.append(_random.nextInt(10));
			user.password = password.toString();
			user.passwordExpiresAt = Instant.now();
			_state.sentEmails.add(new ServerState.Email(email, "Your temporary password",
					"The temporary password of " + user.name + " is " + password + ". Change it when you next sign in."));
		}
		// The same answer either way, so the form does not reveal which accounts exist.
		return "If the details match an account, a temporary password has been sent to its e-mail address.";
	}

	private static String trimmed(String value)
	{
		return value == null ? "" : value.trim();
	}

	/**
	 * Task XML holding the given string data items, the form the app's TaskFormDataContainer
	 * reads a reply from.
	 */
	static String taskXml(Map<String, String> items)
	{
		StringBuilder xml = new StringBuilder("<Task><DataItems>");
		for (Map.Entry<String, String> item : items.entrySet())
		{
			xml.append("<DataItem name=\"").append(XmlWriter.escape(item.getKey())).append("\" type=\"string\">")
					.append(XmlWriter.escape(item.getValue())).append("</DataItem>");
		}
		return xml.append("</DataItems></Task>").toString();
	}

	/**
	 * A TaskData element, its members in the order of the app's TaskData properties.
	 */
	static void writeTaskData(XmlWriter reply, String elementName, String content, String format)
	{
		reply.start(elementName);
		reply.nil(TaskQueue, "Attachments");
		reply.value(TaskQueue, "Compressed", false);
		reply.value(TaskQueue, "Content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
		reply.value(TaskQueue, "Format", format);
		reply.value(TaskQueue, "Signature", "");
		reply.end();
	}
}
