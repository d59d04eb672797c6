/*
 * SOAP client for the registration service. The public sendRequest wraps the message in a
 * SendRequestRequest, builds an envelope from it and registers the response mappings. It then
 * hands off to the private overload, which invokes the call through the base class and unwraps the
 * TaskData from the reply.
 */
package com.renvaro.services.registration;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;

import java.io.IOException;
import java.net.URL;

public class RegistrationServiceClient extends WcfClientBase implements IRegistrationService {
    static String RegistrationNamespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Registration";

    public RegistrationServiceClient(URL url, boolean keepAliveHttps) {
        super(url, keepAliveHttps);
    }

    @Override
    public TaskData sendRequest(TaskMessage message) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        final SendRequestRequest request = new SendRequestRequest();
        request.setMessage(message);

        final WcfSoapEnvelope envelope = createEnvelope(request, false);
        // Registers the response and result element names on this envelope before the call, so the
        // reply parsed for it maps to SendRequestResponse and TaskData.
        SendRequestResponse.addMapping(envelope);

        return sendRequest(envelope, request.getSoapAction());
    }

    private TaskData sendRequest(WcfSoapEnvelope envelope, String soapAction) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        final SendRequestResponse result = invoke(new WcfServiceCallInfo<SendRequestResponse>(envelope, soapAction));

        // A null response yields null rather than an exception, so callers of sendRequest must
        // handle a null TaskData.
        if (result == null) return null;

        return result.getTaskData();
    }
}
