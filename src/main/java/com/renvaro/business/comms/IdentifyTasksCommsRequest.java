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
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskQueueServiceClient;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * Comms request to identify tasks.
 */
public class IdentifyTasksCommsRequest extends CommsRequest {
    /**
     * Chooses which task queue query is made: user requests ask for all updates, other runs only
     * for existing ones.
     */
    private boolean _userRequested;
    /**
     * Stays null when there are no current credentials or when a service fault is caught.
     */
    private List<TaskUpdateInfo> _taskUpdates;
    private TaskManager _taskManager;

    /**
     * Gets a collection of task update information.
     *
     * @return Collection of task update information
     */
    public List<TaskUpdateInfo> getTaskUpdates() {
        // Returns the service's list directly, without copying.
        return _taskUpdates;
    }

    /**
     * Constructs a new instance of the {@link IdentifyTasksCommsRequest} class.
     *
     * @param taskManager   A task manager object reference.
     * @param userRequested A boolean (true if user requested task identification, otherwise false).
     */
    public IdentifyTasksCommsRequest(TaskManager taskManager, boolean userRequested) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_identifying_tasks), CommsDirection.Request, 80);

        // Set here, as in the process request and reference data requests; the message requests
        // shown leave it at the base setting.
        setConnectOnSend(true);

        _taskManager = taskManager;
        _userRequested = userRequested;
    }

    /**
     * Actions the identify tasks request.
     *
     * @throws SecurityTokenExpiredException      Thrown if security token has expired.
     * @throws ServiceFaultException              Thrown if service call returns a fault.
     * @throws RequestedServiceNotAvailableException Thrown if service not available.
     * @throws ServiceUnavailableException        Thrown if service unavailable.
     * @throws TimeoutException                   Thrown if request times out.
     * @throws OperationCanceledException         Thrown if operation is cancelled.
     * @throws InvalidResultException             Thrown if a null or invalid result is encountered.
     * @throws AuthenticationException            Thrown if user authentication fails.
     * @throws ServiceCallFailedException         Thrown if service call fails.
     * @throws FaultException                     Thrown if a fault is returned.
     * @throws IOException                        Thrown if there is an IO exception.
     */
    @Override
    protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException, AuthenticationException, ServiceCallFailedException, FaultException, IOException {
        String serviceName = "Task Queue";

        String serviceAddress = ServiceLocator.Instance.getServiceAddress(serviceName);

        URL serviceUrl = new URL(serviceAddress);

        // A null result ends the run quietly below: no call is made, no failure is reported and
        // getTaskUpdates stays null.
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        // Nothing to do without current credentials.
        if (credentials == null)
            return;

        // The user name serves both as the login for the client and as the agent name in the
        // queries.
        String agentName = credentials.getUserName();

        TaskQueueServiceClient service = new TaskQueueServiceClient(serviceUrl, ConfigSettings.KnownSettings.getKeepAliveHttps(), agentName, credentials.getPassToken());

        try {
            // An empty list is still sent when no task is scheduled; it is built inside the try,
            // but only service faults are caught there.
            ArrayList<UUID> heldTasks = new ArrayList<UUID>();

            for (Task heldTask : _taskManager.getAllTasks()) {
                // Only scheduled tasks count as held; every other task is left out of the query.
                if (heldTask.getIsScheduled()) {
                    EventLog.addLogEntry(LogSeverity.Information, "IdentifyTasksCommsRequest: adding held task " + heldTask.getTaskQueueId());
                    heldTasks.add(heldTask.getTaskQueueId());
                }
            }

            // Both branches ask for the data in the task storage's format and differ only in the service method called.
            if (_userRequested) {
                EventLog.addLogEntry(LogSeverity.Information, "IdentifyTasksCommsRequest: is user requested");
                _taskUpdates = service.getTaskUpdates2(heldTasks, agentName, TaskManager.getTaskStorageHandler().getTaskDataFormat());
            } else {
                EventLog.addLogEntry(LogSeverity.Information, "IdentifyTasksCommsRequest: is not user requested");
                _taskUpdates = service.getExistingTaskUpdates2(heldTasks, agentName, TaskManager.getTaskStorageHandler().getTaskDataFormat());
            }

        } catch (ServiceFaultException ex) {
            // Faults from either query are always reported as not retryable.
            sendFailed(ex, false);
        }
    }
}
