// Stand-in for the app's back-end services (no registry serves them): the client validation service
// of the stand-in server, which checks the app's version against the minimum in data/server.xml.
package com.renvaro.server;

import org.w3c.dom.Element;

final class ClientManagementEndpoint extends Endpoint
{
	ClientManagementEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Client Management", "ClientManagementService.svc");
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		if (!request.getOperation().equals("CheckClientDetails"))
		{
			throw SoapFaultException.actionNotSupported(request.getSoapAction());
		}
		Element details = request.element("clientDetails");
		Element version = Xml.child(details, "Version");
		int[] client = {
				number(version, "_Major"), number(version, "_Minor"), number(version, "_Build"), number(version, "_Revision") };
		String minimum;
		String updatePath;
		synchronized (_state)
		{
			minimum = _state.minimumClientVersion;
			updatePath = _state.clientUpdatePath;
		}
		String[] parts = minimum.split("\\.");
		int comparison = 0;
		for (int i = 0; i < 4 && comparison == 0; i++)
		{
			comparison = Integer.compare(client[i], i < parts.length ? Integer.parseInt(parts[i]) : 0);
		}
		boolean succeeded = comparison >= 0;
		reply.start("CheckClientDetailsResult");
		reply.value("Message", succeeded ? "" : "Version " + client[0] + "." + client[1] + "." + client[2] + "." + client[3]
				+ " of the app is no longer supported; version " + minimum + " or later is needed.");
		reply.value("UpdateUrl", succeeded ? "" : _server.getServiceUrl(updatePath));
		reply.value("ValidationSucceeded", succeeded);
		reply.end();
	}

	private static int number(Element version, String name) throws SoapFaultException
	{
		String value = Xml.text(version, name);
		try
		{
			return value == null ? 0 : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw SoapFaultException.badRequest("The version part " + name + " is not a number.");
		}
	}
}
