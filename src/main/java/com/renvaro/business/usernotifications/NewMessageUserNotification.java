/*
 * Builds the system notification for one received UserMessage, showing the sender as the title,
 * the subject as the text and "sender: subject" as the ticker. Tapping it starts the activity that
 * handles the package name plus ".newMessage", with the message's ID passed as the "MessageId"
 * string extra. The base class turns these pieces into the Notification itself.
 */
package com.renvaro.business.usernotifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.renvaro.business.R;
import com.renvaro.services.messaging.UserMessage;

import java.util.UUID;

public class NewMessageUserNotification extends UserNotification
{
    /**
     * Supplies every text shown: getFrom for the title, getSubject for the body, and both for the
     * ticker.
     */
    private UserMessage _userMessage;

    public NewMessageUserNotification(Context context,UserMessage userMessage)
    {
        // createPendingIntent is static because it runs before the superclass constructor, when no
        // instance exists yet; a null userMessage fails here on getId, before anything is stored.
        super(context,createPendingIntent(context,userMessage.getId()));
        
        _userMessage=userMessage;
    }
    
    private static PendingIntent createPendingIntent(Context context,UUID id)
    {
        Intent intent = new Intent(context.getPackageName()+".newMessage");
        
        // If the target activity is already in the task, the activities above it are cleared and
        // the existing instance gets the intent through onNewIntent instead of a new instance
        // being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The UUID is sent in its string form, so the receiving side has to parse it back.
        intent.putExtra("MessageId",id.toString());
        
        // When a PendingIntent already matches the action and request code, its extras are
        // replaced with these rather than the old ones being kept.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        
        // A distinct request code keeps each message's PendingIntent separate, since extras are
        // ignored when matching. It comes from the message ID, and the mask keeps 28 bits, so it
        // is never negative.
        int requestCode=id.hashCode() & 0xfffffff;
        
        PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode,intent,flags);
        
        return pendingIntent;
    }

    @Override
    protected String getTickerText()
    {
        // For example, a message from "Support" with the subject "Invoice" gives the ticker
        // "Support: Invoice".
        return _userMessage.getFrom()+": "+_userMessage.getSubject();
    }

    @Override
    protected String getContentTitleText()
    {
        return _userMessage.getFrom();
    }

    @Override
    protected String getContentText()
    {
        return _userMessage.getSubject();
    }

    @Override
    protected int getSmallIcon()
    {
        return R.drawable.ic_launcher;
    }

    @Override
    protected Bitmap getLargeIcon()
    {
        // The launcher bitmap is decoded from resources again on each call.
        return getDrawable(R.drawable.ic_launcher);
    }
}
