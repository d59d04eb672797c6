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
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * A comms request to mark a message as read.
 */
public class MarkMessageAsReadCommsRequest extends CommsRequest {
    /**
     * Stored as given; null is not rejected here.
     */
    private UUID _messageId;

    /**
     * Constructs a new instance of the {@link MarkMessageAsReadCommsRequest} class.
     *
     * @param messageId the id of the message.
     */
    public MarkMessageAsReadCommsRequest(UUID messageId) {
        // The global context must be available when this request is built, as the label is read
        // from it.
        super(ApplicationBase.getGlobalContext().getString(R.string.business_marking_message_as_read), CommsDirection.Request, CommsPriority.MarkMessageAsRead);

        _messageId = messageId;
    }

    /**
     * Actions the mark message as read request.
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

        String serviceAddress = ServiceLocator.Instance.getServiceAddress(serviceName);

        URL serviceUrl = new URL(serviceAddress);

        // The credentials are read at run time, so the token sent is the one current at that
        // moment.
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        // A malformed address fails earlier, in the URL constructor, with MalformedURLException,
        // an IOException.
        MessagingServiceClient service = new MessagingServiceClient(serviceUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), credentials.getUserName(), credentials.getPassToken());

        // Only service faults are caught; every other exception reaches the caller.
        try {
            // Nothing is returned; success is shown only by no exception being thrown.
            service.markMessageAsRead(_messageId);
        } catch (ServiceFaultException ex) {
            // The retry decision is taken from the fault's error code rather than fixed.
            boolean retry = CommsScheduler.isServiceFaultRetryable(ex.getFault().getErrorCode());
            sendFailed(ex, retry);
        }
    }
}
