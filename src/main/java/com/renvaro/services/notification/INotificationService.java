/*
 * Declares the five notification calls a client makes: acknowledging a notification by id, listing
 * a user's outstanding notifications, registering an external client id, and waiting for a
 * notification with a timeout in seconds or cancelling that wait. Every call can fail with an I/O,
 * invalid-result, service-fault, call-failed, fault or expired-security-token exception.
 */
package com.renvaro.services.notification;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public interface INotificationService {
	void acknowledgeNotification(UUID notificationId) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
	void cancelWait() throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
	List<NotificationDetails> getOutstandingNotificationsForUser(String userName) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
	void registerExternalNotificationClient(String clientId) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
	NotificationWaitResult waitForNotification(int timeoutSeconds) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;
}
