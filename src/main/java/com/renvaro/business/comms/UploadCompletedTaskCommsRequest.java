package com.renvaro.business.comms;

import android.accounts.OperationCanceledException;

import com.renvaro.business.AuthenticationException;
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
 * Marks a task complete through completeTask. It inherits the event description and priority from
 * the parent constructor.
 */
public class UploadCompletedTaskCommsRequest extends
		SendEventMessageCommsRequest {
	public UploadCompletedTaskCommsRequest(TaskMessage taskMessage,
			String userName) {
		super(taskMessage, userName);
	}

	@Override
	protected void doAction() throws SecurityTokenExpiredException,
			ServiceFaultException, RequestedServiceNotAvailableException,
			ServiceUnavailableException, TimeoutException,
			OperationCanceledException, InvalidResultException,
			AuthenticationException, ServiceCallFailedException,
			FaultException, IOException {

		// This is the same user and pass token selection as in SendEventMessageCommsRequest, so a
		// change to one should be made in both.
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
		if (this.getUserName()
				.equals(currentCredentials.getUserName())) {

			client = new TaskQueueServiceClient(

					taskQueueUrl,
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
						ConfigSettings.KnownSettings.getKeepAliveHttps(),

						this.getUserName(), passToken);
			}
			// If not found use the current user and pass token
			else {
				// No pass token is stored for the task's user, so the completion is sent as the
				// current user.
				EventLog
						.addLogEntry(
								LogSeverity.Information,
								"Event has no user, sending with the current user: "
										+ currentCredentials.getUserName());

				client = new TaskQueueServiceClient(

						taskQueueUrl,
						ConfigSettings.KnownSettings.getKeepAliveHttps(),

						currentCredentials.getUserName(), currentCredentials
								.getPassToken());
			}
		}

		try {
			client.completeTask(this.getTaskMessage());
		} catch (ServiceFaultException se) {
			// An unknown task is logged and ignored without calling sendFailed, so the completion
			// is not retried.
			if (se.getFault().getErrorCode() == 58000) {
				EventLog
                        .addLogEntry(LogSeverity.Warning,
                                "Failed to send completed task because task was unknown; error has been ignored");
			} else {
				EventLog.logException(se, "Failed to send event "
						+ this.getTaskMessage().toString());
				// Retryability comes from the fault code, as in the parent class.
				this.sendFailed(se, CommsScheduler.isServiceFaultRetryable(se
						.getFault().getErrorCode()));
			}
		}
	}
}
