/*
 * Downloads one task, identified by UUID, from the Task Queue service in the format the local task
 * storage handler uses, and exposes the result through getTaskData and getIsTaskDataAvailable.
 * doAction builds a client from the service address and current credentials, then stores the task
 * data taken from the response. A fault with the code checked below is only logged, and the
 * request still counts as succeeded with no data. Any other fault is passed to sendFailed with a
 * retry flag from CommsScheduler.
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
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskQueueServiceClient;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class GetTaskDataCommsRequest extends CommsRequest {

    public List<TaskUpdateInfo> getTaskUpdates() {
        return _taskUpdates;
    }
    private List<TaskUpdateInfo> _taskUpdates;
    private UUID _taskId;

    public TaskData getTaskData() {
        return _taskData;
    }
    private TaskData _taskData;

    /**
     * False after a first run that ended in the logged fault case, because _taskData is then never
     * assigned; getSucceeded alone cannot tell that case apart from a real download.
     */
    public boolean getIsTaskDataAvailable() {
        return (_taskData != null);
    }

    public GetTaskDataCommsRequest(UUID taskId) {
        super(ApplicationBase.getGlobalContext().getString(R.string.business_downloading_task), CommsDirection.Download, CommsPriority.DownloadingTask);
        _taskId = taskId;
    }

    @Override
    protected void doAction() throws SecurityTokenExpiredException, ServiceFaultException, RequestedServiceNotAvailableException, ServiceUnavailableException, TimeoutException, OperationCanceledException, InvalidResultException,
            AuthenticationException, ServiceCallFailedException, FaultException, IOException {
        int errorCode;

        URL serviceUrl = new URL(ServiceLocator.Instance.getServiceAddress("Task Queue"));

        NewUserCredentials currentCredentials = NewAuthenticator.getInstance().getCurrentCredentials();

        String userName = currentCredentials.getUserName();

        TaskQueueServiceClient service = new TaskQueueServiceClient(
                serviceUrl, 
                ConfigSettings.KnownSettings.getKeepAliveHttps(), 
                userName, 
                currentCredentials.getPassToken());

        try {
            // The task is requested in the task storage's format.
            _taskData = service.getTask2(_taskId, TaskManager.getTaskStorageHandler().getTaskDataFormat()).getTaskData();
        } catch (ServiceFaultException ex) {
            errorCode = ex.getFault().getErrorCode();

            // Taking this branch skips sendFailed, so action marks the request sent and succeeded
            // even though no task data was stored.
            if (errorCode == 58000) // Task is no longer in the task queue
            {
                EventLog.addLogEntry(LogSeverity.Information, String.format("Unable to download unknown task %1$s", _taskId));
            } else {
                // Other fault codes record the failure; the scheduler's check on the code sets
                // whether it can be retried.
                sendFailed(ex, CommsScheduler.isServiceFaultRetryable(errorCode));
            }
        }
    }
}
