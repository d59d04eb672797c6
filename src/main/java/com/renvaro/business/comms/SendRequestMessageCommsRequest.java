/*
 * Sends a task request message and keeps the TaskData the back end returns. doAction picks one of
 * two routes. When a user is logged in or anonymous tasks are not allowed, it uses an
 * authenticated task-queue client. Otherwise it uses an anonymous registration client, found
 * through the discovery service at the current service configuration's URL. Either route calls
 * sendRequest with the same message, and the result is read through getData once doAction has run.
 */
package com.renvaro.business.comms;

import android.accounts.OperationCanceledException;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.registration.RegistrationServiceClient;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.services.taskqueue.TaskQueueServiceClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

public class SendRequestMessageCommsRequest extends CommsRequest {

	/**
	 * Null until a sendRequest call succeeds, and still null if that call ends in a service fault.
	 */
	private TaskData _data;

	public TaskData getData() {
		return _data;
	}

	private TaskMessage _taskMessage;

	public SendRequestMessageCommsRequest(TaskMessage taskMessage) {
		super(ApplicationBase.getGlobalContext().getString(R.string
               .business_sending_request, taskMessage
               .getMappingName()), CommsDirection.Request, CommsPriority.SendingRequest);
		this.setConnectOnSend(true);
		_taskMessage = taskMessage;
	}

	@Override
	protected void doAction() throws SecurityTokenExpiredException,
			ServiceFaultException, RequestedServiceNotAvailableException,
			ServiceUnavailableException, TimeoutException,
			OperationCanceledException, InvalidResultException,
			AuthenticationException, ServiceCallFailedException,
			FaultException, IOException {

		URL taskQueueUrl;

		// Read before the branch because the authenticated route needs it. The anonymous route
		// never uses it, so null credentials cause no failure there.
		NewUserCredentials credentials = NewAuthenticator.getInstance()
				.getCurrentCredentials();
		NewAuthenticator newAuthenticator = NewAuthenticator.getInstance();

		TaskQueueServiceClient taskQueueService = null;
		RegistrationServiceClient registrationService = null;

		// If logged in or anonymous not allowed
		if (newAuthenticator.isLoggedIn() || !newAuthenticator.isAnonymousTaskAllowed()) {
			if (credentials == null) {
				throw new AuthenticationException();
			}
			taskQueueUrl = new URL(ServiceLocator.Instance
					.getServiceAddress("Task Queue"));
			taskQueueService = new TaskQueueServiceClient(taskQueueUrl,
					ConfigSettings.KnownSettings.getKeepAliveHttps(),

					credentials.getUserName(), credentials.getPassToken());
		} else {
			registrationService = this.getSelfServiceRegistrationService();
		}

		try {

			// The branch above sets exactly one of the two clients, so this null test is enough to
			// choose between them.
			if (taskQueueService != null) {
				this._data = taskQueueService.sendRequest(this._taskMessage);
			} else {
				this._data = registrationService.sendRequest(this._taskMessage);
			}

		} catch (ServiceFaultException serviceFaultExc) {

			// The fault is not thrown on, and false is passed as the second argument to
			// sendFailed.
			this.sendFailed(serviceFaultExc, false);
		}
	}

	/**
	 * Resolves the registration endpoint in two hops. The discovery service at the configured
	 * service URL is asked for the "Registration" address, and that address then backs a client
	 * built without user credentials.
	 */
	private RegistrationServiceClient getSelfServiceRegistrationService()
			throws MalformedURLException, IOException,
			InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException {

		URL selfServiceUrl = ServiceLocator.Instance
				.getCurrentServiceConfiguration().getServiceUrl();

		DiscoveryServiceClient discoveryservice = new DiscoveryServiceClient(
				selfServiceUrl, false);

		URL regUrl = new URL(discoveryservice
				.getServiceAddress("Registration"));

		RegistrationServiceClient registrationservice = new RegistrationServiceClient(
				regUrl, false);

		return registrationservice;
	}
}
