/*
 * Posts and removes UserNotifications through the system NotificationManager by numeric ID.
 * Posting again under an ID already shown replaces that notification.
 */
package com.renvaro.business.usernotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;

public final class UserNotificationPublisher
{
    public static void publish(int notificationId,UserNotification userNotification)
    {
        // A null result means the notification had no content text, so nothing is posted and any
        // notification already shown under this ID stays as it was.
        Notification notification = userNotification.getNotification();
        
        if (notification == null)
        {
            return;
        }
        
        // Uses the application's global context rather than the context the notification was built
        // with.
        Context appContext = ApplicationBase.getGlobalContext();
        
        String ns = Context.NOTIFICATION_SERVICE;

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(ns);
        
        notificationManager.notify(notificationId, notification);
    }
    
    public static void unpublish(int notificationId)
    {
        Context appContext = ApplicationBase.getGlobalContext();
        
        String ns = Context.NOTIFICATION_SERVICE;

        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(ns);
        
        // Cancelling an ID that is not showing does nothing.
        notificationManager.cancel(notificationId);
    }
}
