/*
 * Queued comms request that sends a list of message ids to the messaging service as acknowledged.
 * doAction looks up the "Messaging" address and builds a client with the current user's name and
 * pass token. It then sends the ids. A service fault is passed to sendFailed, with a retry flag
 * chosen from the fault's error code, while the other declared exceptions leave doAction to the
 * caller.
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
import com.renvaro.services.messaging.MessagingServiceClient;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class AcknowledgeMessagesCommsRequest extends CommsRequest {
    private List<UUID> _messageIds;

    public AcknowledgeMessagesCommsRequest(List<UUID> messageIds) {
        // Display text comes from the string resources; the priority is 40, the same value used
        // for marking messages as read or deleted.
        super(ApplicationBase.getGlobalContext().getString(R.string.business_acknowledge_messages), CommsDirection.Request, CommsPriority.AcknowledgeMessage);
        _messageIds = messageIds;
    }

    @Override
    protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException, AuthenticationException, ServiceCallFailedException, FaultException, IOException {
        URL messagingUrl = new URL(ServiceLocator.Instance.getServiceAddress("Messaging"));
        NewUserCredentials credentials =
                NewAuthenticator.getInstance().getCurrentCredentials();
        String userHostName = credentials.getUserName();

        MessagingServiceClient client = new MessagingServiceClient(messagingUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), userHostName, credentials.getPassToken());

        try {
            client.acknowledgeMessages(_messageIds);
        }
        catch (ServiceFaultException sfe) {
            // CommsScheduler decides from the fault's error code whether the request may be
            // retried.
            sendFailed(sfe, CommsScheduler.isServiceFaultRetryable(sfe.getFault().getErrorCode()));
        }
    }
}
