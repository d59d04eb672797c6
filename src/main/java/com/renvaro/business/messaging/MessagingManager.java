/*
 * Keeps the device's copy of the user's messages in step with the server and serves it to the UI.
 * A single enum instance holds a map from id to Message, loaded from the encrypted files on the
 * first sync. synchroniseMessages, markMessageAsRead and markMessageAsDeleted each queue work on a
 * shared thread pool and lock the instance, so only one of them changes the map at a time. After
 * each change, registered listeners receive a freshly sorted list. getMessage and
 * getNumberOfUnreadMessages read the map without taking the lock.
 */
package com.renvaro.business.messaging;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.comms.AcknowledgeMessagesCommsRequest;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.GetUserMessageUpdatesCommsRequest;
import com.renvaro.business.comms.GetUserMessagesCommsRequest;
import com.renvaro.business.comms.MarkMessageAsDeletedCommsRequest;
import com.renvaro.business.comms.MarkMessageAsReadCommsRequest;
import com.renvaro.business.usernotifications.NewMessageUserNotification;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.messaging.MessageRecipientStatus;
import com.renvaro.services.messaging.UserMessage;
import com.renvaro.services.messaging.UserMessageStatus;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum MessagingManager {
	Instance;
	
	private static final String MessagingDirectoryName = "Messaging";
	private static File _messagingDirectory;
	/**
	 * Shared by the three background operations. A cached pool can run several tasks at once, but
	 * each task locks the instance, so they take turns.
	 */
	private static ExecutorService _threadPool = Executors.newCachedThreadPool();
	
	/**
	 * Resolves Messaging under the app data directory on first use and creates it if absent. mkdir
	 * makes only that last level, so the data directory must already exist. No lock guards the
	 * first call.
	 */
	public static File getMessagingDirectory() {
		if (_messagingDirectory == null) {
			_messagingDirectory = new File(
					ApplicationBase.getDataDirectory(),
					MessagingDirectoryName);
			if (!_messagingDirectory.exists()) {
				_messagingDirectory.mkdir();
			}
		}
		return _messagingDirectory;
	}
	
	/**
	 * Null until the first sync runs loadMessages; volatile so that the unlocked readers see the
	 * map once it is assigned.
	 */
	private volatile ConcurrentHashMap<UUID, Message> _messages;
	private MessagesUpdatedEventListenerSupport _messagesUpdatedSupport =
			new MessagesUpdatedEventListenerSupport();
	
	public void synchroniseMessages() {
		_threadPool.execute(
				new Runnable() {
					@Override
					public void run() {
						// Uses the same monitor as getMessages and the mark operations, so a sync
						// never interleaves with them.
						synchronized (MessagingManager.Instance) {
							try {
								if (_messages == null) {
									loadMessages();
								}
								
								// Reports every id held here with its current status. The reply
								// lists ids whose status should be applied, including ids not held
								// here yet.
								List<UserMessageStatus> userMessageStatuses =
										new ArrayList<UserMessageStatus>();
								for (UUID id : _messages.keySet()) {
									UserMessageStatus messageStatus =
											new UserMessageStatus();
									messageStatus.setId(id);
									messageStatus.setStatus(_messages.get(id).getStatus());
									userMessageStatuses.add(messageStatus);
								}
								GetUserMessageUpdatesCommsRequest getUpdatesRequest =
										new GetUserMessageUpdatesCommsRequest(userMessageStatuses);
								CommsScheduler.Instance.send(getUpdatesRequest);
								if (getUpdatesRequest.getSucceeded()) {
									List<UUID> newMessageIds =
											new ArrayList<UUID>();
									for (UserMessageStatus messageStatus : getUpdatesRequest.getMessages()) {
										Message message =
												_messages.get(messageStatus.getId());
										// Unknown id: a placeholder is added and its id kept, so
										// that its content is fetched below; it is not saved until
										// that fetch fills it.
										if (message == null) {
											message = new Message(messageStatus.getId(), messageStatus.getStatus());
											_messages.put(messageStatus.getId(), message);
											newMessageIds.add(messageStatus.getId());
										}
										else {
											// A Deleted status removes the entry and its file
											// instead of being stored; any other status is stored
											// and saved.
											if (!messageStatus.getStatus().equals(MessageRecipientStatus.Deleted)) {
												message.setStatus(messageStatus.getStatus());
												message.save();
											}
											else {
												_messages.remove(messageStatus.getId());
												message.delete();
											}
										}
									}
									if (newMessageIds.size() > 0) {
										GetUserMessagesCommsRequest getNewMessagesRequest =
												new GetUserMessagesCommsRequest(newMessageIds);
										CommsScheduler.Instance.send(getNewMessagesRequest);
										if (getNewMessagesRequest.getSucceeded()) {
											// Ids that were requested but are missing from the
											// reply stay in the map as placeholders with null
											// fields.
											for (UserMessage userMessage : getNewMessagesRequest.getUserMessages()) {
												Message message =
														_messages.get(userMessage.getId());
												message.setSentAt(userMessage.getSentAt());
												message.setTo(userMessage.getTo());
												message.setFrom(userMessage.getFrom());
												message.setSubject(userMessage.getSubject());
												message.setContent(userMessage.getContent());
												message.save();
												
												NewMessageUserNotification notification =
														new NewMessageUserNotification(
																ApplicationBase.getGlobalContext(),
																userMessage);
												// The notification id is the UUID's hashCode, so
												// repeated notices for one message reuse the same
												// int.
												UserNotificationPublisher.publish(
														userMessage.getId().hashCode(),
														notification);
											}
										}
										else {
											EventLog.logException(
													LogSeverity.Error,
													getNewMessagesRequest.getException(),
													"Error getting messages");
											// Drops the unfilled placeholders, so the next sync
											// does not report them and treats them as new if the
											// server lists them again.
											for (UUID id : newMessageIds) {
												_messages.remove(id);
											}
										}
									}
									// Runs even if fetching the new bodies failed; placeholders
									// that were not filled have been removed above.
									acknowledgeMessages();
								}
								else {
									// When the update request fails, the map is unchanged and no
									// acknowledgement is sent.
									EventLog.logException(
											LogSeverity.Error,
											getUpdatesRequest.getException(),
											"Error getting message updates");
								}
							}
							catch (Exception exception) {
								// Any exception, such as a failed save, ends this run; changes
								// already made to the map are kept.
								EventLog.logException(
										LogSeverity.Error,
										exception,
										"Error synchronising messages");
							}
						}
					}
				});
	}
	
	/**
	 * Builds a new map from every file in the directory. A file that fails to load is logged as a
	 * warning and skipped, so the remaining files still load.
	 */
	private void loadMessages() {
		_messages = new ConcurrentHashMap<UUID, Message>();
		for (File file : getMessagingDirectory().listFiles()) {
			try {
				Message message = new Message(file);
				_messages.put(UUID.fromString(StringUtility.substringBeforeLast(file.getName(), '.')), message);
			}
			catch (Exception exception) {
				EventLog.logException(
						LogSeverity.Warning,
						exception,
						"Unable to load message " + file.getName());
			}
		}
	}
	
	/**
	 * Runs under the sync's lock. Moves each Created message to Received in memory only, with no
	 * save, notifies listeners, then tells the server which ids were received.
	 */
	private void acknowledgeMessages() {
		List<UUID> acknowledgeIds =
				new ArrayList<UUID>();
		for (Message message : _messages.values()) {
			if (message.getStatus().equals(MessageRecipientStatus.Created)) {
				acknowledgeIds.add(message.getId());
				message.setStatus(MessageRecipientStatus.Received);
			}
		}
		onMessagesUpdated();
		// Sent even when no message was Created, with an empty id list.
		AcknowledgeMessagesCommsRequest acknowledgeRequest =
				new AcknowledgeMessagesCommsRequest(acknowledgeIds);
		CommsScheduler.Instance.send(acknowledgeRequest);
		if (!acknowledgeRequest.getSucceeded()) {
			EventLog.logException(
					LogSeverity.Error,
					acknowledgeRequest.getException(),
					"Error acknowledging messages");
		}
	}
	
	public List<Message> getMessages() {
		// Blocks while a background operation holds the lock. onMessagesUpdated calls this from
		// inside that lock on the same thread, which works because Java monitors are reentrant.
		synchronized (MessagingManager.Instance) {
			if (_messages != null) {
				List<Message> messages =
						new ArrayList<Message>(_messages.values());
				Collections.sort(
						messages,
						new Comparator<Message>() {
							@Override
							public int compare(Message lhs, Message rhs) {
								// Sorts newest first. A placeholder whose sentAt is null sorts
								// last.
								if (lhs.getSentAt() == null || rhs.getSentAt() == null) {
									// Both null gives 0 - 0 = 0. Only lhs null gives 1 - 0 = 1,
									// which puts lhs after rhs.
									return (lhs.getSentAt() == null ? 1 : 0) - (rhs.getSentAt() == null ? 1 : 0);
								}
								// Reversed comparison: a message sent at 11:00 comes before one
								// sent at 10:00.
								return rhs.getSentAt().compareTo(lhs.getSentAt());
							}
						});
				return messages;
			}
			else {
				return new ArrayList<Message>();
			}
		}
	}
	
	/**
	 * Not synchronised, unlike getMessages; the map is concurrent, so the UI never waits for a
	 * sync. Returns null before the first sync and for unknown ids.
	 */
	public Message getMessage(UUID id) {
		if (_messages != null) {
			return _messages.get(id);
		}
		else {
			return null;
		}
	}
	
	public void markMessageAsRead(final UUID id) {
		_threadPool.execute(
				new Runnable() {
					@Override
					public void run() {
						synchronized (MessagingManager.Instance) {
							try {
								// If the map is not loaded or the id is unknown, the
								// NullPointerException that follows is caught below and the server
								// is never called.
								Message message =
										_messages.get(id);
								// The local save and the listener notice happen before the server
								// call and are not rolled back if that call fails.
								message.setStatus(MessageRecipientStatus.Read);
								message.save();
								onMessagesUpdated();
								MarkMessageAsReadCommsRequest markMessageAsRead =
										new MarkMessageAsReadCommsRequest(id);
								CommsScheduler.Instance.send(markMessageAsRead);
								if (!markMessageAsRead.getSucceeded()) {
									EventLog.logException(
											LogSeverity.Error,
											markMessageAsRead.getException(),
											"Error marking message as read: " + id.toString());
								}
							}
							catch (Exception exception) {
								EventLog.logException(
										LogSeverity.Error,
										exception,
										"Error marking message as read");
							}
						}
					}
				});
	}
	
	/**
	 * The local delete happens before the server call and is not undone if that call fails. There
	 * is no catch here; an unknown id is only sent to the server.
	 */
	public void markMessageAsDeleted(final UUID id) {
		_threadPool.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (MessagingManager.Instance) {
					// Also copes with a call made before the first sync; listeners are still
					// notified and the server request is still sent.
					Message message = _messages != null ? _messages.get(id) : null;
					if (message != null) {
						_messages.remove(id);
						message.delete();
					}
					onMessagesUpdated();
					MarkMessageAsDeletedCommsRequest markMessageAsDeleted =
							new MarkMessageAsDeletedCommsRequest(id);
					CommsScheduler.Instance.send(markMessageAsDeleted);
					if (!markMessageAsDeleted.getSucceeded()) {
						EventLog.logException(
								LogSeverity.Error,
								markMessageAsDeleted.getException(),
								"Error marking message as deleted: " + id.toString());
					}
				}
			}
		});
	}
	
	public void registerMessagesUpdatedListener(MessagesUpdatedEventListener listener) {
		_messagesUpdatedSupport.registerListener(listener);
	}
	
	public void unregisterMessagesUpdatedListener(MessagesUpdatedEventListener listener) {
		_messagesUpdatedSupport.unregisterListener(listener);
	}
	
	/**
	 * Builds the sorted list only when a listener is registered, and is always called while the
	 * instance lock is held.
	 */
	private void onMessagesUpdated() {
		if (_messagesUpdatedSupport.hasListeners()) {
			_messagesUpdatedSupport.fireEvent(new DataEventObject<List<Message>>(this, getMessages()));
		}
	}
	
	/**
	 * Created and Received both count as unread; Read does not. Not synchronised; the map is
	 * concurrent, so a sync running meanwhile cannot break the count.
	 */
	public int getNumberOfUnreadMessages() {
		int numberOfUnreadMessages =
				0;
		if (_messages != null) {
			for (Message message : _messages.values()) {
				if (message.getStatus().equals(MessageRecipientStatus.Created) ||
					message.getStatus().equals(MessageRecipientStatus.Received)) {
					numberOfUnreadMessages++;
				}
			}
		}
		return numberOfUnreadMessages;
	}
}
