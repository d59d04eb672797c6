/*
 * Builds the notification shown when a reference update fails, with fixed resource texts and the
 * launcher bitmap as its large icon. Tapping it starts whatever activity handles the Action string
 * defined here.
 */
package com.renvaro.business.usernotifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.renvaro.business.R;

public class ReferenceUpdateFailedUserNotification extends UserNotification
{
    
    /**
     * Fixed ID, distinct from the other notification ID constants in this package.
     */
    public static final int NotificationId = 65280;
    
    public static final String Action = "com.renvaro.business.referenceUpdateFailed";

    public ReferenceUpdateFailedUserNotification(Context context)
    {
        super(context,createPendingIntent(context));
    }
    
    private static PendingIntent createPendingIntent(Context context)
    {
        // The public Action constant is used directly as the intent's action, with no package-name
        // prefix.
        Intent nextIntent = new Intent(Action);
        
        final int requestCode = 0;
        final int flags = 0;
        // With request code 0 and no flags, getActivity hands back any existing PendingIntent that
        // matches this intent unchanged, instead of creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context,requestCode,nextIntent,flags);
        
        return contentIntent;
    }

    @Override
    protected String getTickerText()
    {
        return getString(R.string.business_ref_updated_failed_ticker_text);
    }

    @Override
    protected String getContentTitleText()
    {
        return getString(R.string.business_ref_updated_failed_content_title);
    }

    @Override
    protected String getContentText()
    {
        return getString(R.string.business_ref_updated_failed_content_text);
    }

    @Override
    protected Bitmap getLargeIcon()
    {
        // getSmallIcon is not overridden, so the small icon stays the base class's ic_stat_alert
        // unless setContent replaces it.
        return getDrawable(R.drawable.ic_launcher);
    }
}
