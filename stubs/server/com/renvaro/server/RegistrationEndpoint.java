// Stand-in for the app's back-end services (no registry serves them): the registration service of
// the stand-in server, which takes the requests of forms filled in before anyone signs in
// (Registration, Forgot Password).
package com.renvaro.server;

final class RegistrationEndpoint extends Endpoint
{
	private final RequestHandler _requests;

	RegistrationEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Registration", "RegistrationService.svc");
		_requests = new RequestHandler(state);
	}

	@Override
	Security getSecurity(String operation)
	{
		return Security.None;
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		if (!request.getOperation().equals("SendRequest"))
		{
			throw SoapFaultException.actionNotSupported(request.getSoapAction());
		}
		_requests.handle(getServiceType(), request, "SendRequestResult", reply);
	}
}
