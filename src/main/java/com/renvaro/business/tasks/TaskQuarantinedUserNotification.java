package com.renvaro.business.tasks;

import android.content.Context;

import com.renvaro.business.R;
import com.renvaro.business.usernotifications.UserNotification;

/**
 * A UserNotification subclass used to notify that a downloaded task had been quarantined.
 */
public class TaskQuarantinedUserNotification extends UserNotification {

	/**
	 * The key for the notification.
	 */
    public final static int NotificationId = 0xFF03;
    
    /**
     * Shown as the notification body. Ticker and title use a fixed resource string instead.
     */
    private String _message;

    /**
     * Constructor.
     * @param message A string message associated with the notification.
     */
    public TaskQuarantinedUserNotification(Context context, String message) {
        // The context is passed to UserNotification, which supplies getString below.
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
        // The ticker and the title share one string, so only the content text tells one quarantine
        // notice from another.
        return getString(R.string.business_load_task_quarantined_notification);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvaro.business.usernotifications.UserNotification#getContentTitleText()
     */
    @Override
    protected String getContentTitleText() {
        return getString(R.string.business_load_task_quarantined_notification);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvaro.business.usernotifications.UserNotification#getContentText()
     */
    @Override
    protected String getContentText() {
        // This may be null. No default is supplied when the message is missing.
        return _message;
    }
}
