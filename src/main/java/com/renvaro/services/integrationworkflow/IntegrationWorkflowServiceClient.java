/*
 * Calls the integration workflow service's single operation. The public processRequest packs its
 * arguments into a ProcessRequestRequest, builds an envelope from it, registers the
 * ProcessRequestResponse mapping on that envelope, then hands the envelope and SOAP action to the
 * inherited invoke. The private overload unwraps the result string from the typed response.
 */
package com.renvaro.services.integrationworkflow;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.io.IOException;
import java.net.URL;

import org.joda.time.DateTime;

/**
 * Client for IIntegrationWorkflowService. The URL, keep-alive flag, user name and pass token go
 * to the base class and apply to every call.
 */
public class IntegrationWorkflowServiceClient extends WcfClientBase implements IIntegrationWorkflowService {

    public IntegrationWorkflowServiceClient(URL url, boolean keepAliveHttps, String userName, String passToken) {
        super(url, keepAliveHttps, userName, passToken);
    }

    @Override
    public String processRequest(String requestName, String requestData, DateTime sentAt) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        ProcessRequestRequest request = new ProcessRequestRequest();
        request.setRequestName(requestName);
        request.setRequestData(requestData);
        request.setSentAt(sentAt);
        WcfSoapEnvelope envelope = createEnvelope(request);
        // The mapping is added to this envelope before the call, so the reply element can be
        // turned into a ProcessRequestResponse.
        ProcessRequestResponse.addMapping(envelope);

        return processRequest(envelope, request.getSoapAction());
    }


    private String processRequest(WcfSoapEnvelope envelope, String soapAction) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        ProcessRequestResponse response = invoke(
                        new WcfServiceCallInfo<ProcessRequestResponse>(envelope, soapAction));
        // A null response from invoke yields null instead of a NullPointerException; otherwise the
        // result text, which may itself be null, is returned.
        if (response == null) { return null; }
        return response.getResult();
    }

}
