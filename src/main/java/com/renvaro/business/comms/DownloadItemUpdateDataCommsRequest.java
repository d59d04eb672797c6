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

import java.net.MalformedURLException;
import java.util.concurrent.TimeoutException;

/**
 * Download request with direction Download, built through either constructor below.
 */
public class DownloadItemUpdateDataCommsRequest extends CommsRequest {

    /**
     * Sets the offset within the file from which to start the download.
     * @param offset The offset within the file to download from.
     */
    public void setFileOffset(int offset)
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    /**
     * Sets the number of bytes to download.
     * @param numberOfBytes The number of bytes of data to download.
     */
    public void setNumberOfBytes(int numberOfBytes)
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    /**
     * Gets the number of bytes that are to be downloaded.
     * @return The number of bytes that are to be downloaded.
     */
    public int getNumberOfBytes()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    /**
     * Gets the offset within the file from which to start the download.
     * @return The offset within the file from which to start the download.
     */
    public int getFileOffset()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    /**
     * Gets the content downloaded from the reference data item.
     * @return The content downloaded from the reference data item.
     */
    public byte[] getFileContent()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    /**
     * Creates a DownloadItemUpdateData Request.
     *
     * @param fileName The unique identifier of the reference data item to be downloaded
     * @oallow MalformedURLException
     * @oallow AuthenticationException
     */
     public DownloadItemUpdateDataCommsRequest(String fileName)
    {
        // Passes an empty name, the Download direction and priority 100 to the base constructor.
        this("", CommsDirection.Download, 100);
    }

    /**
     * Creates a DownloadItemUpdateData Request.
     *
     * @param name The name of the request.
     * @param direction The direction of the request.
     * @param priority The priority of the request.
     * @oallow MalformedURLException
     * @oallow AuthenticationException
     */
    public DownloadItemUpdateDataCommsRequest(String name, CommsDirection direction, int priority)
    {
        // Name, direction and priority go to the base constructor unchanged.
        super(name, direction, priority);
    }

    // public methods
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
