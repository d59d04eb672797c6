/*
 * Sends notification-service calls over SOAP and returns their decoded replies. Each public method
 * builds a request object and wraps it with the inherited createEnvelope. Where a reply must be
 * read, it registers the response type mappings on that envelope. It then passes the envelope and
 * the request's SOAP action to the inherited invoke. The URL, keep-alive flag and credentials go
 * only to the base class constructor. Methods that return data cast invoke's result to the
 * expected response type and return null when invoke returns null.
 */
package com.renvaro.services.notification;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NotificationServiceClient extends WcfClientBase implements INotificationService {
	public NotificationServiceClient(final URL url, final boolean keepAliveHttps, final String userName, final String passToken) {
		super(url, keepAliveHttps, userName, passToken);
	}

	@Override
	public void acknowledgeNotification(final UUID notificationId) throws IOException, InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		final AcknowledgeNotificationRequest requestObject = new AcknowledgeNotificationRequest();
		requestObject.setNotificationId(notificationId);

		final WcfSoapEnvelope request = createEnvelope(requestObject);
		// The mapping is registered on this envelope before invoke, so the reply element can be
		// decoded into the response class.
		AcknowledgeNotificationResponse.addMapping(request);

		this.acknowledgeNotification(request, requestObject.getSoapAction());
	}

	/**
	 * Wraps the call without an explicit timeout, unlike waitForNotification. The reply is not
	 * inspected.
	 */
	private void acknowledgeNotification(final WcfSoapEnvelope request, final String soapAction) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		invoke(new WcfServiceCallInfo(request, soapAction));
	}

	@Override
	public void registerExternalNotificationClient(final String clientId) throws IOException, InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		final RegisterExternalNotificationClientRequest requestObject = new RegisterExternalNotificationClientRequest();
		requestObject.setClientID(clientId);

		final WcfSoapEnvelope request = createEnvelope(requestObject);
		RegisterExternalNotificationClientResponse.addMapping(request);

		this.registerExternalNotificationClient(request, requestObject.getSoapAction());
	}

	private void registerExternalNotificationClient(final WcfSoapEnvelope request, final String soapAction) throws IOException,
			InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		invoke(new WcfServiceCallInfo(request, soapAction));
	}

	@Override
	public void cancelWait() throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException {
		final CancelWaitRequest requestObject = new CancelWaitRequest();
		// No response mapping is registered for this call, because its reply is never read.
		this.cancelWait(createEnvelope(requestObject), requestObject.getSoapAction());
	}

	private void cancelWait(final WcfSoapEnvelope request, final String soapAction) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		// Uses the invoke overload that takes the envelope and action directly, instead of a
		// WcfServiceCallInfo.
		invoke(request, soapAction);
	}

	@Override
	public NotificationWaitResult waitForNotification(final int secondsToWait) throws IOException, InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException, SecurityTokenExpiredException, SocketTimeoutException {
		// The request constructor is protected, so it is reachable here only because both classes
		// share a package.
		final WaitForNotificationRequest requestObject = new WaitForNotificationRequest(secondsToWait);

		final WcfSoapEnvelope request = createEnvelope(requestObject);
		// Registers the response, its result element and the nested Notification element. For
		// secondsToWait = 30 the timeout is (30 + 10) × 1000 = 40000 ms.
		WaitForNotificationResponse.addMapping(request);

		// The call timeout allows ten seconds beyond the server-side wait
		final WaitForNotificationResponse response = (WaitForNotificationResponse)invoke(new WcfServiceCallInfo(request, requestObject.getSoapAction(),
				(int)TimeUnit.SECONDS.toMillis(secondsToWait + 10)));

		// A null reply yields null, which callers must tell apart from a result whose fields are
		// null.
		if(response == null) {
			return null;
		}

		// This may be null if the reply held no WaitForNotificationResult element.
		final NotificationWaitResult result = response.getNotificationWaitResult();
		return result;
	}

	@Override
	public List<NotificationDetails> getOutstandingNotificationsForUser(final String userName) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		final GetOutstandingNotificationsForUserRequest requestObject = new GetOutstandingNotificationsForUserRequest();
		requestObject.setUserName(userName);

		final WcfSoapEnvelope request = createEnvelope(requestObject);
		GetOutstandingNotificationsForUserResponse.addMapping(request);

		// The cast depends on the mapping registered just above. Without it, the reply would not
		// decode into this class.
		final GetOutstandingNotificationsForUserResponse response = (GetOutstandingNotificationsForUserResponse)invoke(new WcfServiceCallInfo(request,
				requestObject.getSoapAction()));

		// Returns null rather than an empty list when invoke gives no response.
		if(response == null) {
			return null;
		}

		final List<NotificationDetails> notifications = response.getNotifications();
		return notifications;
	}
}
