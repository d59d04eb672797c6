/*
 * Client for the messaging service built on WcfClientBase, with one method per IMessagingService
 * operation. Each method creates its request object, fills the parameter, wraps it with
 * createEnvelope and sends it with the request's SOAP action. Calls that return data also register
 * their response mapping on that envelope before invoking, and return null when invoke yields no
 * response. The acknowledge and mark calls use the other invoke overload and ignore its result.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceFault;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public class MessagingServiceClient extends WcfClientBase implements IMessagingService
{
	/**
	 * This field is not final, so request classes read its value when they load and bake it into
	 * their static SoapAction strings. Reassigning it later would not update those strings.
	 */
	static String MessagingNamespace = ServiceFault.Namespace;

	public MessagingServiceClient(URL url, boolean keepAliveHttps, String userName, String passToken) {
		super(url, keepAliveHttps, userName, passToken);
	}

	@Override
	public List<UserMessageStatus> getUserMessageUpdates(List<UserMessageStatus> currentMessages) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		GetUserMessageUpdatesRequest request = new GetUserMessageUpdatesRequest();
		// Wraps the list in a UserMessageStatusArray, the type GetUserMessageUpdatesRequest
		// reports for its parameter.
		request.setCurrentMessages(new UserMessageStatusArray(currentMessages));

		WcfSoapEnvelope envelope = createEnvelope(request);
		// Must come after createEnvelope and before invoke, so the envelope can build a
		// GetUserMessageUpdatesResponse from the reply.
		GetUserMessageUpdatesResponse.addMapping(envelope);

		return getUserMessageUpdates(envelope, request.getSoapAction());
	}

	private List<UserMessageStatus> getUserMessageUpdates(WcfSoapEnvelope envelope, String soapAction) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		// The cast assumes the envelope mapped the reply to GetUserMessageUpdatesResponse, which
		// the mapping added by the caller arranges.
		GetUserMessageUpdatesResponse response = (GetUserMessageUpdatesResponse)invoke(new WcfServiceCallInfo(envelope, soapAction));
		return response == null ? null : response.getMessages();
	}

	@Override
	public void acknowledgeMessages(List<UUID> messageIds) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		AcknowledgeMessagesRequest request = new AcknowledgeMessagesRequest();
		request.setMessageIds(messageIds);

		// No response mapping is added, and the result of invoke is discarded.
		invoke(createEnvelope(request), request.getSoapAction());
	}

	@Override
	public void markMessageAsRead(UUID messageId) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		MarkMessageAsReadRequest request = new MarkMessageAsReadRequest();
		request.setId(messageId);

		invoke(createEnvelope(request), request.getSoapAction());
	}

	@Override
	public List<UserMessage> getUserMessages(List<UUID> messageIds) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		GetUserMessagesRequest request = new GetUserMessagesRequest();
		request.setMessageIds(messageIds);

		WcfSoapEnvelope envelope = createEnvelope(request);
		GetUserMessagesResponse.addMapping(envelope);

		return getUserMessages(envelope, request.getSoapAction());
	}

	/**
	 * This overload is public, so callers may pass their own envelope. That envelope must already
	 * carry GetUserMessagesResponse's mapping, or the cast on the result can fail.
	 */
	public List<UserMessage> getUserMessages(WcfSoapEnvelope envelope, String soapAction) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		GetUserMessagesResponse response = (GetUserMessagesResponse)invoke(new WcfServiceCallInfo(envelope, soapAction));
		return response == null ? null : response.getUserMessages();
	}

	@Override
	public void markMessageAsDeleted(UUID messageId) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException
	{
		MarkMessageAsDeletedRequest request = new MarkMessageAsDeletedRequest();
		request.setId(messageId);

		invoke(createEnvelope(request), request.getSoapAction());
	}
}
