// Stand-in for the app's back-end services (no registry serves them): the notification service of
// the stand-in server: long-poll waits for the notifications of data/notifications.xml and those
// the server raises itself (UserProperties after a profile form is completed, or a test's
// ServerState.postNotification).
package com.renvaro.server;

import java.time.Duration;
import java.time.Instant;

final class NotificationEndpoint extends Endpoint
{
	private static final String Notification = DataContracts + "Notification";
	private static final int LongestWaitSeconds = 300;

	NotificationEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Notification", "NotificationService.svc");
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		synchronized (_state)
		{
			switch (request.getOperation())
			{
				case "WaitForNotification":
					waitForNotification(request.getUserName(),
							Math.min(LongestWaitSeconds, Math.max(0, request.integer("secondsToWait", 0))), reply);
					break;
				case "CancelWait":
					Integer cancelled = _state.cancelledWaits.get(request.getUserName().toLowerCase());
					_state.cancelledWaits.put(request.getUserName().toLowerCase(), cancelled == null ? 1 : cancelled + 1);
					_state.notifyAll();
					break;
				case "AcknowledgeNotification":
					ServerState.Notification notification = _state.notifications.get(request.uuid("notificationId"));
					if (notification == null || !notification.userName.equalsIgnoreCase(request.getUserName()))
					{
						throw SoapFaultException.service(SoapFaultException.NotificationUnknown, "The notification is unknown.");
					}
					if (notification.acknowledgedAt == null)
					{
						notification.acknowledgedAt = Instant.now();
					}
					break;
				case "GetOutstandingNotificationsForUser":
					reply.start("GetOutstandingNotificationsForUserResult");
					String userName = request.required("userName");
					for (ServerState.Notification outstanding : _state.notifications.values())
					{
						if (outstanding.userName.equalsIgnoreCase(userName) && outstanding.acknowledgedAt == null)
						{
							writeDetails(outstanding, reply);
						}
					}
					reply.end();
					break;
				default:
					throw SoapFaultException.actionNotSupported(request.getSoapAction());
			}
		}
	}

	/**
	 * Returns the user's oldest unacknowledged notification that has not been sent within the
	 * resend interval, waiting for one up to the given time. A CancelWait by the same user ends
	 * the wait. Called holding the state's monitor.
	 */
	private void waitForNotification(String userName, int seconds, XmlWriter reply)
	{
		String key = userName.toLowerCase();
		Integer cancelledAtStart = _state.cancelledWaits.get(key);
		Instant deadline = Instant.now().plusSeconds(seconds);
		String status = "NoItem";
		ServerState.Notification found = null;
		try
		{
			while (true)
			{
				Instant now = Instant.now();
				Instant nextResend = null;
				for (ServerState.Notification notification : _state.notifications.values())
				{
					if (!notification.userName.equalsIgnoreCase(userName) || notification.acknowledgedAt != null)
					{
						continue;
					}
					Instant due = notification.lastSentAt == null ? now
							: notification.lastSentAt.plusSeconds(_state.notificationResendSeconds);
					if (!due.isAfter(now))
					{
						found = notification;
						break;
					}
					nextResend = nextResend == null || due.isBefore(nextResend) ? due : nextResend;
				}
				if (found != null)
				{
					status = "ItemPending";
					break;
				}
				Integer cancelled = _state.cancelledWaits.get(key);
				if (cancelled != null && !cancelled.equals(cancelledAtStart))
				{
					status = "CancelledWait";
					break;
				}
				Instant wakeAt = nextResend != null && nextResend.isBefore(deadline) ? nextResend : deadline;
				long millis = Duration.between(now, wakeAt).toMillis();
				if (!now.isBefore(deadline))
				{
					break;
				}
				_state.wait(Math.max(1, millis));
			}
		}
		catch (InterruptedException e)
		{
			// The server is stopping.
			Thread.currentThread().interrupt();
		}
		if (found != null)
		{
			Instant now = Instant.now();
			if (found.firstSentAt == null)
			{
				found.firstSentAt = now;
			}
			found.lastSentAt = now;
			found.sendCount++;
		}
		reply.start("WaitForNotificationResult");
		if (found == null)
		{
			reply.nil(Notification, "Notification");
		}
		else
		{
			reply.start(Notification, "Notification");
			reply.value("Id", found.id);
			reply.value("Type", found.type);
			reply.value("UserName", found.userName);
			reply.end();
		}
		reply.value(Notification, "Status", status);
		reply.end();
	}

	/**
	 * Members in the order of the app's NotificationDetails properties, which it reads by position.
	 */
	private static void writeDetails(ServerState.Notification notification, XmlWriter reply)
	{
		reply.start(Notification, "NotificationDetails");
		reply.value("Id", notification.id);
		reply.value("Type", notification.type);
		reply.value("UserName", notification.userName);
		reply.value("AcknowledgedAt", isoTime(notification.acknowledgedAt));
		reply.value("FirstSentAt", isoTime(notification.firstSentAt));
		reply.value("LastSentAt", isoTime(notification.lastSentAt));
		reply.value("ReceivedAt", isoTime(notification.receivedAt));
		reply.value("SendCount", notification.sendCount);
		reply.value("Status", notification.sendCount == 0 ? "Pending" : "Sent");
		reply.end();
	}
}
