/*
 * Builds a notification for a task update that partly succeeded, with resource texts for the
 * ticker and title and the caller's error message as the body. It carries no content intent.
 */
package com.renvaro.business.usernotifications;

import android.content.Context;

import com.renvaro.business.R;

public class TaskUpdatePartialFailureUserNotification extends UserNotification
{
    public static final int NotificationId=65284;
    
    /**
     * Becomes the content text; a null value makes getNotification return null, so the publisher
     * shows nothing.
     */
    private String _error;
    
    public TaskUpdatePartialFailureUserNotification(Context context,String error)
    {
        super(context);
        
        _error=error;
    }

    @Override
    protected String getTickerText()
    {
        return getContext().getString(R.string.business_task_update_partial_success_ticker);
    }

    @Override
    protected String getContentTitleText()
    {
        return getContext().getString(R.string.business_task_update_partial_success_title);
    }

    @Override
    protected String getContentText()
    {
        return _error;
    }
}
