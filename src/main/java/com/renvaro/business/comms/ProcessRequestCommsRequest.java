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
import com.renvaro.services.integrationworkflow.IntegrationWorkflowServiceClient;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.joda.time.DateTime;

/**
 * Comms request to process request.
 */
public class ProcessRequestCommsRequest extends CommsRequest {
    private String _requestName;
    private String _requestData;
    /**
     * Stays null until the service returns; a caught service fault leaves it unchanged.
     */
    private String _result;

    /**
     * Gets request processing result.
     *
     * @return Result of request processing.
     */
    public String getResult() {
        return _result;
    }

    /**
     * Constructs a new instance of the {@link ProcessRequestCommsRequest} class.
     *
     * @param requestName The request name.
     * @param requestData The request data.
     */
    public ProcessRequestCommsRequest(String requestName, String requestData) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_process_request), CommsDirection.Request, 90);

        // Set in the constructor, so the setting is already in place when the request is handed
        // on.
        setConnectOnSend(true);

        _requestName = requestName;
        _requestData = requestData;
    }

    /**
     * Actions the process request.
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
        String serviceName = "Integration Workflow";

        // The address and credentials are resolved each time the request runs, not when it is
        // built.
        String serviceAddress = ServiceLocator.Instance.getServiceAddress(serviceName);

        // A malformed address throws MalformedURLException, which surfaces as the declared
        // IOException.
        URL serviceUrl = new URL(serviceAddress);

        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        IntegrationWorkflowServiceClient service = new IntegrationWorkflowServiceClient(serviceUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), credentials.getUserName(), credentials.getPassToken());

        try {
            // The timestamp is taken when the request runs, not when it was built, so a request
            // that waits in a queue carries its send time; Joda uses the default time zone.
            _result = service.processRequest(_requestName, _requestData, DateTime.now());
        } catch (ServiceFaultException ex) {
            // Whether a fault may be retried depends on its error code.
            boolean retry = CommsScheduler.isServiceFaultRetryable(ex.getFault().getErrorCode());
            sendFailed(ex, retry);
        }
    }
}
