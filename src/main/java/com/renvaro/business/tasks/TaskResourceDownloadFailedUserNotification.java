package com.renvaro.business.tasks;

import android.content.Context;

import com.renvaro.business.R;
import com.renvaro.business.usernotifications.UserNotification;

/**
 * A UserNotification subclass used to notify that a task resource download failed.
 */
public class TaskResourceDownloadFailedUserNotification extends UserNotification {

	/**
	 * The key for the notification.
	 */
    public final static int NotificationId = 0xFF05;
    
    /**
     * Shown as the notification body, while the ticker and title use the shared download-failed
     * string.
     */
    private String _message;

    /**
     * Constructor.
     * @param message A string message associated with the notification.
     */
    public TaskResourceDownloadFailedUserNotification(Context context, String message) {
        // The context is passed to UserNotification, which supplies getString for the fixed texts
        // below.
        super(context);
        _message = message;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvaro.business.usernotifications.UserNotification#getTickerText()
     */
    @Override
    protected String getTickerText() {
        // The ticker and the title use the same resource string. Only the content text carries
        // details of the failure.
        return getString(R.string.business_download_task_resource_failed_notification);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvaro.business.usernotifications.UserNotification#getContentTitleText()
     */
    @Override
    protected String getContentTitleText() {
        return getString(R.string.business_download_task_resource_failed_notification);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvaro.business.usernotifications.UserNotification#getContentText()
     */
    @Override
    protected String getContentText() {
        // This may be null. No default message is substituted when none was given.
        return _message;
    }
}
