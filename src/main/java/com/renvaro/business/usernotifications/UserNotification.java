/*
 * Template for app notifications: subclasses provide the ticker, title and body text, and may also
 * provide icons, default alerts and a tap intent. getNotification calls these hooks in a fixed
 * order and adds shared settings: the channel, one alert only, cancel on tap, big-text style,
 * lights and vibration. A notification whose content text is null is not built. The context given
 * at construction resolves strings and bitmaps.
 */
package com.renvaro.business.usernotifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

public abstract class UserNotification 
{
	/**
	 * Every notification is built for this channel.
	 */
	public static final String NOTIFICATION_CHANNEL_ID = "firsttouch_channel";

	private final PendingIntent _contentIntent;
	private final Context _context;
	/**
	 * Null means no timestamp is set, so the builder keeps its default of the build time.
	 */
	private Long _when = null;

	/**
	 * Every constructor ends up in the two-argument one; the long overloads then set _when after
	 * the chain returns.
	 */
	public UserNotification(Context context)
	{
		this(context,(PendingIntent)null);
	}

	public UserNotification(Context context,long when)
	{
		this(context);
		_when = when;
	}
	
	public UserNotification(Context context,PendingIntent contentIntent,long when)
	{
		this(context,contentIntent);
		_when = when;
	}

	public UserNotification(Context context,PendingIntent contentIntent)
	{
		_context = context;
		_contentIntent = contentIntent;
	}
	
	/**
	 * Only the sound comes from the system defaults, so the explicit lights and vibration in
	 * getNotification are not overridden.
	 */
	protected int getDefaults()
	{
		return Notification.DEFAULT_SOUND;
	}
	
	protected int getSmallIcon()
	{
		return R.drawable.ic_stat_alert;
	}
	
	protected Bitmap getLargeIcon()
	{
		return null;
	}
	
	protected abstract String getTickerText();
	
	protected abstract String getContentTitleText();
	
	protected abstract String getContentText();
	
	/**
	 * Called after setSmallIcon, so on API 21 and above a non-zero icon ID from ApplicationBase
	 * takes the place of the icon from getSmallIcon.
	 */
	protected void setContent(NotificationCompat.Builder notificationBuilder)
	{
		notificationBuilder.setContentTitle(getContentTitleText()).setContentText(getContentText());
		if (Build.VERSION.SDK_INT>=21) {
            // Casts the global context to ApplicationBase, so the application object has to be of
            // that type.
            int smallIconId = ((ApplicationBase)ApplicationBase.getGlobalContext()).getSmallNotificationIcon();
            if (smallIconId != 0)
            {
                notificationBuilder.setSmallIcon(smallIconId);
            }
		}
	}
	
	protected String getString(int resId)
	{
		return _context.getString(resId);
	}

	protected String getString(int resId,Object... formatArgs)
	{
		return _context.getString(resId,formatArgs);
	}

	protected Bitmap getDrawable(int resId)
	{
		Resources res = _context.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res,resId);
        
        return bmp;
	}

	protected Context getContext()
	{
		return _context;
	}
	
	/**
	 * Package-private and final, so only code in this package, such as UserNotificationPublisher,
	 * can build the notification, and subclasses cannot change the order of the steps.
	 */
	final Notification getNotification()
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, NOTIFICATION_CHANNEL_ID);
		
		// getContentText is read first, so an empty notification is dropped before any other hook
		// or bitmap decode runs.
		final String contentText = getContentText();

		// Nothing to show without content text
		if (contentText == null)
        {
            return null;
        }
		
		// setOnlyAlertOnce keeps a repost under the same ID from sounding again, and setAutoCancel
		// removes the notification when it is tapped.
		builder.setTicker(getTickerText())
		       .setDefaults(getDefaults())
		       .setSmallIcon(getSmallIcon())
		       .setOnlyAlertOnce(true)
		       .setAutoCancel(true)
		       .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
		
		setContent(builder);
    
		// getLargeIcon is called a second time when it is not null, so a subclass that decodes a
		// bitmap does so twice.
		if (getLargeIcon() != null)
        {
            builder.setLargeIcon(getLargeIcon());
        }
		
		if (_contentIntent != null)
        {
            builder.setContentIntent(_contentIntent);
        }
		
		if (_when != null)
		{
			builder.setWhen(_when);
		}

		// -1 is 0xFFFFFFFF, opaque white, shown for 1000 ms and off for 1000 ms.
		builder.setLights(-1,1000,1000);
		// The first value is a delay and the rest alternate on and off: wait 1 s, vibrate 1 s,
		// pause 1 s, vibrate 1 s, pause 1 s.
		builder.setVibrate(new long[] {1000,1000,1000,1000,1000});
		
		Notification notification = builder.getNotification();
		
		return notification;
	}
}
