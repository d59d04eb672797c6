/*
 * Refreshes the signed-in user's properties whenever a notification arrives under the
 * "UserProperties" key. create builds a handler only when NotificationManager reports no
 * subscriber for that key. notificationReceived hands the refresh to a background thread and
 * acknowledges the notification at once, without waiting for the refresh to finish.
 */
package com.renvaro.selfservice;

import com.renvaro.business.NotificationHandler;
import com.renvaro.business.NotificationManager;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.services.notification.NotificationInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserPropertiesNotificationHandler extends NotificationHandler {

    private UserPropertiesNotificationHandler() {
        super("UserProperties");
    }

    @Override
    public void notificationReceived(NotificationInfo notificationInfo) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute( new UpdateUserProperties(notificationInfo)) ;
        // shutdown still lets the one queued task run, and the executor's thread ends once that
        // task finishes.
        executor.shutdown();

        acknowledgeNotification(notificationInfo);
    }

    public static void create() {
        if (!NotificationManager.getInstance().hasSubscriber("UserProperties")) {
            new UserPropertiesNotificationHandler();
        }
    }

    private class UpdateUserProperties implements Runnable {

        private NotificationInfo _notification;

        UpdateUserProperties (NotificationInfo notification) {
            _notification = notification;
        }

        @Override
        public void run() {
            NewUserCredentials creds = NewAuthenticator.getInstance().getCurrentCredentials();
            // With no signed-in user there is nothing to refresh.
            if (creds == null) {
                return;
            }

            // An IllegalStateException from the refresh is only printed; any other exception ends
            // the task on the executor's thread.
            try {
                creds.refreshProperties();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }
}
