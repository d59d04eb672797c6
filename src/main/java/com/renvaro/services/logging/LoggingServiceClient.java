/*
 * Calls the two logging operations over SOAP. Each public method fills a request object, builds an
 * envelope with createEnvelope, registers the matching response mapping and invokes the call. A
 * FaultException causes exactly one retry with an envelope built by createEnvelope(request,
 * false). A second FaultException, and any other exception from the first attempt, goes straight
 * to the caller.
 */
package com.renvaro.services.logging;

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
import java.util.UUID;

public class LoggingServiceClient extends WcfClientBase implements ILoggingService {
	/**
	 * The URL, keep-alive choice and credentials are handed to WcfClientBase, which builds the
	 * envelopes and performs invoke.
	 */
	public LoggingServiceClient(URL url, boolean keepAliveHttps, String userName, String passToken) {
		super(url, keepAliveHttps, userName, passToken);
	}

	@Override
	public void addLogEntryAttachment(UUID logEntryId, String fileName, byte[] fileData) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		AddLogEntryAttachmentRequest requestObject = new AddLogEntryAttachmentRequest();
		requestObject.setLogEntryId(logEntryId);
		requestObject.setFileName(fileName);
		requestObject.setFileData(fileData);
		WcfSoapEnvelope envelope = createEnvelope(requestObject);
		// The mapping belongs to this envelope, which is why the retry path registers it again on
		// the new one.
		AddLogEntryAttachmentResponse.addMapping(envelope);
		try {
			addLogEntryAttachment(envelope, requestObject.getSoapAction());
		} catch (FaultException e) {
			// Retry once with an envelope created with the flag cleared
			envelope = createEnvelope(requestObject, false);
			AddLogEntryAttachmentResponse.addMapping(envelope);
			// This call is outside the try, so a second FaultException ends the retrying and
			// propagates.
			addLogEntryAttachment(envelope, requestObject.getSoapAction());
		}
	}
	
	/**
	 * Wraps the envelope and SOAPAction in a WcfServiceCallInfo and invokes it. Nothing is read
	 * back, because the response has no properties.
	 */
	private void addLogEntryAttachment(WcfSoapEnvelope requestEnvelope, String soapAction) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		WcfServiceCallInfo callInfo = new WcfServiceCallInfo(requestEnvelope, soapAction);
		invoke(callInfo);
	}

	@Override
	public void addMobileLogData(String environment, String user, byte[] compressedLogFile) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException, IOException {
		AddMobileLogDataRequest requestObject = new AddMobileLogDataRequest();
		requestObject.setEnvironment(environment);
		requestObject.setUserName(user);
		requestObject.setCompressedLogFile(compressedLogFile);
		WcfSoapEnvelope envelope = createEnvelope(requestObject);
		AddMobileLogDataResponse.addMapping(envelope);
		try {
			addMobileLogData(envelope, requestObject.getSoapAction());
		} catch (FaultException e) {
			// Retry once with an envelope created with the flag cleared
			envelope = createEnvelope(requestObject, false);
			AddMobileLogDataResponse.addMapping(envelope);
			// The retry reuses the same request object, so the arguments are serialized again
			// unchanged.
			addMobileLogData(envelope, requestObject.getSoapAction());
		}
	}
	
	/**
	 * Works like the attachment overload: it builds the call info, invokes it and ignores the
	 * empty response.
	 */
	private void addMobileLogData(WcfSoapEnvelope requestEnvelope, String soapAction) throws IOException, InvalidResultException, ServiceFaultException, ServiceCallFailedException, FaultException, SecurityTokenExpiredException {
		WcfServiceCallInfo callInfo = new WcfServiceCallInfo(requestEnvelope, soapAction);
		invoke(callInfo);
	}
}
