/*
 * Defines the two logging service operations that LoggingServiceClient implements. Neither returns
 * a value; failures reach the caller as the listed I/O, fault, token-expiry or invalid-result
 * exceptions.
 */
package com.renvaro.services.logging;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.util.UUID;

public interface ILoggingService {
	/**
	 * fileData and compressedLogFile are sent as Base64 text inside the request.
	 */
	void addLogEntryAttachment(UUID logEntryId, String fileName, byte[] fileData) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
	void addMobileLogData(String environment, String user, byte[] compressedLogFile) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException, IOException;
}
