/*
 * Routes incoming notifications to at most one subscriber per type. createInstance must run before
 * getInstance returns anything. onNotificationReceived logs every notification and drops it when
 * nobody is signed in, when it names no user, or when its user differs from the current one. It
 * then calls the matching subscriber and logs, rather than rethrows, any Throwable the subscriber
 * raises.
 */
package com.renvaro.business;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.common.Guard;
import com.renvaro.common.QualifiedUserName;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.notification.NotificationInfo;
import com.renvaro.utilities.EventLog;

import java.util.HashMap;

public class NotificationManager {

    private static final String TAG = "NotificationManager";
    private static NotificationManager instance;
    /**
     * Maps each notification type to its single subscriber.
     */
    private HashMap<String, INotificationSubscriber> _subscribers = new HashMap<String, INotificationSubscriber>();

    public static void createInstance() {
        // Replaces any earlier instance, and with it all of that instance's subscribers.
        instance = new NotificationManager();
    }

    public static NotificationManager getInstance() {
        return instance;
    }

    public void subscribe(INotificationSubscriber subscriber, String notificationType) {
        Guard.argumentNotNull(subscriber, "subscriber");
        Guard.argumentNotNullOrEmpty(notificationType, "notificationType");
        // A duplicate type is rejected instead of silently replacing the existing subscriber.
        if (_subscribers.containsKey(notificationType)) {
            throw new IllegalArgumentException(String.format("A subscriber for notifications of type '%s' has already been added", notificationType));
        }
        _subscribers.put(notificationType, subscriber);
    }

    public boolean hasSubscriber(String notificationType) {
        return _subscribers.containsKey(notificationType);
    }

    public void onNotificationReceived(NotificationInfo notification) {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Notification: " + notification.getId() + " " + notification.getType() + " " + notification.getUserName());

        // With no signed-in credentials the notification is dropped after being logged, which also
        // keeps the later getCurrentCredentials call from being null.
        if (NewAuthenticator.getInstance().getCurrentCredentials() == null) {
            return;
        }

        if (StringUtility.isNullOrEmpty(notification.getUserName())) {
            return;
        }

        QualifiedUserName notificationUserName = new QualifiedUserName(notification.getUserName());
        QualifiedUserName currentUserName = NewAuthenticator.getInstance().getCurrentCredentials().getQualifiedUserName();
        if (!isCurrentUser(currentUserName, notificationUserName)) {
            EventLog.addLogEntry(TAG, LogSeverity.Trace, String.format("Received notification for another user. Current=%1$s, Notification=%2$s",
                    currentUserName.toString(), notificationUserName.toString()));
            return;
        }

        // Catching Throwable means a failing subscriber, even one raising an Error, is logged here
        // and never reaches the caller.
        try {
            if (_subscribers.containsKey(notification.getType())) {
                _subscribers.get(notification.getType()).notificationReceived(notification);
            } else {
                EventLog.addLogEntry(TAG, LogSeverity.Trace, "No subscriber for notification " + notification.getType());
            }
        } catch (Throwable ex) {
            EventLog.logException(TAG, LogSeverity.Error, ex, "Exception receiving notification");
        }
    }

    private boolean isCurrentUser(QualifiedUserName currentUserName, QualifiedUserName notificationUserName) {
        // Domains are compared only when both names have one. If either lacks a domain, only the
        // user names are compared, case-insensitively, so a name without a domain matches that
        // user in any domain.
        if (currentUserName.hasDomain() && notificationUserName.hasDomain()) {
            return currentUserName.getDomain().equalsIgnoreCase(notificationUserName.getDomain()) &&
                    currentUserName.getUserName().equalsIgnoreCase(notificationUserName.getUserName());
        } else {
            return currentUserName.getUserName().equalsIgnoreCase(notificationUserName.getUserName());
        }
    }
}
