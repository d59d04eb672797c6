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
import com.renvaro.services.referencedata.ReferenceDataServiceClient;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

/**
 * Downloads one block of a reference data item by file name at priority 40.
 */
public class DownloadReferenceDataItemPartCommsRequest extends CommsRequest {

    // private data
    private String _fileName;
    /**
     * Offset and length both start at 0 and are read only when the action runs, so set them before
     * action().
     */
    private int _fileOffset;
    private int _numberOfBytes;
    private byte[] _fileContent;

    // public properties
    /**
     * Gets the offset within the file from which to start the download.
     * @return The offset within the file from which to start the download.
     */
    public int getFileOffset()
    {
        return _fileOffset;
    }

    /**
     * Sets the offset within the file from which to start the download.
     * @param fileOffset The offset within the file to download from.
     */
    public void setFileOffset(int fileOffset)
    {
        _fileOffset = fileOffset;
    }

    /**
     * Gets the content downloaded from the reference data item.
     * @return The content downloaded from the reference data item.
     */
    public byte[] getFileContent()
    {
        return _fileContent;
    }

    /**
     * Gets the number of bytes that are to be downloaded.
     * @return The number of bytes that are to be downloaded.
     */
    public int getNumberOfBytes()
    {
        return _numberOfBytes;
    }

    /**
     * Sets the number of bytes to download.
     * @param numberOfBytes The number of bytes of data to download.
     */
    public void setNumberOfBytes(int numberOfBytes)
    {
        _numberOfBytes = numberOfBytes;
    }

    // public methods
    /**
     * Creates a DownloadReferenceDataItemBlock Request.
     *
     * @param fileName The unique identifier of the reference data item to be downloaded
     * @oallow MalformedURLException
     * @oallow AuthenticationException
     */
    public DownloadReferenceDataItemPartCommsRequest(String fileName) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_downloading_reference_data_item_block),
                CommsDirection.Download, 40);
        _fileName = fileName;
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
    protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException, AuthenticationException, ServiceCallFailedException, FaultException, IOException
    {
        String serviceAddress = ServiceLocator.Instance.getServiceAddress("Reference Data");

        NewUserCredentials currentCredentials = NewAuthenticator.getInstance().getCurrentCredentials();
        
        ReferenceDataServiceClient service = new ReferenceDataServiceClient(
        		new URL(serviceAddress),
        		ConfigSettings.KnownSettings.getKeepAliveHttps(),
                currentCredentials.getUserName(),
                currentCredentials.getPassToken());

        try
        {
            // The offset and length are passed as they stand when the action runs. On a fault
            // _fileContent keeps its earlier value, which is null if no block has been fetched
            // yet.
            _fileContent = service.getItemData(_fileName, getFileOffset(), getNumberOfBytes());
        }
        catch (ServiceFaultException ex)
        {
            // A service fault is recorded as not retryable. Other exceptions propagate out of
            // action() with _sent left false.
            sendFailed(ex, false);
        }
    }
}
