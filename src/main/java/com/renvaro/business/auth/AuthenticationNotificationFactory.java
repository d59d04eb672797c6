package com.renvaro.business.auth;

import com.renvaro.business.usernotifications.UserNotification;

/**
 * Supplies the notifications NewAuthenticator publishes. Returning null publishes nothing.
 */
public interface AuthenticationNotificationFactory {
    UserNotification getNotificationForSessionExpiry();

    UserNotification getNotificationForFuturePasswordExpiry();
}
