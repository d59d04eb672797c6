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
import com.renvaro.services.messaging.UserMessageStatus;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * A comms request to get user message updates.
 */
public class GetUserMessageUpdatesCommsRequest extends CommsRequest {
    /**
     * Holds the caller's list itself, so any change made to that list before the request runs
     * changes what is sent.
     */
    private List<UserMessageStatus> _currentMessages;
    /**
     * Stays null until the service call returns; a caught service fault leaves it unchanged.
     */
    private List<UserMessageStatus> _messages;

    /**
     * Gets a list of user message statuses.
     *
     * @return The user message statuses.
     */
    public List<UserMessageStatus> getMessages() {
        // Returns the list the service produced, not a copy.
        return _messages;
    }

    /**
     * Constructs a new instance of the {@link GetUserMessageUpdatesCommsRequest} class.
     *
     * @param currentMessages Collection containing the current user messages.
     */
    public GetUserMessageUpdatesCommsRequest(List<UserMessageStatus> currentMessages) {
        // The label is read through the global context, which must already be set when the request
        // is built.
        super(ApplicationBase.getGlobalContext().getString(R.string.business_get_message_updates), CommsDirection.Download, CommsPriority.GetMessageUpdates);

        _currentMessages = currentMessages;
    }

    /**
     * Actions the get user message updates request.
     *
     * @throws SecurityTokenExpiredException      Thrown if security token has expired.
     * @throws ServiceFaultException              Thrown if service call returns a fault.
     * @throws RequestedServiceNotAvailableException Thrown if service not available.
     * @throws ServiceUnavailableException        Thrown if service unavailable.
     * @throws TimeoutException                   Thrown if request times out.
     * @throws OperationCanceledException         Thrown if operation is cancelled.
     * @throws InvalidResultException             Thrown if a null or invalid result is encountered.
     * @throws AuthenticationException            Thrown if user authentication fails.
     * @throws ServiceCallFailedException         Thrown if service call fails.
     * @throws FaultException                     Thrown if a fault is returned.
     * @throws IOException                        Thrown if there is an IO exception.
     */
    @Override
    protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException, AuthenticationException, ServiceCallFailedException, FaultException, IOException {
        String serviceName = "Messaging";

        // The address and credentials are read when the request runs, so the pass token current at
        // send time is used.
        String serviceAddress = ServiceLocator.Instance.getServiceAddress(serviceName);

        // A malformed address throws MalformedURLException, which surfaces through the declared
        // IOException.
        URL serviceUrl = new URL(serviceAddress);

        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        MessagingServiceClient service = new MessagingServiceClient(serviceUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), credentials.getUserName(), credentials.getPassToken());

        // Only ServiceFaultException is caught; all other exceptions propagate out of doAction.
        try {
            _messages = service.getUserMessageUpdates(_currentMessages);
        } catch (ServiceFaultException ex) {
            // Whether the failure may be retried depends on the fault's error code, and that
            // decision is passed straight to sendFailed.
            boolean retry = CommsScheduler.isServiceFaultRetryable(ex.getFault().getErrorCode());
            sendFailed(ex, retry);
        }
    }
}
