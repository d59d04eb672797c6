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
import com.renvaro.services.referencedata.ManifestItem;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Comms request to request reference updates archive.
 */
public class RequestReferenceUpdatesArchiveCommsRequest extends CommsRequest {
    /**
     * Kept by reference, so changes the caller makes to the list before the request runs change
     * which files are asked for.
     */
    private List<ManifestItem> _requestedFiles;
    /**
     * Stays null until the service returns the archive; a caught fault leaves it unchanged.
     */
    private byte[] _archiveData;

    /**
     * Constructs a new instance of the {@link RequestReferenceUpdatesArchiveCommsRequest} class.
     *
     * @param requestedFiles Collection of requested files (the files requested in this archive).
     */
    public RequestReferenceUpdatesArchiveCommsRequest(List<ManifestItem> requestedFiles) {
        // Shares its label with the manifest request, so both show the same text.
        super(ApplicationBase.getGlobalContext().getString(R.string.business_requesting_reference_updates), CommsDirection.Request, 40);

        setConnectOnSend(true);

        _requestedFiles = requestedFiles;
    }

    /**
     * Actions the request reference updates archive comms request.
     *
     * @throws SecurityTokenExpiredException      throws if the security token has expired.
     * @throws ServiceFaultException              throws if the service call throws an exception.
     * @throws RequestedServiceNotAvailableException throws if requested service is not available.
     * @throws ServiceUnavailableException        throws if service is unavailable.
     * @throws TimeoutException                   throws on timeout.
     * @throws OperationCanceledException         throws if operation is cancelled.
     * @throws InvalidResultException             throws if invalid result received from the service call.
     * @throws AuthenticationException            throws if user is not authorised.
     * @throws ServiceCallFailedException         throws if the service call fails.
     * @throws FaultException                     throws if a fault occurs.
     * @throws IOException                        throws on IO exception.
     */
    @Override
    protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException, AuthenticationException, ServiceCallFailedException, FaultException, IOException {
        // The try covers the whole method, but only ServiceFaultException is caught; the
        // AuthenticationException below and any IO or URL errors still leave doAction.
        try {
            String serviceName = "Reference Data";

            String serviceAddress = ServiceLocator.Instance.getServiceAddress(serviceName);

            NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

            // Missing credentials become an AuthenticationException here instead of a
            // NullPointerException when the user name is read.
            if (credentials == null)
                throw new AuthenticationException();

            com.renvaro.services.referencedata.ReferenceDataServiceClient service =
                    new com.renvaro.services.referencedata.ReferenceDataServiceClient(
                            new URL(serviceAddress),
                            ConfigSettings.KnownSettings.getKeepAliveHttps(),
                            credentials.getUserName(),
                            credentials.getPassToken()
                    );

            // Only a successful call sets the archive data.
            _archiveData = service.getReferenceUpdatesArchive(_requestedFiles);
        } catch (ServiceFaultException ex) {
            // Faults from this call are always reported as not retryable.
            sendFailed(ex, false);
        }
    }

    /**
     * Gets the reference updates archive data.
     *
     * @return An array of bytes containing the archive data.
     */
    public byte[] getArchiveData() {

        // Returns the stored array itself, not a copy.
        return _archiveData;
    }
}
