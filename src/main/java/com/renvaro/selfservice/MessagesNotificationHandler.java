/*
 * Handles notifications of the Message type by starting a message sync and then acknowledging the
 * notification. create() builds a handler only when NotificationManager has no Message subscriber
 * yet.
 */
package com.renvaro.selfservice;

import com.renvaro.business.NotificationHandler;
import com.renvaro.business.NotificationManager;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.services.notification.NotificationInfo;

public class MessagesNotificationHandler extends NotificationHandler {

	private MessagesNotificationHandler() {
		super("Message");
	}

	@Override
	public void notificationReceived(NotificationInfo info) {

		MessagingManager.Instance.synchroniseMessages();
		acknowledgeNotification(info);
	}

	public static void create() {

		if(!NotificationManager.getInstance().hasSubscriber("Message")) {
			new MessagesNotificationHandler();
		}
	}
}
