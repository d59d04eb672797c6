// Stand-in for the app's back-end services (no registry serves them): everything the stand-in
// server knows, loaded from stubs/server/data and changed by what the app sends. Tests read it
// through StandInServer.getState().
package com.renvaro.server;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * All members are guarded by this object's monitor. The public getters hand out copies or
 * immutable records, so a test can read them while the server runs.
 */
public final class ServerState
{
	// Settings from data/server.xml.
	String environment = "SelfService";
	int passTokenLifetimeMinutes = 480;
	int passwordLifetimeDays = 90;
	int passwordMinimumLength = 8;
	String minimumClientVersion = "0.0.0.0";
	String clientUpdatePath = "";
	int notificationResendSeconds = 60;
	final List<String> profileForms = new ArrayList<String>();
	final List<Permission> newUserPermissions = new ArrayList<Permission>();
	final Map<String, String> newUserProperties = new LinkedHashMap<String, String>();

	// Loaded data, changed by the app's calls.
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> deviceSettings = new LinkedHashMap<String, String>();
	final List<ReferenceFile> referenceFiles = new ArrayList<ReferenceFile>();
	final Map<String, byte[]> archives = new LinkedHashMap<String, byte[]>();
	final Map<String, byte[]> taskResources = new LinkedHashMap<String, byte[]>();
	final Map<UUID, ScheduledTask> tasks = new LinkedHashMap<UUID, ScheduledTask>();
	final Map<UUID, Message> messages = new LinkedHashMap<UUID, Message>();
	final Map<UUID, Notification> notifications = new LinkedHashMap<UUID, Notification>();

	// What the app has sent.
	final Map<String, PassToken> passTokens = new LinkedHashMap<String, PassToken>();
	final Map<UUID, EventUpload> eventUploads = new LinkedHashMap<UUID, EventUpload>();
	final List<ReceivedEvent> receivedEvents = new ArrayList<ReceivedEvent>();
	final List<CompletedTask> completedTasks = new ArrayList<CompletedTask>();
	final List<Request> requests = new ArrayList<Request>();
	final List<LogUpload> logUploads = new ArrayList<LogUpload>();
	final List<LogAttachment> logAttachments = new ArrayList<LogAttachment>();
	final List<GpsCoordinate> gpsCoordinates = new ArrayList<GpsCoordinate>();
	final List<Email> sentEmails = new ArrayList<Email>();
	final Map<String, Integer> cancelledWaits = new LinkedHashMap<String, Integer>();
	boolean logUploadsRefused;

	ServerState()
	{
	}

	User findUser(String userName)
	{
		return userName == null ? null : users.get(userName.toLowerCase(Locale.ENGLISH));
	}

	void addUser(User user)
	{
		users.put(user.name.toLowerCase(Locale.ENGLISH), user);
	}

	/**
	 * Why the server refuses a new password, or null when it accepts it.
	 */
	String passwordProblem(String newPassword, String oldPassword)
	{
		if (newPassword == null || newPassword.length() < passwordMinimumLength || !newPassword.matches(".*[0-9].*"))
		{
			return "The new password must have at least " + passwordMinimumLength + " characters, including a digit.";
		}
		if (newPassword.equals(oldPassword))
		{
			return "The new password must differ from the current one.";
		}
		return null;
	}

	public synchronized boolean hasUser(String userName)
	{
		return findUser(userName) != null;
	}

	public synchronized String getPassword(String userName)
	{
		User user = findUser(userName);
		return user == null ? null : user.password;
	}

	public synchronized Map<String, String> getUserProperties(String userName)
	{
		User user = findUser(userName);
		return user == null ? null : new LinkedHashMap<String, String>(user.properties);
	}

	/**
	 * Sets one of a user's properties, as an administrator would; the app reads it at its next
	 * GetUser or GetUserProperties.
	 */
	public synchronized void setUserProperty(String userName, String name, String value)
	{
		findUser(userName).properties.put(name, value);
	}

	/**
	 * The server-side state of a scheduled task: New, Delivered, Completed or Abandoned (null for
	 * an unknown id).
	 */
	public synchronized String getTaskState(UUID taskId)
	{
		ScheduledTask task = tasks.get(taskId);
		return task == null ? null : task.state;
	}

	/** Withdraws a scheduled task: it is no longer open, so the device is told to drop it. */
	public synchronized void withdrawTask(UUID taskId)
	{
		tasks.get(taskId).state = "Abandoned";
	}

	public synchronized String getMessageStatus(UUID messageId)
	{
		Message message = messages.get(messageId);
		return message == null ? null : message.status;
	}

	/** Sets a message's status as another of the user's devices would (Read, Deleted). */
	public synchronized void setMessageStatus(UUID messageId, String status)
	{
		messages.get(messageId).status = status;
	}

	public synchronized List<ReceivedEvent> getReceivedEvents()
	{
		return new ArrayList<ReceivedEvent>(receivedEvents);
	}

	public synchronized List<CompletedTask> getCompletedTasks()
	{
		return new ArrayList<CompletedTask>(completedTasks);
	}

	public synchronized List<Request> getRequests()
	{
		return new ArrayList<Request>(requests);
	}

	public synchronized List<LogUpload> getLogUploads()
	{
		return new ArrayList<LogUpload>(logUploads);
	}

	public synchronized List<LogAttachment> getLogAttachments()
	{
		return new ArrayList<LogAttachment>(logAttachments);
	}

	public synchronized List<GpsCoordinate> getGpsCoordinates()
	{
		return new ArrayList<GpsCoordinate>(gpsCoordinates);
	}

	public synchronized List<Email> getSentEmails()
	{
		return new ArrayList<Email>(sentEmails);
	}

	/**
	 * Queues a notification of the given type (Message, RefData, UserProperties, RequestLog, Test)
	 * for a user; a waiting WaitForNotification call returns it at once.
	 */
	public synchronized UUID postNotification(String userName, String type)
	{
		Notification notification = new Notification(UUID.randomUUID(), type, userName, Instant.now());
		notifications.put(notification.id, notification);
		notifyAll();
		return notification.id;
	}

	public synchronized boolean isNotificationAcknowledged(UUID notificationId)
	{
		Notification notification = notifications.get(notificationId);
		return notification != null && notification.acknowledgedAt != null;
	}

	/**
	 * Sends a new message (status Created) to a user, as the housing office would; returns its id.
	 */
	public synchronized UUID postMessage(String to, String from, String subject, String content)
	{
		Message message = new Message(UUID.randomUUID(), to, from, subject, Instant.now(), content, "Created");
		messages.put(message.id, message);
		return message.id;
	}

	/**
	 * Sets a device setting served by GetAllDeviceSettings, as an administrator would.
	 */
	public synchronized void setDeviceSetting(String name, String value)
	{
		deviceSettings.put(name, value);
	}

	/**
	 * While set, AddMobileLogData is answered with a service fault (52001), as when the logging
	 * service cannot store a log.
	 */
	public synchronized void refuseLogUploads(boolean refused)
	{
		logUploadsRefused = refused;
	}

	/**
	 * Makes every pass token issued so far expired, so the next call that carries one is answered
	 * with the expired-token fault (54011).
	 */
	public synchronized void expirePassTokens()
	{
		for (PassToken token : passTokens.values())
		{
			token.expiresAt = Instant.EPOCH;
		}
	}

	/** Whether a pass token was issued by AuthenticateUser and has not expired. */
	public synchronized boolean isPassTokenValid(String token)
	{
		PassToken passToken = token == null ? null : passTokens.get(token);
		return passToken != null && passToken.expiresAt.isAfter(Instant.now());
	}

	/** Sets the lowest app version CheckClientDetails accepts (major.minor.build.revision). */
	public synchronized void setMinimumClientVersion(String version)
	{
		minimumClientVersion = version;
	}

	/**
	 * Puts a reference file of a type (Resource, Database) under its versioned name, in place of
	 * any other version of it. A null checksum is the MD5 of the content; any other value makes
	 * the app's check of the downloaded file fail.
	 */
	public synchronized void putReferenceFile(String fileType, String fileName, byte[] content, String checksum)
	{
		int extension = fileName.lastIndexOf('.');
		int version = fileName.lastIndexOf('.', extension - 1);
		String name = fileName.substring(0, version) + fileName.substring(extension);
		removeReferenceFile(name);
		referenceFiles.add(new ReferenceFile(fileName, name, fileName.substring(version + 1, extension), fileType, content,
				checksum == null ? ServerData.md5(content) : checksum));
	}

	/**
	 * Removes every version of a reference file, by its unversioned name.
	 */
	public synchronized void removeReferenceFile(String name)
	{
		referenceFiles.removeIf(file -> file.name.equalsIgnoreCase(name));
	}

	static final class User
	{
		final String name;
		String password;
		String displayName;
		Instant passwordExpiresAt;
		byte[] encryptionKey;
		boolean lockedOut;
		final Map<String, String> properties = new LinkedHashMap<String, String>();
		final List<Permission> permissions = new ArrayList<Permission>();

		User(String name)
		{
			this.name = name;
		}

		/**
		 * The owner id the task queue reports for this user's tasks.
		 */
		UUID ownerId()
		{
			return UUID.nameUUIDFromBytes(name.toLowerCase(Locale.ENGLISH).getBytes(StandardCharsets.UTF_8));
		}
	}

	static final class Permission
	{
		final String action;
		final String resource;
		final String displayName;
		final String externalName;

		Permission(String action, String resource, String displayName, String externalName)
		{
			this.action = action;
			this.resource = resource;
			this.displayName = displayName;
			this.externalName = externalName;
		}
	}

	static final class PassToken
	{
		final String userName;
		Instant expiresAt;

		PassToken(String userName, Instant expiresAt)
		{
			this.userName = userName;
			this.expiresAt = expiresAt;
		}
	}

	/**
	 * A reference data file; its name on disk is the versioned name (base.VVVVVVVV.ext).
	 */
	static final class ReferenceFile
	{
		final String fileName;
		final String name;
		final String version;
		final String fileType;
		final byte[] content;
		final String checksum;

		ReferenceFile(String fileName, String name, String version, String fileType, byte[] content, String checksum)
		{
			this.fileName = fileName;
			this.name = name;
			this.version = version;
			this.fileType = fileType;
			this.content = content;
			this.checksum = checksum;
		}
	}

	static final class ScheduledTask
	{
		final UUID id;
		final String userName;
		final UUID formTypeId;
		final Instant createdAt;
		final String format;
		final String content;
		String state = "New";
		String lastMessageSent;

		ScheduledTask(UUID id, String userName, UUID formTypeId, Instant createdAt, String format, String content)
		{
			this.id = id;
			this.userName = userName;
			this.formTypeId = formTypeId;
			this.createdAt = createdAt;
			this.format = format;
			this.content = content;
		}

		boolean isActive()
		{
			return state.equals("New") || state.equals("Delivered");
		}
	}

	static final class Message
	{
		final UUID id;
		final String to;
		final String from;
		final String subject;
		final Instant sentAt;
		final String content;
		final Map<String, byte[]> attachments = new LinkedHashMap<String, byte[]>();
		String status;

		Message(UUID id, String to, String from, String subject, Instant sentAt, String content, String status)
		{
			this.id = id;
			this.to = to;
			this.from = from;
			this.subject = subject;
			this.sentAt = sentAt;
			this.content = content;
			this.status = status;
		}
	}

	static final class Notification
	{
		final UUID id;
		final String type;
		final String userName;
		final Instant receivedAt;
		Instant firstSentAt;
		Instant lastSentAt;
		Instant acknowledgedAt;
		int sendCount;

		Notification(UUID id, String type, String userName, Instant receivedAt)
		{
			this.id = id;
			this.type = type;
			this.userName = userName;
			this.receivedAt = receivedAt;
		}
	}

	/**
	 * An event arriving in blocks through SendTaskEventData.
	 */
	static final class EventUpload
	{
		final UUID eventId;
		final byte[] data;
		int received;
		boolean complete;

		EventUpload(UUID eventId, int size)
		{
			this.eventId = eventId;
			this.data = new byte[size];
		}
	}

	/**
	 * A task event received whole (TaskDelivered, TaskComplete, or a form's event button).
	 */
	public static final class ReceivedEvent
	{
		private final UUID _eventId;
		private final UUID _taskId;
		private final UUID _clientTaskId;
		private final String _userName;
		private final String _messageName;
		private final boolean _completionEvent;
		private final String _format;
		private final String _content;

		ReceivedEvent(UUID eventId, UUID taskId, UUID clientTaskId, String userName, String messageName,
				boolean completionEvent, String format, String content)
		{
			_eventId = eventId;
			_taskId = taskId;
			_clientTaskId = clientTaskId;
			_userName = userName;
			_messageName = messageName;
			_completionEvent = completionEvent;
			_format = format;
			_content = content;
		}

		public UUID getEventId()
		{
			return _eventId;
		}

		/**
		 * The scheduled task's id, or the empty GUID for a task the user started on the device.
		 */
		public UUID getTaskId()
		{
			return _taskId;
		}

		public UUID getClientTaskId()
		{
			return _clientTaskId;
		}

		public String getUserName()
		{
			return _userName;
		}

		public String getMessageName()
		{
			return _messageName;
		}

		public boolean isCompletionEvent()
		{
			return _completionEvent;
		}

		public String getFormat()
		{
			return _format;
		}

		/**
		 * The event's data, decompressed.
		 */
		public String getContent()
		{
			return _content;
		}
	}

	/**
	 * The data of a task the app completed: the form's name and its data items by name.
	 */
	public static final class CompletedTask
	{
		private final ReceivedEvent _event;
		private final String _formName;
		private final Map<String, String> _dataItems;

		CompletedTask(ReceivedEvent event, String formName, Map<String, String> dataItems)
		{
			_event = event;
			_formName = formName;
			_dataItems = Collections.unmodifiableMap(new LinkedHashMap<String, String>(dataItems));
		}

		public ReceivedEvent getEvent()
		{
			return _event;
		}

		public String getFormName()
		{
			return _formName;
		}

		public Map<String, String> getDataItems()
		{
			return _dataItems;
		}
	}

	/**
	 * A request message (task queue or registration SendRequest, or integration workflow
	 * ProcessRequest) and the reply the server gave.
	 */
	public static final class Request
	{
		private final String _service;
		private final String _userName;
		private final String _messageName;
		private final Map<String, String> _dataItems;
		private final String _content;
		private final String _reply;

		Request(String service, String userName, String messageName, Map<String, String> dataItems, String content, String reply)
		{
			_service = service;
			_userName = userName;
			_messageName = messageName;
			_dataItems = Collections.unmodifiableMap(new LinkedHashMap<String, String>(dataItems));
			_content = content;
			_reply = reply;
		}

		public String getService()
		{
			return _service;
		}

		/**
		 * The signed-in user, null for an anonymous (registration service) request.
		 */
		public String getUserName()
		{
			return _userName;
		}

		public String getMessageName()
		{
			return _messageName;
		}

		public Map<String, String> getDataItems()
		{
			return _dataItems;
		}

		public String getContent()
		{
			return _content;
		}

		public String getReply()
		{
			return _reply;
		}
	}

	public static final class LogUpload
	{
		private final String _environment;
		private final String _user;
		private final String _senderUserName;
		private final byte[] _compressedLog;
		private final String _logText;

		LogUpload(String environment, String user, String senderUserName, byte[] compressedLog, String logText)
		{
			_environment = environment;
			_user = user;
			_senderUserName = senderUserName;
			_compressedLog = compressedLog;
			_logText = logText;
		}

		public String getEnvironment()
		{
			return _environment;
		}

		/**
		 * The user parameter of AddMobileLogData.
		 */
		public String getUser()
		{
			return _user;
		}

		/**
		 * The user of the security header, null when the upload came without one.
		 */
		public String getSenderUserName()
		{
			return _senderUserName;
		}

		public byte[] getCompressedLog()
		{
			return _compressedLog.clone();
		}

		/**
		 * The log unzipped (null when the upload was not gzip data).
		 */
		public String getLogText()
		{
			return _logText;
		}
	}

	public static final class LogAttachment
	{
		private final UUID _logEntryId;
		private final String _fileName;
		private final byte[] _fileData;

		LogAttachment(UUID logEntryId, String fileName, byte[] fileData)
		{
			_logEntryId = logEntryId;
			_fileName = fileName;
			_fileData = fileData;
		}

		public UUID getLogEntryId()
		{
			return _logEntryId;
		}

		public String getFileName()
		{
			return _fileName;
		}

		public byte[] getFileData()
		{
			return _fileData.clone();
		}
	}

	public static final class GpsCoordinate
	{
		private final String _operativeName;
		private final String _latitude;
		private final String _longitude;
		private final String _dateTimeStamp;
		private final Map<String, String> _fields;

		GpsCoordinate(Map<String, String> fields)
		{
			_fields = Collections.unmodifiableMap(new LinkedHashMap<String, String>(fields));
			_operativeName = fields.get("OperativeName");
			_latitude = fields.get("Latitude");
			_longitude = fields.get("Longitude");
			_dateTimeStamp = fields.get("DateTimeStamp");
		}

		public String getOperativeName()
		{
			return _operativeName;
		}

		public String getLatitude()
		{
			return _latitude;
		}

		public String getLongitude()
		{
			return _longitude;
		}

		public String getDateTimeStamp()
		{
			return _dateTimeStamp;
		}

		/**
		 * Every field of the coordinate as sent (Accuracy, JobDataXml, Speed, ...).
		 */
		public Map<String, String> getFields()
		{
			return _fields;
		}
	}

	/**
	 * A mail the server would have sent (the temporary password of a reset).
	 */
	public static final class Email
	{
		private final String _to;
		private final String _subject;
		private final String _body;

		Email(String to, String subject, String body)
		{
			_to = to;
			_subject = subject;
			_body = body;
		}

		public String getTo()
		{
			return _to;
		}

		public String getSubject()
		{
			return _subject;
		}

		public String getBody()
		{
			return _body;
		}
	}
}
