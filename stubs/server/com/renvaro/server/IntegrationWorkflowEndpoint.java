// Stand-in for the app's back-end services (no registry serves them): the integration workflow
// service of the stand-in server, which records each request and answers with its reference.
package com.renvaro.server;

import java.util.Collections;

final class IntegrationWorkflowEndpoint extends Endpoint
{
	IntegrationWorkflowEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Integration Workflow", "IntegrationWorkflowService.svc");
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		if (!request.getOperation().equals("ProcessRequest"))
		{
			throw SoapFaultException.actionNotSupported(request.getSoapAction());
		}
		String requestName = request.required("requestName");
		synchronized (_state)
		{
			String reference = String.format("WF-%05d", _state.requests.size() + 1);
			_state.requests.add(new ServerState.Request(getServiceType(), request.getUserName(), requestName,
					Collections.<String, String>emptyMap(), request.text("requestData"), reference));
			reply.value("ProcessRequestResult", reference);
		}
	}
}
