// Stand-in for the app's back-end services (no registry serves them): the messaging service of the
// stand-in server, holding the messages of data/messages.xml and their read/deleted states.
package com.renvaro.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Replies are written in the namespace of the request's element (the app's messaging namespace),
 * which is where the app's messaging serializers look for them. As a WCF service does, it sees no
 * messageIds parameter in another namespace than the operation's.
 */
final class MessagingEndpoint extends Endpoint
{
	MessagingEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Messaging", "MessagingService.svc");
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		String namespace = request.getNamespace();
		synchronized (_state)
		{
			switch (request.getOperation())
			{
				case "GetUserMessageUpdates":
					reply.start("GetUserMessageUpdatesResult");
					getUpdates(request.element("currentMessages"), request.getUserName(), namespace, reply);
					reply.end();
					break;
				case "GetUserMessages":
					reply.start("GetUserMessagesResult");
					for (UUID id : messageIds(request, namespace))
					{
						ServerState.Message message = _state.messages.get(id);
						if (message != null && message.to.equalsIgnoreCase(request.getUserName()))
						{
							writeMessage(message, namespace, reply);
						}
					}
					reply.end();
					break;
				case "AcknowledgeMessages":
					for (UUID id : messageIds(request, namespace))
					{
						ServerState.Message message = _state.messages.get(id);
						if (message != null && message.to.equalsIgnoreCase(request.getUserName()) && message.status.equals("Created"))
						{
							message.status = "Received";
						}
					}
					break;
				case "MarkMessageAsRead":
					ServerState.Message read = usersMessage(request.uuid("id"), request.getUserName());
					if (!read.status.equals("Deleted"))
					{
						read.status = "Read";
					}
					break;
				case "MarkMessageAsDeleted":
					usersMessage(request.uuid("id"), request.getUserName()).status = "Deleted";
					break;
				default:
					throw SoapFaultException.actionNotSupported(request.getSoapAction());
			}
		}
	}

	/**
	 * The status of every message the device lacks or holds in another status, and Deleted for
	 * messages it holds that are not the user's (any more).
	 */
	private void getUpdates(Element currentMessages, String userName, String namespace, XmlWriter reply) throws SoapFaultException
	{
		Map<UUID, String> onDevice = new LinkedHashMap<UUID, String>();
		List<Element> items = Xml.children(currentMessages, null);
		for (Element item : items)
		{
			onDevice.put(SoapRequest.toUuid(Xml.text(item, "Id"), "Id"), Xml.text(item, "Status"));
		}
		for (ServerState.Message message : _state.messages.values())
		{
			if (!message.to.equalsIgnoreCase(userName))
			{
				continue;
			}
			String deviceStatus = onDevice.get(message.id);
			if (deviceStatus == null ? !message.status.equals("Deleted") : !deviceStatus.equals(message.status))
			{
				writeStatus(message.id, message.status, namespace, reply);
			}
		}
		for (UUID id : onDevice.keySet())
		{
			ServerState.Message message = _state.messages.get(id);
			if (message == null || !message.to.equalsIgnoreCase(userName))
			{
				writeStatus(id, "Deleted", namespace, reply);
			}
		}
	}

	private static void writeStatus(UUID id, String status, String namespace, XmlWriter reply)
	{
		reply.start(namespace, "UserMessageStatus");
		reply.value("Id", id);
		reply.value("Status", status);
		reply.end();
	}

	/**
	 * Members in the order of the app's UserMessage properties, which it reads by position.
	 */
	private static void writeMessage(ServerState.Message message, String namespace, XmlWriter reply)
	{
		reply.start(namespace, "UserMessage");
		reply.start("Attachments");
		for (Map.Entry<String, byte[]> attachment : message.attachments.entrySet())
		{
			reply.start("MessageAttachment");
			reply.value("Name", attachment.getKey());
			reply.bytes("Content", attachment.getValue());
			reply.end();
		}
		reply.end();
		reply.value("Content", message.content);
		reply.value("From", message.from);
		reply.value("Id", message.id);
		reply.value("SentAt", isoTime(message.sentAt));
		reply.value("Status", message.status);
		reply.value("Subject", message.subject);
		reply.value("To", message.to);
		reply.end();
	}

	private static List<UUID> messageIds(SoapRequest request, String namespace) throws SoapFaultException
	{
		Element ids = request.element("messageIds");
		return ids == null || !namespace.equals(ids.getNamespaceURI()) ? new ArrayList<UUID>() : request.uuids("messageIds");
	}

	private ServerState.Message usersMessage(UUID id, String userName) throws SoapFaultException
	{
		ServerState.Message message = _state.messages.get(id);
		if (message == null || !message.to.equalsIgnoreCase(userName))
		{
			throw SoapFaultException.service(SoapFaultException.MessageUnknown, "The message " + id + " is unknown.");
		}
		return message;
	}
}
