/*
 * Calls the discovery service to read the environment name, or to look up the address for a
 * service type, either synchronously or asynchronously. Each call builds a request, wraps it with
 * createEnvelope(request, false) and registers the response mapping. It then either invokes and
 * unwraps the reply, or hands a processor to invokeAsync. The processor sends a response to a
 * success handler and a throwable to a failure handler. Each handler packs the outcome and the
 * caller's state into a WcfServiceCallResult for the callback.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfServiceCallResponseProcessor;
import com.renvaro.services.WcfServiceCallResult;
import com.renvaro.services.WcfSoapEnvelope;

import java.io.IOException;
import java.net.URL;

public class DiscoveryServiceClient extends WcfClientBase implements IDiscoveryService {
    public DiscoveryServiceClient(URL url, boolean keepAliveHttps) {
        super(url, keepAliveHttps);
    }

    @Override
    public String getEnvironment() throws IOException, InvalidResultException, ServiceFaultException,
            ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        GetEnvironmentRequest request = new GetEnvironmentRequest();
        WcfSoapEnvelope envelope = createEnvelope(request, false);
        // The mapping is added before the call so that the reply can be read as
        // GetEnvironmentResponse.
        GetEnvironmentResponse.addMapping(envelope);
        return getEnvironment(envelope, request.getSoapAction());
    }

    private String getEnvironment(WcfSoapEnvelope envelope, String soapAction) throws IOException,
            InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException,
            SecurityTokenExpiredException {
        GetEnvironmentResponse response = invoke(new WcfServiceCallInfo<GetEnvironmentResponse>(envelope, soapAction));
        // A missing response yields an empty string rather than null; a response that is present
        // also gives an empty string for a null result, because GetEnvironmentResponse stores null
        // as empty.
        if (response == null) {
            return "";
        }
        return response.getEnvironment();
    }

    @Override
    public void getEnvironmentAsync(final ResponseReceiver<String> callback) {
        // Passes a null state, so the user state in the delivered result is null.
        getEnvironmentAsync(callback, null);
    }

    public void getEnvironmentAsync(final ResponseReceiver<String> callback, Object state) {
        GetEnvironmentRequest request = new GetEnvironmentRequest();
        WcfSoapEnvelope envelope = createEnvelope(request, false);
        GetEnvironmentResponse.addMapping(envelope);
        getEnvironmentAsync(envelope, request.getSoapAction(), state, callback);
    }

    private void getEnvironmentAsync(WcfSoapEnvelope envelope, String soapAction, Object state, final ResponseReceiver<String> callback) {
        // This three-argument form carries the caller's state, and both handlers copy it into the
        // result through getState.
        WcfServiceCallInfo<GetEnvironmentResponse> callInfo = new WcfServiceCallInfo(envelope, soapAction, state);
        // The anonymous processor captures callback; the success handler and the failure handler
        // each call receiveResponse on it once.
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetEnvironmentResponse>() {
            @Override
            public void processResponse(WcfServiceCallInfo<GetEnvironmentResponse> callInfo, GetEnvironmentResponse response) {
                DiscoveryServiceClient.this.processGetEnvironmentSuccess(callInfo, response, callback);
            }

            @Override
            public void processResponse(WcfServiceCallInfo<GetEnvironmentResponse> callInfo, Throwable ex) {
                DiscoveryServiceClient.this.processGetEnvironmentFailure(callInfo, ex, callback);
            }
        });
        // Returns without waiting; the outcome is delivered through the processor set above.
        invokeAsync(callInfo);
    }

    private void processGetEnvironmentSuccess(WcfServiceCallInfo<GetEnvironmentResponse> callInfo,
                                              GetEnvironmentResponse response,
                                              ResponseReceiver<String> callback) {
        WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        // The environment string is passed on as is, and setSucceeded(true) marks the result as
        // carrying a value.
        result.setResult(response.getEnvironment());
        result.setSucceeded(true);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
    }

    private void processGetEnvironmentFailure(WcfServiceCallInfo<GetEnvironmentResponse> callInfo,
                                              Throwable ex,
                                              ResponseReceiver<String> callback) {
        WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        // The throwable is stored unchanged and the result value is left unset, so a receiver
        // tells failure from success by the succeeded flag.
        result.setException(ex);
        result.setSucceeded(false);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
    }

    @Override
	public String getServiceAddress(String serviceType) throws IOException, InvalidResultException,
            ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
        // The serviceType string becomes the request's single serviceType parameter; a null value
        // is kept as null.
        GetServiceAddressRequest request = new GetServiceAddressRequest(serviceType);
        WcfSoapEnvelope envelope = createEnvelope(request, false);
        GetServiceAddressResponse.addMapping(envelope);
        return getServiceAddress(envelope, request.getSoapAction());
    }

    private String getServiceAddress(WcfSoapEnvelope envelope, String soapAction) throws IOException,
            InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException,
            SecurityTokenExpiredException {
        // The state is null, so this synchronous path carries no user state.
        WcfServiceCallInfo<GetServiceAddressResponse> callInfo = new WcfServiceCallInfo<GetServiceAddressResponse>(envelope, soapAction, null);
        try {
            GetServiceAddressResponse response = invoke(callInfo);
            if (response == null) {
                // No response gives an empty string, while a response whose result was null gives
                // null, since GetServiceAddressResponse keeps null.
                return "";
            }
            return response.getServiceAddress();
        } catch (RuntimeException ex) {
            throw ex;
        }
    }

    /**
     * This method is not declared in IDiscoveryService, so callers need the DiscoveryServiceClient
     * type to reach it; it passes no user state.
     */
    public void getServiceAddressAsync(final String serviceType, final ResponseReceiver<String> callback) {
        GetServiceAddressRequest request = new GetServiceAddressRequest(serviceType);
        WcfSoapEnvelope envelope = createEnvelope(request, false);
        GetServiceAddressResponse.addMapping(envelope);
        getServiceAddressAsync(envelope, request.getSoapAction(), callback);
    }

    private void getServiceAddressAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<String> callback) {
        // A null state here means getUserState returns null on the result in both handlers.
        WcfServiceCallInfo<GetServiceAddressResponse> callInfo = new WcfServiceCallInfo<GetServiceAddressResponse>(envelope, soapAction, null);
        callInfo.setProcessor(new WcfServiceCallResponseProcessor<GetServiceAddressResponse>() {
            @Override
            public void processResponse(WcfServiceCallInfo<GetServiceAddressResponse> callInfo, GetServiceAddressResponse response) {
                DiscoveryServiceClient.this.processGetServiceAddressSuccess(callInfo, response, callback);
            }

            @Override
            public void processResponse(WcfServiceCallInfo<GetServiceAddressResponse> callInfo, Throwable ex) {
                DiscoveryServiceClient.this.processGetServiceAddressFailure(callInfo, ex, callback);
            }
        });
        invokeAsync(callInfo);
    }

    /**
     * These handlers are protected, unlike the environment handlers, so a subclass can override
     * how the address result or the failure is handed to the callback.
     */
    protected void processGetServiceAddressSuccess(WcfServiceCallInfo<GetServiceAddressResponse> callInfo,
                                                   GetServiceAddressResponse response,
                                                   ResponseReceiver<String> callback) {
        WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        result.setResult(response.getServiceAddress());
        result.setSucceeded(true);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
    }

    protected void processGetServiceAddressFailure(WcfServiceCallInfo<GetServiceAddressResponse> callInfo,
                                                   Throwable ex,
                                                   ResponseReceiver<String> callback) {
        WcfServiceCallResult<String> result = new WcfServiceCallResult<String>();
        result.setException(ex);
        result.setSucceeded(false);
        result.setUserState(callInfo.getState());
        callback.receiveResponse(result);
    }
}
