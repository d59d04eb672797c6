/*
 * Calls the device settings web service to fetch every device setting as a list. The public method
 * builds a request with no parameters and wraps it in an envelope from the base client. It then
 * registers the response and result mappings on that envelope and invokes the call synchronously
 * with the request's SOAP action.
 */
package com.renvaro.services.devicesettings;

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

public class DeviceSettingsServiceClient extends WcfClientBase implements
		IDeviceSettingsService {
	static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings";

	public DeviceSettingsServiceClient(URL url, boolean keepAliveHttps,
			String userName, String passToken) {
		super(url, keepAliveHttps, userName, passToken);
	}

	@Override
	public List<DeviceSetting> getAllDeviceSettings() throws IOException,
			InvalidResultException, ServiceFaultException,
			ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException {
		GetAllSettingsRequest request = new GetAllSettingsRequest();
		WcfSoapEnvelope envelope = createEnvelope(request);
		// The mappings must be registered before invoke so the reply elements can be read into
		// GetAllSettingsResponse and DeviceSettingsCollection.
		GetAllSettingsResponse.addMapping(envelope);
		return getAllDeviceSettings(envelope, request.getSoapAction());
	}

	private List<DeviceSetting> getAllDeviceSettings(WcfSoapEnvelope envelope,
			String soapAction) throws IOException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException {
		GetAllSettingsResponse serviceCallResult = (GetAllSettingsResponse) invoke(new WcfServiceCallInfo(
				envelope, soapAction));

		// A null result from invoke yields null, whereas a response that is present yields a list,
		// which at worst is empty because getAllSettings creates one lazily.
		if (serviceCallResult == null) {
			return null;
		}

		return serviceCallResult.getAllSettings();
	}
}
