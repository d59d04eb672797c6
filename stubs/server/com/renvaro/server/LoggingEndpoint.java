// Stand-in for the app's back-end services (no registry serves them): the logging service of the
// stand-in server, which keeps the device logs and log entry attachments the app uploads.
package com.renvaro.server;

import java.nio.charset.StandardCharsets;

final class LoggingEndpoint extends Endpoint
{
	LoggingEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Logging", "LoggingService.svc");
	}

	/**
	 * Uploads are taken without a header too (the app retries without one), but a header that
	 * is sent must carry a valid pass token.
	 */
	@Override
	Security getSecurity(String operation)
	{
		return Security.Optional;
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		switch (request.getOperation())
		{
			case "AddMobileLogData":
				synchronized (_state)
				{
					if (_state.logUploadsRefused)
					{
						throw SoapFaultException.service(SoapFaultException.LogUploadRefused, "The log could not be stored.");
					}
				}
				byte[] log = decodeBase64(request.text("compressedLogFile"));
				byte[] text = gunzip(log);
				synchronized (_state)
				{
					_state.logUploads.add(new ServerState.LogUpload(request.text("environment"), request.text("user"),
							request.getUserName(), log, text == null ? null : new String(text, StandardCharsets.UTF_8)));
				}
				break;
			case "AddLogEntryAttachment":
				ServerState.LogAttachment attachment = new ServerState.LogAttachment(request.uuid("logEntryId"),
						request.required("fileName"), decodeBase64(request.text("fileData")));
				synchronized (_state)
				{
					_state.logAttachments.add(attachment);
				}
				break;
			default:
				throw SoapFaultException.actionNotSupported(request.getSoapAction());
		}
	}
}
