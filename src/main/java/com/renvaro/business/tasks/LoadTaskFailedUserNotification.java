/*
 * Notification shown when loading a task fails. The ticker and the title both use the same
 * load-failed string resource, while the body is the message passed to the constructor, so each
 * failure can state its own cause. NotificationId gives this notification type a fixed public
 * identifier.
 */
package com.renvaro.business.tasks;

import android.content.Context;

import com.renvaro.business.R;
import com.renvaro.business.usernotifications.UserNotification;

public class LoadTaskFailedUserNotification extends UserNotification {

	private String _message;
	public static final int NotificationId = 0xff02;

	public LoadTaskFailedUserNotification(Context context, String message) {
		super(context);
		_message = message;
	}

	@Override
	protected String getTickerText() {
		return getString(R.string.business_load_task_failed_notification);
	}

	@Override
	protected String getContentTitleText() {
		return getString(R.string.business_load_task_failed_notification);
	}

	@Override
	protected String getContentText() {
		return _message;
	}
}
