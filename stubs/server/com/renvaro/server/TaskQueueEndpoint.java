// Stand-in for the app's back-end services (no registry serves them): the task queue service of the
// stand-in server: scheduled tasks from data/tasks.xml, task events uploaded in blocks, form
// requests, and task resources from data/taskresources.
package com.renvaro.server;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;

final class TaskQueueEndpoint extends Endpoint
{
	private static final String TaskQueue = DataContracts + "TaskQueue";
	private static final UUID EmptyId = new UUID(0, 0);

	private final RequestHandler _requests;

	TaskQueueEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Task Queue", "TaskQueueService.svc");
		_requests = new RequestHandler(state);
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		String operation = request.getOperation();
		if (operation.equals("SendRequest"))
		{
			_requests.handle(getServiceType(), request, "SendRequestResult", reply);
			return;
		}
		synchronized (_state)
		{
			switch (operation)
			{
				case "GetTaskUpdates2":
				case "GetExistingTaskUpdates2":
					reply.start(operation + "Result");
					getTaskUpdates(request.uuids("tasksOnDevice"), request.required("userName"),
							operation.equals("GetTaskUpdates2"), reply);
					reply.end();
					break;
				case "GetTask2":
					getTask(request.uuid("taskId"), request.getUserName(), reply);
					break;
				case "SendTaskEventData":
					sendTaskEventData(request.element("dataBlock"), request.getUserName());
					break;
				case "GetResource":
					reply.value("GetResourceResult", resource(request.required("fileName"), null).length);
					break;
				case "GetResourceWithSearchString":
					reply.value("GetResourceWithSearchStringResult",
							resource(request.required("fileName"), request.text("searchString")).length);
					break;
				case "GetResourceData":
					reply.bytes("GetResourceDataResult", slice(resource(request.required("fileName"), null), request));
					break;
				default:
					throw SoapFaultException.actionNotSupported(request.getSoapAction());
			}
		}
	}

	/**
	 * New for the user's open tasks the device does not hold (only when asked for new tasks),
	 * Deleted for held tasks that are no longer open for the user. The items are written in the
	 * order of the app's TaskUpdateInfo properties, which it reads by position.
	 */
	private void getTaskUpdates(List<UUID> tasksOnDevice, String userName, boolean includeNew, XmlWriter reply)
	{
		if (includeNew)
		{
			for (ServerState.ScheduledTask task : _state.tasks.values())
			{
				if (task.isActive() && task.userName.equalsIgnoreCase(userName) && !tasksOnDevice.contains(task.id))
				{
					writeUpdate(reply, task, "New", userName);
				}
			}
		}
		for (UUID id : tasksOnDevice)
		{
			ServerState.ScheduledTask task = _state.tasks.get(id);
			if (task == null || !task.isActive() || !task.userName.equalsIgnoreCase(userName))
			{
				reply.start(TaskQueue, "TaskUpdateInfo");
				reply.value("CreatedAt", isoTime(task == null ? Instant.now() : task.createdAt));
				reply.value("FormTypeId", task == null ? EmptyId : task.formTypeId);
				reply.value("Id", id);
				reply.value("Status", "Deleted");
				reply.nil("TaskData");
				reply.value("UserName", userName);
				reply.end();
			}
		}
	}

	private static void writeUpdate(XmlWriter reply, ServerState.ScheduledTask task, String status, String userName)
	{
		reply.start(TaskQueue, "TaskUpdateInfo");
		reply.value("CreatedAt", isoTime(task.createdAt));
		reply.value("FormTypeId", task.formTypeId);
		reply.value("Id", task.id);
		reply.value("Status", status);
		RequestHandler.writeTaskData(reply, "TaskData", task.content, task.format);
		reply.value("UserName", task.userName);
		reply.end();
	}

	private void getTask(UUID taskId, String userName, XmlWriter reply) throws SoapFaultException
	{
		ServerState.ScheduledTask task = _state.tasks.get(taskId);
		if (task == null || !task.isActive() || !task.userName.equalsIgnoreCase(userName))
		{
			throw SoapFaultException.service(SoapFaultException.TaskUnknown, "The task " + taskId + " is not open.");
		}
		reply.start("GetTask2Result");
		reply.value(TaskQueue, "CreatedAt", isoTime(task.createdAt));
		reply.value(TaskQueue, "FormTypeId", task.formTypeId);
		reply.value(TaskQueue, "Id", task.id);
		reply.value(TaskQueue, "LastMessageSent", task.lastMessageSent);
		reply.value(TaskQueue, "Status", "New");
		RequestHandler.writeTaskData(reply, "TaskData", task.content, task.format);
		reply.value(TaskQueue, "UserName", task.userName);
		reply.value(TaskQueue, "OwnerId", _state.findUser(task.userName).ownerId());
		reply.value(TaskQueue, "SourceServiceName", getServiceType());
		reply.end();
	}

	/**
	 * Collects an event's blocks (the app sends them in order, each at its offset into the
	 * event's data). A block beyond the data received so far is refused with 58011, which makes the
	 * app send the block before it again; an event received whole is refused with 58003. When the
	 * last block arrives the event takes effect: TaskDelivered marks the scheduled task delivered,
	 * a completion event completes it and keeps its data, and the completed data of a profile form
	 * (data/server.xml) updates the user's properties of the same names.
	 */
	private void sendTaskEventData(Element block, String userName) throws SoapFaultException
	{
		if (block == null)
		{
			throw SoapFaultException.badRequest("The parameter 'dataBlock' is missing.");
		}
		UUID eventId = SoapRequest.toUuid(Xml.text(block, "EventId"), "EventId");
		UUID taskId = Xml.text(block, "TaskId") == null ? EmptyId : SoapRequest.toUuid(Xml.text(block, "TaskId"), "TaskId");
		ServerState.ScheduledTask task = _state.tasks.get(taskId);
		if (!taskId.equals(EmptyId) && (task == null || !task.userName.equalsIgnoreCase(userName)))
		{
			throw SoapFaultException.service(SoapFaultException.TaskUnknown, "The task " + taskId + " is unknown.");
		}
		ServerState.EventUpload upload = _state.eventUploads.get(eventId);
		if (upload != null && upload.complete)
		{
			throw SoapFaultException.service(SoapFaultException.EventAlreadyReceived, "The event " + eventId + " has already been received.");
		}
		int size = Integer.parseInt(Xml.text(block, "DataTransportSize").trim());
		if (upload == null)
		{
			upload = new ServerState.EventUpload(eventId, size);
			_state.eventUploads.put(eventId, upload);
		}
		byte[] data = decodeBase64(Xml.text(block, "Data"));
		int offset = Integer.parseInt(Xml.text(block, "Offset").trim());
		if (offset > upload.received)
		{
			throw SoapFaultException.service(SoapFaultException.EventBlockOutOfSequence,
					"The block at " + offset + " follows missing data; " + upload.received + " bytes have been received.");
		}
		if (offset + data.length > upload.data.length)
		{
			throw SoapFaultException.badRequest("The block runs past the event's " + upload.data.length + " bytes.");
		}
		System.arraycopy(data, 0, upload.data, offset, data.length);
		upload.received = Math.max(upload.received, offset + data.length);
		if (upload.received < upload.data.length)
		{
			return;
		}
		upload.complete = true;
		boolean compressed = Boolean.parseBoolean(String.valueOf(Xml.text(block, "IsDataCompressed")).trim());
		byte[] bytes = compressed ? gunzip(upload.data) : upload.data;
		if (bytes == null)
		{
			throw SoapFaultException.badRequest("The event is marked compressed but is not gzip data.");
		}
		String messageName = Xml.text(block, "MessageName");
		String clientTaskId = Xml.text(block, "ClientTaskId");
		ServerState.ReceivedEvent event = new ServerState.ReceivedEvent(eventId, taskId,
				clientTaskId == null ? null : SoapRequest.toUuid(clientTaskId, "ClientTaskId"), userName, messageName,
				Boolean.parseBoolean(String.valueOf(Xml.text(block, "IsCompletionEvent")).trim()),
				Xml.text(block, "Format"), new String(bytes, StandardCharsets.UTF_8));
		_state.receivedEvents.add(event);
		apply(event, task);
	}

	private void apply(ServerState.ReceivedEvent event, ServerState.ScheduledTask task)
	{
		if (task != null)
		{
			task.lastMessageSent = event.getMessageName();
			if (eventName(event.getMessageName()).equals("TaskDelivered") && task.state.equals("New"))
			{
				task.state = "Delivered";
			}
		}
		if (!event.isCompletionEvent())
		{
			return;
		}
		if (task != null)
		{
			task.state = "Completed";
		}
		String formName = formName(event.getMessageName());
		Map<String, String> items = dataItems(event.getContent());
		_state.completedTasks.add(new ServerState.CompletedTask(event, formName, items));
		ServerState.User user = _state.findUser(event.getUserName());
		if (user == null || !_state.profileForms.contains(formName))
		{
			return;
		}
		Map<String, String> byName = new LinkedHashMap<String, String>();
		for (String property : user.properties.keySet())
		{
			byName.put(property.toLowerCase(Locale.ENGLISH), property);
		}
		boolean changed = false;
		for (Map.Entry<String, String> item : items.entrySet())
		{
			String property = byName.get(item.getKey().toLowerCase(Locale.ENGLISH));
			if (property != null && !item.getValue().equals(user.properties.get(property)))
			{
				user.properties.put(property, item.getValue());
				changed = true;
			}
		}
		if (changed)
		{
			if (user.properties.containsKey("name"))
			{
				user.displayName = user.properties.get("name");
			}
			_state.postNotification(user.name, "UserProperties");
		}
	}

	/**
	 * A resource by file name; when there is none and a search string is given, by the last
	 * segment of the search string (a name or a URL).
	 */
	private byte[] resource(String fileName, String searchString) throws SoapFaultException
	{
		byte[] content = _state.taskResources.get(fileName.trim());
		if (content == null && searchString != null && !searchString.trim().isEmpty())
		{
			String name = searchString.trim();
			content = _state.taskResources.get(name.substring(name.lastIndexOf('/') + 1));
		}
		if (content == null)
		{
			throw SoapFaultException.service(SoapFaultException.ResourceUnknown, "The resource '" + fileName + "' does not exist.");
		}
		return content;
	}
}
