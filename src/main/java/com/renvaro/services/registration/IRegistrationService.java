/*
 * Sends a TaskMessage to the registration service and returns its TaskData, reporting transport,
 * fault, token-expiry and result errors as checked exceptions.
 */
package com.renvaro.services.registration;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;

import java.io.IOException;

public interface IRegistrationService {
    public TaskData sendRequest(TaskMessage message) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
}
