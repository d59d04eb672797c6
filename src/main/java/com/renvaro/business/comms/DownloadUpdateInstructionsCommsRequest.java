package com.renvaro.business.comms;

import android.accounts.OperationCanceledException;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.referencedata.FileUpdate;

import java.net.MalformedURLException;
import java.util.concurrent.TimeoutException;

/**
 * Download request for file update instructions.
 */
public class DownloadUpdateInstructionsCommsRequest extends CommsRequest {

	// Reference Data stuff
    /**
     * Gets the update instructions for a file update.
     * @return  The list of update instructions received from the reference data service.
     */
    public FileUpdate getFileUpdate()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    /**
     * resourceId becomes the request name, with the Download direction and priority 100.
     */
    public DownloadUpdateInstructionsCommsRequest(String resourceId, String versionCached, int fileSize) {
        super(resourceId, CommsDirection.Download, 100);
    }

    /**
     * Creates a DownloadUpdateInstructionsCommsRequest request.
     *
     * @param name The name of the request.
     * @param direction The direction of the request.
     * @param priority The priority of the request.
     */
    protected DownloadUpdateInstructionsCommsRequest(String name, CommsDirection direction, int priority)
    {
        // Lets subclasses choose their own name, direction and priority.
        super(name, direction, priority);
    }

    /**
     * Runs the request that has been set up.
     *
     * @oallow TimeoutException
     * @oallow MalformedURLException
     * @oallow OperationCanceledException
     */
    public void run()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    // protected methods
    /**
     * Performs the action of this request.
     *
     * @oallow SecurityTokenExpiredException
     * @oallow TimeoutException
     * @oallow OperationCanceledException
     * @oallow MalformedURLException
     * @oallow InvalidResultException
     * @oallow AuthenticationException
     * @oallow ServiceFaultException
     * @oallow ServiceCallFailedException
     */
    @Override
    protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException, MalformedURLException, AuthenticationException, ServiceCallFailedException, FaultException
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }
}
