/*
 * Fetches the notifications outstanding for the signed-in user from the Notification service and
 * keeps the list for getNotifications. doAction looks up the service address, builds a client from
 * the current credentials and the keep-alive setting, and asks for that user's notifications. A
 * service fault is recorded through sendFailed with a retry flag derived from the fault's error
 * code, so the base action does not mark the request succeeded. Other exceptions propagate to the
 * caller of action.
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
import com.renvaro.services.notification.NotificationDetails;
import com.renvaro.services.notification.NotificationServiceClient;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class GetOutstandingNotificationsCommsRequest extends CommsRequest {

    public List<NotificationDetails> getNotifications() {
        return _notifications;
    }
    /**
     * Stays null until doAction completes the service call without a fault.
     */
    private List<NotificationDetails> _notifications;

    public GetOutstandingNotificationsCommsRequest() {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_get_outstanding_notifications), CommsDirection.Request, CommsPriority.GetOutstandingNotifications);
    }

    @Override
    protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException,
            AuthenticationException, ServiceCallFailedException, FaultException, IOException {
        int errorCode;

        URL serviceUrl = new URL(ServiceLocator.Instance.getServiceAddress("Notification"));

        NewUserCredentials currentCredentials = NewAuthenticator.getInstance().getCurrentCredentials();

        // The same user name authenticates the client and selects whose notifications are
        // returned.
        final String userName = currentCredentials.getUserName();

        NotificationServiceClient service = new NotificationServiceClient(serviceUrl,
                ConfigSettings.KnownSettings.getKeepAliveHttps(),
                userName,
                currentCredentials.getPassToken()
        );

        try {
            _notifications = service.getOutstandingNotificationsForUser(userName);
        } catch (ServiceFaultException ex) {
            errorCode = ex.getFault().getErrorCode();
            // CommsScheduler decides from the fault's error code whether a retry is allowed;
            // _notifications is not assigned on this path.
            sendFailed(ex, CommsScheduler.isServiceFaultRetryable(errorCode));
        }
    }
}
