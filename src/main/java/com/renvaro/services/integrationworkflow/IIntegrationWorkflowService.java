/*
 * Contract for the integration workflow service: one operation that sends a named request with its
 * data and send time, returns the service's string result, and reports failures through the shared
 * service exceptions.
 */
package com.renvaro.services.integrationworkflow;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;

import org.joda.time.DateTime;

public interface IIntegrationWorkflowService {
    String processRequest(String requestName, String requestData, DateTime sentAt) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
}
