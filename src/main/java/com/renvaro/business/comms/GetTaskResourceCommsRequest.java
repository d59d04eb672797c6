/*
 * Asks the Task Queue service for a named task resource filtered by a search string and keeps the
 * size the service returns, which getSize reads. doAction builds a client from the service address
 * and the current credentials. When the filtered call faults with the code checked below, it
 * retries once without the search string. A fault from that fallback, and any other fault, is
 * recorded with sendFailed as not retryable.
 */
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

public class GetTaskResourceCommsRequest extends CommsRequest {

    // public properties
    public int getSize()
    {
        return _size;
    }

    // private data
    private String _name;
    private String _searchString;
    private int _size;

    /**
     * resourceName is kept in this class's own _name field, separate from the display name passed
     * to the base constructor.
     */
    public GetTaskResourceCommsRequest(String resourceName, String searchString)
    {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_downloading_task_resource),
                CommsDirection.Download,
                CommsPriority.DownloadingTaskResource);

        _name = resourceName;
        _searchString = searchString;
    }

	@Override
	protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException,
			RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException,
			OperationCanceledException, InvalidResultException, AuthenticationException,
			ServiceCallFailedException, FaultException, IOException {
		int errorCode;

        String serviceAddress = ServiceLocator.Instance.getServiceAddress("Task Queue");

        NewUserCredentials currentCredentials = NewAuthenticator.getInstance().getCurrentCredentials();

        TaskQueueServiceClient service = new TaskQueueServiceClient(
        		new URL(serviceAddress), 
        		ConfigSettings.KnownSettings.getKeepAliveHttps(), 
                currentCredentials.getUserName(),
                currentCredentials.getPassToken());

        try {
            _size = service.getResourceWithSearchString(_name, _searchString);
        } catch (ServiceFaultException ex) {
            // A fault with no fault details is treated as code 0, which goes to the else branch
            // and fails without retry.
            errorCode = ex.getFault() == null ? 0 : ex.getFault().getErrorCode();

            if (errorCode == 50012) // fall back to fetching the resource without the search string
            {
				try {
					// A non-fault exception from this fallback call propagates out of doAction, as
					// one from the first call would.
					_size = service.getResource(_name);
				} catch (ServiceFaultException e) {
					sendFailed(e, false);
				}
            } else {
                sendFailed(ex, false);
            }
        }
	}
}
