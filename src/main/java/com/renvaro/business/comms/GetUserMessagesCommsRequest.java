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
import com.renvaro.services.messaging.UserMessage;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * A comms request to get user messages.
 */
public class GetUserMessagesCommsRequest extends CommsRequest {
    /**
     * The id list is kept by reference, so changes the caller makes before the request runs affect
     * which messages are fetched.
     */
    private List<UUID> _messageIds;
    /**
     * Stays null until the service returns; a caught fault leaves it untouched.
     */
    private List<UserMessage> _userMessages;

    /**
     * Gets a list of user messages.
     *
     * @return The user messages.
     */
    public List<UserMessage> getUserMessages() {
        // Returns the service's list directly, without copying.
        return _userMessages;
    }

    /**
     * Constructs a new instance of the {@link GetUserMessagesCommsRequest} class.
     *
     * @param list Collection containing the ids of the user messages.
     */
    public GetUserMessagesCommsRequest(List<UUID> list) {
        // Needs the global context at construction time to read the label.
        super(ApplicationBase.getGlobalContext().getString(R.string.business_get_messages), CommsDirection.Download, CommsPriority.GetMessages);

        _messageIds = list;
    }

    /**
     * Actions the get user message request.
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

        // The address and credentials are resolved on each run rather than at construction.
        String serviceAddress = ServiceLocator.Instance.getServiceAddress(serviceName);

        // A bad address raises MalformedURLException, reported through the declared IOException.
        URL serviceUrl = new URL(serviceAddress);

        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        MessagingServiceClient service = new MessagingServiceClient(serviceUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), credentials.getUserName(), credentials.getPassToken());

        // Only service faults are handled here; any other exception goes to the caller.
        try {
            _userMessages = service.getUserMessages(_messageIds);
        } catch (ServiceFaultException ex) {
            // The fault's error code decides whether the request is marked as retryable.
            boolean retry = CommsScheduler.isServiceFaultRetryable(ex.getFault().getErrorCode());
            sendFailed(ex, retry);
        }
    }
}
