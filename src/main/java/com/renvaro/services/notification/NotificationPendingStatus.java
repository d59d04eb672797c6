/*
 * Outcome states of a notification wait, each with a fixed integer code: 0 for no item, 1 for an
 * item pending, 2 for a cancelled wait.
 */
package com.renvaro.services.notification;

import com.renvaro.common.Guard;

public enum NotificationPendingStatus {
	NoItem(0),
	ItemPending(1),
	CancelledWait(2);
	
	private NotificationPendingStatus(int value) {
		_value = value;
	}
	
	public int value() {
		return _value;
	}
	
	/**
	 * Matches constant names regardless of case, so "itempending" returns ItemPending. The Guard
	 * rejects null or empty text first, and any other unmatched text throws
	 * IllegalArgumentException. The integer codes play no part in the match.
	 */
	public static NotificationPendingStatus valueOfIgnoreCase(String value) {
		Guard.argumentNotNullOrEmpty(value, "value");
		
		NotificationPendingStatus noItem = NotificationPendingStatus.NoItem;
		if(value.equalsIgnoreCase(noItem.name())) {
			return noItem;
		}
		
		NotificationPendingStatus itemPending = NotificationPendingStatus.ItemPending;
		if(value.equalsIgnoreCase(itemPending.name())) {
			return itemPending;
		}

		NotificationPendingStatus cancelledWait = NotificationPendingStatus.CancelledWait;
		if(value.equalsIgnoreCase(cancelledWait.name())) {
			return cancelledWait;
		}
		
		throw new IllegalArgumentException("The value '" + value + "' is not a valid NotificationPendingStatus enumeration value.");
	}
	
	private int _value;
}
