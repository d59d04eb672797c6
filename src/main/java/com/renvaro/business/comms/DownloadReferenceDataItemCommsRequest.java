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
 * Downloads a whole reference data item by file name at priority 40.
 */
public class DownloadReferenceDataItemCommsRequest extends CommsRequest {

    // private data
    private String _fileName;
    private byte[] _fileContent;

    // public properties
    /**
     * Gets the content downloaded from the reference data item.
     * @return The content downloaded from the reference data item.
     */
    public byte[] getFileContent()
    {
        return _fileContent;
    }

    // public methods
    /**
     * Creates a DownloadReferenceDataItems Request.
     *
     * @param fileName The unique identifier of the reference data item to be downloaded
     */
    public DownloadReferenceDataItemCommsRequest(String fileName) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_downloading_reference_data_item),
                CommsDirection.Download, CommsPriority.DownloadReferenceDataItem);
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
        // The address and credentials are looked up each time the action runs, so a retry picks up
        // current values.
        String serviceAddress = ServiceLocator.Instance.getServiceAddress("Reference Data");

        NewUserCredentials currentCredentials = NewAuthenticator.getInstance().getCurrentCredentials();
        
        ReferenceDataServiceClient service = new ReferenceDataServiceClient(
        		new URL(serviceAddress),
        		ConfigSettings.KnownSettings.getKeepAliveHttps(),
                currentCredentials.getUserName(),
                currentCredentials.getPassToken());

        try
        {
            // On a fault _fileContent keeps whatever it held before, which is null if no download
            // has succeeded yet.
            _fileContent = service.getItem(_fileName);
        }
        catch (ServiceFaultException ex)
        {
            // A service fault is recorded as not retryable. Any other exception propagates out of
            // action() with _sent left false.
            sendFailed(ex, false);
        }
    }
}
