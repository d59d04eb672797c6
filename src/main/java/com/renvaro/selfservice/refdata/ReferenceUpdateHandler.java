/*
 * Handles notifications on the "RefData" topic by asking the application's reference-update
 * component to synchronise reference data, then acknowledging the notification.
 */
package com.renvaro.selfservice.refdata;

import com.renvaro.business.NotificationHandler;
import com.renvaro.business.NotificationManager;
import com.renvaro.selfservice.Application;
import com.renvaro.services.notification.NotificationInfo;

public class ReferenceUpdateHandler extends NotificationHandler 
{
	private ReferenceUpdateHandler()
	{
		super("RefData");
	}

	@Override
	public void notificationReceived(NotificationInfo notificationInfo)
	{
		Application.getReferenceUpdate().synchroniseReferenceData();
		// Acknowledgement is sent only after synchronisation returns. If that call throws, the
		// notification is left unacknowledged.
		acknowledgeNotification(notificationInfo);
	}
	
	public static void create()
	{
		NotificationManager manager = NotificationManager.getInstance();
		// Construction is skipped when the manager already reports a "RefData" subscriber, and the
		// new instance is not kept by this method.
		if (manager.hasSubscriber("RefData") == false)
		{
			new ReferenceUpdateHandler();
		}
	}
}
