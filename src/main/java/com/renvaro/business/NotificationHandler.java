/*
 * Base for a handler of one notification type. Building a subclass registers it with the
 * NotificationManager singleton, which then calls notificationReceived, and
 * acknowledgeNotification sends an AcknowledgeNotificationCommsRequest through CommsScheduler.
 */
package com.renvaro.business;

import com.renvaro.business.comms.AcknowledgeNotificationCommsRequest;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.services.notification.NotificationInfo;

public abstract class NotificationHandler implements INotificationSubscriber {

    protected NotificationHandler(String notificationType) {
        // NotificationManager.createInstance must have run first, because getInstance otherwise
        // returns null; a second handler for the same type makes subscribe throw.
        NotificationManager.getInstance().subscribe(this, notificationType);
    }

    @Override
    public abstract void notificationReceived(NotificationInfo notification);

    protected static void acknowledgeNotification(NotificationInfo notification) {
        AcknowledgeNotificationCommsRequest request = new AcknowledgeNotificationCommsRequest(notification);
        CommsScheduler.Instance.send(request);
    }

}
