/*
 * Handles "RequestLog" notifications by uploading the log on a background thread, archiving it,
 * and uploading again. The notification is acknowledged straight away. create constructs a handler
 * only when NotificationManager reports no subscriber under that name.
 */
package com.renvaro.selfservice;

import com.renvaro.business.LogUploader;
import com.renvaro.business.NotificationHandler;
import com.renvaro.business.NotificationManager;
import com.renvaro.services.notification.NotificationInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogRequestNotificationHandler extends NotificationHandler {

    private LogRequestNotificationHandler() {
        // The subscription name passed here is the same one create checks with hasSubscriber.
        super("RequestLog");
    }

    @Override
    public void notificationReceived(NotificationInfo notification) {
        // Each notification gets its own single-thread executor; shutdown lets the queued upload
        // finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new UploadLog(notification));
        executor.shutdown();

        // Acknowledged here without waiting for the upload.
        LogRequestNotificationHandler.acknowledgeNotification(notification);
    }

    public static void create() {
        // Repeat calls skip construction once a subscriber under "RequestLog" is present.
        if (!NotificationManager.getInstance().hasSubscriber("RequestLog")) {
            new LogRequestNotificationHandler();
        }
    }

	/**
	 * An inner class that keeps the notification it was created for; run executes on the
	 * executor's thread.
	 */
	private class UploadLog implements Runnable {

		private NotificationInfo _notification;
		
		UploadLog(NotificationInfo notification) {
			_notification = notification;
		}
		
		@Override
		public void run() {
			try {
				// Uploads before and after archiving. Any failure is logged and the background
				// thread then ends.
				LogUploader.uploadLog();
				com.renvaro.utilities.EventLog.archiveLog();
				LogUploader.uploadLog();
			} catch (Throwable exception) {
				com.renvaro.utilities.EventLog.logException(exception, "Requested log upload failed");
			}
		}
	}
}
