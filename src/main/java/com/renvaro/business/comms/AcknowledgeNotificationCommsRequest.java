/*
 * Queued comms request that tells the notification service that one notification has been
 * acknowledged. The constructor keeps only the notification's id. doAction looks up the
 * "Notification" address and builds a client with the current user's name and pass token. It then
 * sends that id.
 */
package com.renvaro.business.comms;

import android.accounts.OperationCanceledException;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.notification.NotificationInfo;
import com.renvaro.services.notification.NotificationServiceClient;

import java.io.IOException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class AcknowledgeNotificationCommsRequest extends CommsRequest {
    private UUID _notificationId;

    public AcknowledgeNotificationCommsRequest(NotificationInfo notification) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_acknowledging_notification), CommsDirection.Request, CommsPriority.AcknowledgeNotification);
        // Only the id is read from the notification, so later changes to that object do not affect
        // what is sent.
        _notificationId = notification.getId();
    }

    @Override
    protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException, AuthenticationException, ServiceCallFailedException, FaultException, IOException {
        URL notificationUrl = new URL(ServiceLocator.Instance.getServiceAddress("Notification"));
        NewUserCredentials credentials =
                NewAuthenticator.getInstance().getCurrentCredentials();

        NotificationServiceClient notificationServiceClient = new NotificationServiceClient(notificationUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(),credentials.getUserName(), credentials.getPassToken());
        // There is no catch here, so a ServiceFaultException leaves doAction to the caller rather
        // than passing through sendFailed as the message acknowledgement does.
        notificationServiceClient.acknowledgeNotification(_notificationId);
    }
}
