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
import com.renvaro.services.taskqueue.TaskQueueServiceClient;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

/**
 * A comms request to get task resource data.
 */
public class GetTaskResourceDataCommsRequest extends CommsRequest {
    /**
     * The name, offset and byte count are stored as given and passed to the service unchanged; no
     * range check is made here, so zero or negative values reach the service call.
     */
    private String _name;
    private int _fileOffset;
    private int _numberOfBytes;
    /**
     * Stays null until the service call returns; a caught service fault leaves it unchanged.
     */
    private byte[] _data;

    /**
     * Gets the task resource data.
     *
     * @return The task resource data.
     */
    public byte[] getData() {
        // Returns the stored array itself rather than a copy, so a caller that changes it changes
        // this request's result.
        return _data;
    }

    /**
     * Constructs a new instance of the {@link GetTaskResourceDataCommsRequest} class.
     *
     * @param name          The resource name.
     * @param fileOffset    The file offset.
     * @param numberOfBytes The number of bytes.
     */
    public GetTaskResourceDataCommsRequest(String name, int fileOffset, int numberOfBytes) {
        // The label is read through the global context, so the application must have set that
        // context before this request is built.
        super(ApplicationBase.getGlobalContext().getString(R.string.business_downloading_task_resource), CommsDirection.Download, CommsPriority.DownloadingTaskResource);

        _name = name;
        _fileOffset = fileOffset;
        _numberOfBytes = numberOfBytes;
    }

    /**
     * Actions the get task resource data request.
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
        String serviceName = "Task Queue";

        // The address is looked up each time the request runs, so a changed address is picked up
        // on the next run.
        String serviceAddress = ServiceLocator.Instance.getServiceAddress(serviceName);

        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        // A malformed address makes the URL constructor throw MalformedURLException, which leaves
        // through the declared IOException.
        com.renvaro.services.taskqueue.TaskQueueServiceClient service =
                new TaskQueueServiceClient(
                        new URL(serviceAddress),
                        ConfigSettings.KnownSettings.getKeepAliveHttps(),
                        credentials.getUserName(),
                        credentials.getPassToken());

        // Only service faults are handled here; every other exception leaves doAction for the
        // caller to deal with.
        try {
            _data = service.getResourceData(_name, _fileOffset, _numberOfBytes);
        } catch (ServiceFaultException ex) {
            // Faults from this call are always reported as not retryable, unlike the messaging
            // requests, which ask CommsScheduler.
            sendFailed(ex, false);
        }
    }
}
