/*
 * Declares one callback that implementers receive, taking a NotificationInfo argument and
 * returning nothing.
 */
package com.renvaro.business;

import com.renvaro.services.notification.NotificationInfo;

public interface INotificationSubscriber {
    void notificationReceived(NotificationInfo notification);
}
