// Stand-in for the app's back-end services (no registry serves them): the discovery service of the
// stand-in server, which hands out its own endpoint URLs.
package com.renvaro.server;

final class DiscoveryEndpoint extends Endpoint
{
	static final String FileName = "DiscoveryService.svc";

	DiscoveryEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Discovery", FileName);
	}

	@Override
	Security getSecurity(String operation)
	{
		return Security.None;
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		switch (request.getOperation())
		{
			case "GetServiceAddress":
				String serviceType = request.required("serviceType");
				Endpoint endpoint = _server.findEndpoint(serviceType.trim());
				if (endpoint == null)
				{
					throw SoapFaultException.service(SoapFaultException.ServiceTypeUnknown,
							"The service type '" + serviceType + "' is not available in this environment.");
				}
				reply.value("GetServiceAddressResult", _server.getServiceUrl(endpoint.getFileName()));
				break;
			default:
				throw SoapFaultException.actionNotSupported(request.getSoapAction());
		}
	}
}
