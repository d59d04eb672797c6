/*
 * Declares the five messaging operations: fetching status updates, acknowledging and fetching
 * messages by UUID, and marking one message as read or deleted. Every method declares the same six
 * checked exceptions, so callers handle I/O failure, invalid results, service faults, failed calls
 * and expired security tokens in one place.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public interface IMessagingService
{
	/**
	 * Sends the caller's current statuses, and MessagingServiceClient returns null when no
	 * response object comes back.
	 */
	List<UserMessageStatus> getUserMessageUpdates(List<UserMessageStatus> messages) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
	void acknowledgeMessages(List<UUID> messageIds) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
	void markMessageAsRead(UUID messageId) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
	void markMessageAsDeleted(UUID messageId) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
	List<UserMessage> getUserMessages(List<UUID> messageIds) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
}
