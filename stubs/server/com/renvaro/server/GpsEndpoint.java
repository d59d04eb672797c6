// Stand-in for the app's back-end services (no registry serves them): the GPS service of the
// stand-in server, which keeps the coordinates the app sends.
package com.renvaro.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

final class GpsEndpoint extends Endpoint
{
	GpsEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "GPS", "GPSService.svc");
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		if (!request.getOperation().equals("InsertOperativesCoordinates"))
		{
			throw SoapFaultException.actionNotSupported(request.getSoapAction());
		}
		synchronized (_state)
		{
			for (Element coordinate : Xml.children(request.element("gpsCoordinates"), null))
			{
				Map<String, String> fields = new LinkedHashMap<String, String>();
				for (Element field : Xml.children(coordinate, null))
				{
					fields.put(Xml.localNameOf(field), Xml.isNil(field) ? null : field.getTextContent());
				}
				_state.gpsCoordinates.add(new ServerState.GpsCoordinate(fields));
			}
		}
	}
}
