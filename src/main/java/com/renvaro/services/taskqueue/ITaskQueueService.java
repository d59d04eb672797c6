/*
 * Declares the client-side operations of the task queue service. Every method may fail with an I/O
 * error, an invalid result, a service fault, a failed call, a generic fault or an expired security
 * token. getTask2, getResource and getResourceWithSearchString have parameters and return types
 * matching the request and response classes of the same names in this package.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public interface ITaskQueueService {

    void completeTask(TaskMessage message) throws IOException, InvalidResultException, ServiceFaultException,
            ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    void sendEvent(TaskMessage message) throws IOException, InvalidResultException, ServiceFaultException,
            ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    /**
     * Takes a reference with an offset and a count and returns raw bytes, so a resource can be
     * read in chunks.
     */
    byte[] getResourceData(String reference, int offset, int count) throws IOException, InvalidResultException,
    ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    TaskData sendRequest(TaskMessage taskMessage) throws IOException, InvalidResultException, ServiceFaultException,
            ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    void sendTaskEventData(TaskEventDataBlock taskEventData) throws IOException, InvalidResultException,
            ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException, IOException;

    /**
     * Both update queries take the ids of tasks already on the device, a user name and the data
     * format, and return a list of TaskUpdateInfo.
     */
    List<TaskUpdateInfo> getTaskUpdates2(List<UUID> tasksOnDevice, String userName, TaskDataFormat format) throws IOException,
            InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    List<TaskUpdateInfo> getExistingTaskUpdates2(List<UUID> tasksOnDevice, String userName, TaskDataFormat format) throws IOException,
            InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    TaskInfo getTask2(UUID backgroundTaskId, TaskDataFormat format) throws IOException, InvalidResultException, ServiceFaultException,
            ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    /**
     * Returns an int, matching the integer result held by GetResourceResponse.
     */
    int getResource(String fileName) throws IOException, InvalidResultException, ServiceFaultException,
            ServiceCallFailedException, FaultException, SecurityTokenExpiredException;

    int getResourceWithSearchString(String fileName, String searchString) throws IOException,
            InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException,
            SecurityTokenExpiredException;

}
