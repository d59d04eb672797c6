// Stand-in for the app's back-end services (no registry serves them): the device settings service
// of the stand-in server, serving data/devicesettings.xml.
package com.renvaro.server;

import java.util.Map;

final class DeviceSettingsEndpoint extends Endpoint
{
	private static final String DeviceSettings = DataContracts + "Interfaces.DeviceSettings";

	DeviceSettingsEndpoint(StandInServer server, ServerState state)
	{
		super(server, state, "Device Settings", "DeviceSettingsService.svc");
	}

	@Override
	void call(SoapRequest request, XmlWriter reply) throws SoapFaultException
	{
		if (!request.getOperation().equals("GetAllDeviceSettings"))
		{
			throw SoapFaultException.actionNotSupported(request.getSoapAction());
		}
		reply.start("GetAllDeviceSettingsResult");
		synchronized (_state)
		{
			for (Map.Entry<String, String> setting : _state.deviceSettings.entrySet())
			{
				reply.start(DeviceSettings, "DeviceSetting");
				reply.value("Name", setting.getKey());
				reply.value("Value", setting.getValue());
				reply.end();
			}
		}
		reply.end();
	}
}
