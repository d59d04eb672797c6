/*
 * Calls the task queue service over SOAP through WcfClientBase. Most operations follow the same
 * path: fill a request object, wrap it with createEnvelope, register the expected response type on
 * that envelope with addMapping, then run invoke with a WcfServiceCallInfo carrying the request's
 * SOAP action. The response is then unwrapped, and a null response turns into null or 0. The two
 * task-update list operations catch ServiceCallFailedException and retry once on a fresh envelope
 * mapped to the V1 response type.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public class TaskQueueServiceClient extends WcfClientBase implements ITaskQueueService {

	/**
	 * Package-private so TaskMessage can put its child elements in this namespace. TaskUpdateInfo
	 * keeps its own copy of the same value.
	 */
	static String TaskQueueNamespace = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
	
	/**
	 * Passes the endpoint, the keep-alive flag and the credentials straight to WcfClientBase.
	 */
	public TaskQueueServiceClient(URL url, boolean keepAliveHttps, String userName,
			String passToken) {
		super(url, keepAliveHttps, userName, passToken);
	}

	
	@Override
	public void completeTask(TaskMessage message1)
			throws IOException, InvalidResultException, ServiceFaultException,
				ServiceCallFailedException, FaultException,
				SecurityTokenExpiredException {
		throw new IllegalStateException("Method or operation not implemented.");
	}

	@Override
	public List<TaskUpdateInfo> getExistingTaskUpdates2(
			List<UUID> tasksOnDevice, String userName, TaskDataFormat format) throws IOException,
			InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		// Passes the device's task ids, the user name and the data format to the service as given.
		GetExistingTaskUpdates2Request request = new GetExistingTaskUpdates2Request();
		request.setTasksOnDevice(tasksOnDevice);
		request.setUserName(userName);
		request.setFormat(format);
		WcfSoapEnvelope envelope = createEnvelope(request);
		// Registers the newer response type on this envelope before the call. Both this type and
		// the V1 type are read through TaskUpdateResponseBase, so one variable can hold either
		// result.
		GetExistingTaskUpdates2Response.addMapping(envelope);
		WcfServiceCallInfo<TaskUpdateResponseBase> call = new WcfServiceCallInfo<TaskUpdateResponseBase>(envelope, request.getSoapAction());
		TaskUpdateResponseBase response;
		try {
			// Only ServiceCallFailedException leads to the retry; IOException, fault exceptions
			// and SecurityTokenExpiredException reach the caller at once.
			response = invoke(call);
		} catch (ServiceCallFailedException e) {
			// Retry with the older response mapping
			envelope = createEnvelope(request);
			GetExistingTaskUpdates2ResponseV1.addMapping(envelope);
			response = invoke(new WcfServiceCallInfo<TaskUpdateResponseBase>(envelope, request.getSoapAction()));
		}
		
		// A null response gives null, which callers must tell apart from an empty list.
		if (response == null) {
			return null;
		}
		
		return response.getTasks();
	}

	@Override
	public TaskInfo getTask2(UUID taskId, TaskDataFormat format)
			throws IOException, InvalidResultException, ServiceFaultException,
				ServiceCallFailedException, FaultException,
				SecurityTokenExpiredException {
		GetTask2Request request = new GetTask2Request();
		request.setTaskId(taskId);
		request.setFormat(format);
		WcfSoapEnvelope envelope = createEnvelope(request);
		GetTask2Response.addMapping(envelope);
		// The private overload runs the call and unwraps the TaskInfo from GetTask2Response.
		return getTask2(envelope, request.getSoapAction());
	}

	private TaskInfo getTask2(WcfSoapEnvelope envelope, String soapAction)
			throws IOException, InvalidResultException, ServiceFaultException,
				ServiceCallFailedException, FaultException,
				SecurityTokenExpiredException {
		WcfServiceCallInfo<GetTask2Response> call = new WcfServiceCallInfo<GetTask2Response>(envelope, soapAction);
		GetTask2Response response = invoke(call);
		// A null response gives a null TaskInfo rather than an exception.
		if (response == null) {
			return null;
		}
		
		return response.getTaskInfo();
	}

	@Override
	public List<TaskUpdateInfo> getTaskUpdates2(List<UUID> tasksOnDevice, String userName,
			TaskDataFormat format) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException {
		GetTaskUpdates2Request request = new GetTaskUpdates2Request();
		request.setTasksOnDevice(tasksOnDevice);
		request.setUserName(userName);
		request.setFormat(format);
		WcfSoapEnvelope envelope = createEnvelope(request);
		// Same flow as getExistingTaskUpdates2, using the GetTaskUpdates2 request and response
		// types.
		GetTaskUpdates2Response.addMapping(envelope);
		WcfServiceCallInfo<TaskUpdateResponseBase> call = new WcfServiceCallInfo<TaskUpdateResponseBase>(envelope, request.getSoapAction());
		TaskUpdateResponseBase response;
		try {
		response = invoke(call);
		} catch(ServiceCallFailedException ex) {
			// Retries once with GetTaskUpdates2ResponseV1 on a fresh envelope. Only
			// ServiceCallFailedException gets here, and a second failure is not caught.
			envelope = createEnvelope(request);
			GetTaskUpdates2ResponseV1.addMapping(envelope);
			response = invoke(new WcfServiceCallInfo<TaskUpdateResponseBase>(envelope, request.getSoapAction()));
		}
		if (response == null) {
			return null;
		}
		
		return response.getTasks();
	}

	@Override
	public void sendEvent(TaskMessage message)
			throws IOException, InvalidResultException, ServiceFaultException,
				ServiceCallFailedException, FaultException,
				SecurityTokenExpiredException {
		throw new IllegalStateException("Method or operation not implemented.");
	}

	@Override
	public TaskData sendRequest(TaskMessage message)
			throws IOException, InvalidResultException, ServiceFaultException,
				ServiceCallFailedException, FaultException,
				SecurityTokenExpiredException {
		SendRequestRequest request = new SendRequestRequest();
		request.setMessage(message);
		WcfSoapEnvelope envelope = createEnvelope(request);
		// The reply is read as SendRequestResponse, and its TaskData is what the caller gets back.
		SendRequestResponse.addMapping(envelope);
		return sendRequest(envelope, request.getSoapAction());
	}

	private TaskData sendRequest(WcfSoapEnvelope envelope, String soapAction) throws IOException,
				InvalidResultException, ServiceFaultException,
				ServiceCallFailedException, FaultException,
				SecurityTokenExpiredException {
		WcfServiceCallInfo<SendRequestResponse> call = new WcfServiceCallInfo<SendRequestResponse>(envelope, soapAction);
		SendRequestResponse response = invoke(call);
		if (response == null) {
			return null;
		}
		
		return response.getTaskData();
	}

	@Override
	public void sendTaskEventData(TaskEventDataBlock block) throws IOException,
			InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException {
		SendTaskEventDataRequest request = new SendTaskEventDataRequest();
		request.setDataBlock(block);
		// No response mapping is registered, because nothing is read back from this call.
		WcfSoapEnvelope envelope = createEnvelope(request);
		sendTaskEventData(envelope, request.getSoapAction());
	}

	private void sendTaskEventData(WcfSoapEnvelope envelope, String soapAction) throws IOException,
				ServiceCallFailedException, FaultException,
				ServiceFaultException, SecurityTokenExpiredException {
		// Uses the invoke overload that takes the envelope and action directly. It builds no
		// WcfServiceCallInfo and returns nothing to the caller.
		invoke(envelope, soapAction);
	}

	@Override
	public int getResource(String filename) throws IOException,
			InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException {
		GetResourceRequest request = new GetResourceRequest();
		request.setFilename(filename);
		WcfSoapEnvelope envelope = createEnvelope(request);
		GetResourceResponse.addMapping(envelope);
		// Returns the size taken from GetResourceResponse.
		return getResource(envelope, request.getSoapAction());
	}

	/**
	 * Public so callers can run a call on an envelope they built themselves. A null response gives
	 * 0, so a missing response and a zero size look the same to the caller.
	 */
	public int getResource(WcfSoapEnvelope envelope, String soapAction) throws IOException,
				InvalidResultException, ServiceFaultException,
				ServiceCallFailedException, FaultException,
				SecurityTokenExpiredException {
		WcfServiceCallInfo<GetResourceResponse> call = new WcfServiceCallInfo<GetResourceResponse>(envelope, soapAction);
		GetResourceResponse response = invoke(call);
		if (response == null) {
			return 0;
		}
		
		return response.getSize();
	}

	@Override
	public int getResourceWithSearchString(String filename, String searchString) throws IOException,
			InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException {
		GetResourceWithSearchStringRequest request = new GetResourceWithSearchStringRequest();
		request.setFilename(filename);
		request.setSearchString(searchString);
		WcfSoapEnvelope envelope = createEnvelope(request);
		GetResourceWithSearchStringResponse.addMapping(envelope);
		// Same flow as getResource, with a search string added to the request.
		return getResourceWithSearchString(envelope, request.getSoapAction());
	}

	public int getResourceWithSearchString(WcfSoapEnvelope envelope, String soapAction) throws IOException,
				InvalidResultException, ServiceFaultException,
				ServiceCallFailedException, FaultException,
				SecurityTokenExpiredException {
		WcfServiceCallInfo<GetResourceWithSearchStringResponse> call = new WcfServiceCallInfo<GetResourceWithSearchStringResponse>(envelope, soapAction);
		GetResourceWithSearchStringResponse response = invoke(call);
		// As in getResource, a null response and a size of zero both give 0.
		if (response == null) {
			return 0;
		}
		
		return response.getSize();
	}

	@Override
	public byte[] getResourceData(String filename, int fileOffset, int numberOfBytes)
			throws IOException, InvalidResultException, ServiceFaultException,
				ServiceCallFailedException, FaultException,
				SecurityTokenExpiredException {
		GetResourceDataRequest request = new GetResourceDataRequest();
		request.setFilename(filename);
		request.setFileOffset(fileOffset);
		// The filename, offset and byte count go into the request exactly as given; this method
		// does not check their range.
		request.setNumberOfBytes(numberOfBytes);
		WcfSoapEnvelope envelope = createEnvelope(request);
		GetResourceDataResponse.addMapping(envelope);
		return getResourceData(envelope, request.getSoapAction());
	}

	public byte[] getResourceData(WcfSoapEnvelope envelope, String soapAction) throws IOException,
				InvalidResultException, ServiceFaultException,
				ServiceCallFailedException, FaultException,
				SecurityTokenExpiredException {
		WcfServiceCallInfo<GetResourceDataResponse> call = new WcfServiceCallInfo<GetResourceDataResponse>(envelope, soapAction);
		GetResourceDataResponse response = invoke(call);
		// A null response gives a null array, while the size operations return 0 in the same case.
		if (response == null) {
			return null;
		}
		
		return response.getData();
	}
}
