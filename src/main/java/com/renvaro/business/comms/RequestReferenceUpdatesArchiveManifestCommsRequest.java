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
 * Comms request to request reference updates archive manifest.
 */
public class RequestReferenceUpdatesArchiveManifestCommsRequest extends CommsRequest {
    /**
     * Kept by reference, so changes the caller makes to the list before the request runs alter
     * which files the manifest covers.
     */
    private List<ManifestItem> _requestedFiles;
    /**
     * Stays null until the service returns; a caught service fault leaves it unchanged.
     */
    private ManifestItem _manifestResponse;

    /**
     * Constructs a new instance of the {@link RequestReferenceUpdatesArchiveManifestCommsRequest} class.
     *
     * @param requestedFiles Collection of requested files (the files requested in this manifest).
     */
    public RequestReferenceUpdatesArchiveManifestCommsRequest(List<ManifestItem> requestedFiles) {
        // Uses the same label as the archive request, so the two show the same text.
        super(ApplicationBase.getGlobalContext().getString(R.string.business_requesting_reference_updates), CommsDirection.Request, 40);

        setConnectOnSend(true);

        _requestedFiles = requestedFiles;
    }

    /**
     * Actions the request reference updates archive manifest comms request.
     *
     * @throws SecurityTokenExpiredException      throws if security token has expired.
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
        // Everything runs inside the try, but only ServiceFaultException is caught; the
        // AuthenticationException below and IO or URL errors propagate.
        try {
            String serviceName = "Reference Data";

            String serviceAddress = ServiceLocator.Instance.getServiceAddress(serviceName);

            NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

            // Turns missing credentials into an AuthenticationException before the user name is
            // read, rather than failing with a NullPointerException.
            if (credentials == null)
                throw new AuthenticationException();

            // A malformed address makes the URL constructor throw MalformedURLException, an
            // IOException.
            com.renvaro.services.referencedata.ReferenceDataServiceClient service =
                    new com.renvaro.services.referencedata.ReferenceDataServiceClient(
                            new URL(serviceAddress),
                            ConfigSettings.KnownSettings.getKeepAliveHttps(),
                            credentials.getUserName(),
                            credentials.getPassToken()
                    );

            // The manifest field is set only when this call returns normally.
            _manifestResponse = service.getReferenceUpdatesArchiveManifest(_requestedFiles);
        } catch (ServiceFaultException ex) {
            // Faults are always reported as not retryable, as in the archive request.
            sendFailed(ex, false);
        }
    }

    /**
     * Gets the manifest response as a Manifest Item object.
     *
     * @return The manifest response.
     */
    public ManifestItem getManifestResponse() {
        // Null if doAction has not run, or if a service fault was caught.
        return _manifestResponse;
    }
}
