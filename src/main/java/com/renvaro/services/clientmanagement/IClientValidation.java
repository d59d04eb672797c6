/*
 * Contract for checking a client's details against the service, implemented by
 * ClientManagementServiceClient. Callers must handle the I/O, fault, call-failure, invalid-result
 * and expired-token exceptions it declares.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;

public interface IClientValidation 
{
	public ClientValidationResult checkClientDetails(ClientDetails clientDetails) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
}
