// Stand-in for the app's back-end services (no registry serves them): reads the stand-in server's
// data files (stubs/server/data, described in stubs/server/README.md) into a fresh ServerState.
package com.renvaro.server;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import org.w3c.dom.Element;

final class ServerData
{
	private ServerData()
	{
	}

	static ServerState load(File directory) throws IOException
	{
		if (!directory.isDirectory())
		{
			throw new IOException("The data directory " + directory.getAbsolutePath() + " does not exist.");
		}
		ServerState state = new ServerState();
		loadSettings(state, Xml.parse(new File(directory, "server.xml")).getDocumentElement());
		loadUsers(state, Xml.parse(new File(directory, "users.xml")).getDocumentElement());
		for (Element setting : Xml.children(Xml.parse(new File(directory, "devicesettings.xml")).getDocumentElement(), "Setting"))
		{
			state.deviceSettings.put(setting.getAttribute("name"), setting.getAttribute("value"));
		}
		loadReferenceFiles(state, new File(directory, "referencedata"));
		for (File file : files(new File(directory, "taskresources")))
		{
			state.taskResources.put(file.getName(), Files.readAllBytes(file.toPath()));
		}
		loadTasks(state, Xml.parse(new File(directory, "tasks.xml")).getDocumentElement());
		loadMessages(state, directory, Xml.parse(new File(directory, "messages.xml")).getDocumentElement());
		for (Element item : Xml.children(Xml.parse(new File(directory, "notifications.xml")).getDocumentElement(), "Notification"))
		{
			ServerState.Notification notification = new ServerState.Notification(UUID.fromString(item.getAttribute("id")),
					item.getAttribute("type"), item.getAttribute("user"), Instant.parse(item.getAttribute("receivedAt")));
			state.notifications.put(notification.id, notification);
		}
		return state;
	}

	private static void loadSettings(ServerState state, Element server)
	{
		state.environment = Xml.attribute(server, "environment", state.environment);
		Element passTokens = Xml.child(server, "PassTokens");
		if (passTokens != null)
		{
			state.passTokenLifetimeMinutes = Integer.parseInt(passTokens.getAttribute("lifetimeMinutes"));
		}
		Element passwords = Xml.child(server, "Passwords");
		if (passwords != null)
		{
			state.passwordLifetimeDays = Integer.parseInt(passwords.getAttribute("lifetimeDays"));
			state.passwordMinimumLength = Integer.parseInt(passwords.getAttribute("minimumLength"));
		}
		Element client = Xml.child(server, "Client");
		if (client != null)
		{
			state.minimumClientVersion = client.getAttribute("minimumVersion");
			state.clientUpdatePath = client.getAttribute("updatePath");
		}
		Element notifications = Xml.child(server, "Notifications");
		if (notifications != null)
		{
			state.notificationResendSeconds = Integer.parseInt(notifications.getAttribute("resendSeconds"));
		}
		for (Element form : Xml.descendants(Xml.child(server, "ProfileForms"), "Form"))
		{
			state.profileForms.add(form.getAttribute("name"));
		}
		Element newUser = Xml.child(server, "NewUser");
		for (Element permission : Xml.children(newUser, "Permission"))
		{
			state.newUserPermissions.add(permission(permission));
		}
		for (Element property : Xml.children(newUser, "Property"))
		{
			state.newUserProperties.put(property.getAttribute("name"), property.getAttribute("value"));
		}
	}

	private static void loadUsers(ServerState state, Element users)
	{
		for (Element item : Xml.children(users, "User"))
		{
			ServerState.User user = new ServerState.User(item.getAttribute("name"));
			user.password = item.getAttribute("password");
			user.displayName = item.getAttribute("displayName");
			user.passwordExpiresAt = item.hasAttribute("passwordExpires") ? Instant.parse(item.getAttribute("passwordExpires")) : null;
			user.encryptionKey = Base64.getDecoder().decode(item.getAttribute("encryptionKey"));
			user.lockedOut = Boolean.parseBoolean(item.getAttribute("lockedOut"));
			for (Element property : Xml.children(item, "Property"))
			{
				user.properties.put(property.getAttribute("name"), property.getAttribute("value"));
			}
			for (Element permission : Xml.children(item, "Permission"))
			{
				user.permissions.add(permission(permission));
			}
			state.addUser(user);
		}
	}

	private static ServerState.Permission permission(Element item)
	{
		return new ServerState.Permission(item.getAttribute("action"), item.getAttribute("resource"),
				Xml.attribute(item, "displayName", null), Xml.attribute(item, "externalName", null));
	}

	/**
	 * The folders under referencedata are named after the file types (Resource, Database); each
	 * file in them has a versioned name, base.VVVVVVVV.ext with an 8-character version.
	 */
	private static void loadReferenceFiles(ServerState state, File directory) throws IOException
	{
		for (File typeDirectory : files(directory))
		{
			for (File file : files(typeDirectory))
			{
				String fileName = file.getName();
				int extension = fileName.lastIndexOf('.');
				int version = fileName.lastIndexOf('.', extension - 1);
				if (version < 1 || extension - version != 9)
				{
					throw new IOException(file + " does not have a versioned name (base.VVVVVVVV.ext).");
				}
				byte[] content = Files.readAllBytes(file.toPath());
				state.referenceFiles.add(new ServerState.ReferenceFile(fileName,
						fileName.substring(0, version) + fileName.substring(extension),
						fileName.substring(version + 1, extension), typeDirectory.getName(), content, md5(content)));
			}
		}
	}

	private static void loadTasks(ServerState state, Element tasks)
	{
		for (Element item : Xml.children(tasks, "ScheduledTask"))
		{
			Element data = Xml.child(item, "Data");
			String format = Xml.attribute(data, "format", "Xml");
			Element content = Xml.child(data, null);
			ServerState.ScheduledTask task = new ServerState.ScheduledTask(UUID.fromString(item.getAttribute("id")),
					item.getAttribute("user"), UUID.fromString(item.getAttribute("formTypeId")),
					Instant.parse(item.getAttribute("createdAt")), format,
					content != null ? Xml.toString(content) : data.getTextContent().trim());
			task.state = Xml.attribute(item, "state", task.state);
			state.tasks.put(task.id, task);
		}
	}

	private static void loadMessages(ServerState state, File directory, Element messages) throws IOException
	{
		for (Element item : Xml.children(messages, "Message"))
		{
			ServerState.Message message = new ServerState.Message(UUID.fromString(item.getAttribute("id")),
					item.getAttribute("to"), item.getAttribute("from"), item.getAttribute("subject"),
					Instant.parse(item.getAttribute("sentAt")), Xml.text(item, "Content").trim(),
					Xml.attribute(item, "status", "Created"));
			for (Element attachment : Xml.children(item, "Attachment"))
			{
				message.attachments.put(attachment.getAttribute("name"),
						Files.readAllBytes(new File(directory, attachment.getAttribute("file")).toPath()));
			}
			state.messages.put(message.id, message);
		}
	}

	private static File[] files(File directory)
	{
		// Hidden files (.gitkeep and the like) are not data.
		File[] files = directory.listFiles(file -> !file.getName().startsWith("."));
		if (files == null)
		{
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/**
	 * The MD5 of the bytes as 32 lower-case hexadecimal digits, the checksum the app verifies.
	 */
	static String md5(byte[] content)
	{
		try
		{
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
