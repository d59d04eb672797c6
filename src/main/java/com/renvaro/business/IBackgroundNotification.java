/*
 * Declares one no-argument method that returns an Android Notification object to callers.
 */
package com.renvaro.business;

import android.app.Notification;

public interface IBackgroundNotification {
  public Notification getBackgroundNotification();
}
