/*
 * Declares the discovery contract that DiscoveryServiceClient implements: synchronous lookups of
 * the environment name and of a service address by type, plus an asynchronous environment lookup
 * that reports through a ResponseReceiver. The asynchronous address lookup is not declared here.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;

public abstract interface IDiscoveryService {
    public abstract String getEnvironment() throws IOException, InvalidResultException, ServiceFaultException,
            ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    public abstract void getEnvironmentAsync(final ResponseReceiver<String> callback);

    public abstract String getServiceAddress(String serviceType) throws IOException, InvalidResultException,
            ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException,
            IOException;
}
