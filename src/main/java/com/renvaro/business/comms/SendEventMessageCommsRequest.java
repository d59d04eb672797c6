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
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.services.taskqueue.TaskQueueServiceClient;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

/**
 * Sends a task event to the task queue as the user who raised it, who may differ from the user
 * logged on now.
 */
public class SendEventMessageCommsRequest extends CommsRequest {

	private TaskMessage _taskMessage;

	protected TaskMessage getTaskMessage() {
		return this._taskMessage;
	}

	private String _userName;

	protected String getUserName() {
		return _userName;
	}

	public SendEventMessageCommsRequest(TaskMessage taskMessage, String userName) {
		super(ApplicationBase.getGlobalContext().getString(R.string.business_sending_event, taskMessage.getMappingName()),
              CommsDirection.Upload, CommsPriority.SendingEvent);
		this.setConnectOnSend(true);
		_taskMessage = taskMessage;
		_userName = userName;
	}

	/**
	 * For subclasses or callers that need their own description, direction and priority. The
	 * connect-on-send behaviour is the same as the other constructor.
	 */
	public SendEventMessageCommsRequest(TaskMessage taskMessage, String userName,
			String description, CommsDirection direction, int priority) {

		super(description, direction, priority);
		this.setConnectOnSend(true);
		_taskMessage = taskMessage;
		_userName = userName;
	}

	@Override
	protected void doAction() throws SecurityTokenExpiredException,
			ServiceFaultException, RequestedServiceNotAvailableException,
			ServiceUnavailableException, TimeoutException,
			OperationCanceledException, InvalidResultException,
			AuthenticationException, ServiceCallFailedException,
			FaultException, IOException {

		URL taskQueueUrl = new URL(ServiceLocator.Instance
				.getServiceAddress("Task Queue"));

		// This is used to check whether the event user is different to the
		// current logon user.
		NewUserCredentials currentCredentials = NewAuthenticator.getInstance()
				.getCurrentCredentials();
		// Nobody is logged in (the user logged out after the event was queued).
		if (currentCredentials == null) {
			throw new AuthenticationException();
		}

		TaskQueueServiceClient client;
		// If the current user is the user of the event then use the existing
		// session
		if (this.getUserName().equals(currentCredentials.getUserName())) {

			client = new TaskQueueServiceClient(taskQueueUrl,
					ConfigSettings.KnownSettings.getKeepAliveHttps(),

					currentCredentials.getUserName(),
					currentCredentials.getPassToken());

		} else {
			// The user of the event is different to the current user so get
			// the pass token for that user
			String passToken = NewAuthenticator.getInstance()
					.getPassTokenByUserName(this.getUserName());

			// If found apply the event user and pass token to the back end call
			if (passToken != null) {
				client = new TaskQueueServiceClient(
						taskQueueUrl,
						ConfigSettings.KnownSettings
								.getKeepAliveHttps(),
						this.getUserName(), passToken);
			}
			// If not found use the current user and pass token
			else {
				// No stored pass token exists for the event user. The event is sent as the current
				// user rather than being held back.
				EventLog
						.addLogEntry(
								LogSeverity.Information,
								"Event has no user, sending with the current user: "
										+ currentCredentials.getUserName());

				client = new TaskQueueServiceClient(
						taskQueueUrl,
						ConfigSettings.KnownSettings
								.getKeepAliveHttps(),

						currentCredentials.getUserName(),
						currentCredentials.getPassToken());
			}
		}

		// Only service faults are handled here. Network, timeout and authentication exceptions
		// propagate out of doAction.
		try {

			client.sendEvent(this._taskMessage);

		} catch (ServiceFaultException se) {

			// Fault 58000 is swallowed without calling sendFailed, so the request counts as done
			// and is never retried.
			if (se.getFault().getErrorCode() == 58000) {

				// This error code is raised if the target of the event is
				// unknown. With that we just write to the event log and
				// continue.
				EventLog
						.addLogEntry(LogSeverity.Warning,
								"Failed to send event for unknown task; error has been ignored");

			} else {

				EventLog.logException(se, "Failed to send event "
						+ this._taskMessage.toString());
				// Whether to retry is decided from the fault code, unlike the request types here
				// that always pass false.
				this.sendFailed(se, CommsScheduler.isServiceFaultRetryable(se
						.getFault().getErrorCode()));
			}
		}

	}
}
