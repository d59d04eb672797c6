/*
 * Builds a notification for a failed task update, with resource texts for the ticker and title and
 * the caller's error as the body. It has no content intent, so tapping it only dismisses it.
 */
package com.renvaro.business.usernotifications;

import android.content.Context;

import com.renvaro.business.R;

public class TaskUpdateFailedUserNotification extends UserNotification
{
    public static final int NotificationId=65283;
    
    /**
     * Shown as the body; if it is null, getNotification returns null and nothing is published.
     */
    private String _error;
    
    public TaskUpdateFailedUserNotification(Context context,String error)
    {
        super(context);
        
        _error=error;
    }

    @Override
    protected String getTickerText()
    {
        return getContext().getString(R.string.business_task_update_failed_ticker);
    }

    @Override
    protected String getContentTitleText()
    {
        return getContext().getString(R.string.business_task_update_failed_title);
    }

    @Override
    protected String getContentText()
    {
        return _error;
    }
}
