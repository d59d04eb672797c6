/*
 * Builds the notification that says new tasks were received, using fixed string resources and the
 * launcher icon. Tapping it starts the activity that handles the package name plus ".newTask",
 * with no extras. The base class assembles the Notification.
 */
package com.renvaro.business.usernotifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.renvaro.business.R;

public class NewTaskUserNotification extends UserNotification
{
    /**
     * Fixed notification ID, distinct from the other ID constants in this package, so publishing
     * again under it replaces the shown notification.
     */
    public static final int NotificationId=65282;

    public static final String Action = "com.renvaro.business.newTasks";

    public NewTaskUserNotification(Context context)
    {
        super(context,createPendingIntent(context));
    }
    
    private static PendingIntent createPendingIntent(Context context)
    {
        // An implicit intent, so any activity that declares this action can receive it.
        Intent intent = new Intent(context.getPackageName()+".newTask");
        
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        
        // Keeps the low 28 bits of the clock, so the code always falls between 0 and 268435455.
        // Notifications built in different milliseconds get different request codes and therefore
        // separate PendingIntents.
        int requestCode=(int)(System.currentTimeMillis() & 0xfffffff);
        
        PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode,intent,flags);
        
        return pendingIntent;
    }

    @Override
    protected String getTickerText()
    {
        // All three texts are fixed resources, so each notification of this kind looks the same.
        return getString(R.string.business_new_tasks_received_ticker);
    }

    @Override
    protected String getContentTitleText()
    {
        return getString(R.string.business_new_tasks_received_title);
    }

    @Override
    protected String getContentText()
    {
        return getString(R.string.business_new_tasks_received_text);
    }

    @Override
    protected int getSmallIcon()
    {
        // Replaces the base alert icon; on API 21 and above, setContent can still replace it with
        // the application's own small icon.
        return R.drawable.ic_launcher;
    }

    @Override
    protected Bitmap getLargeIcon()
    {
        return getDrawable(R.drawable.ic_launcher);
    }
}
