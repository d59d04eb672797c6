/*
 * Uploads a block of log data to the "Logging" service, tagged with an environment and a user
 * name, and authenticates as whoever is logged in when the request runs. The constructor stores
 * the three inputs, and doAction makes a single addMobileLogData call. No fault from that call is
 * caught here, so each one propagates out of doAction.
 */
package com.renvaro.business.comms;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LoggingServiceClient;

import java.io.IOException;
import java.net.URL;

public class UploadLogCommsRequest extends CommsRequest {

	private String _environment;
	private String _userName;
	private byte[] _fileData;

	public UploadLogCommsRequest(String environment, String userName,
			byte[] fileData) {
		super(ApplicationBase.getGlobalContext().getString(R.string.uploading_log), CommsDirection.Upload, CommsPriority.UploadLog);
		_environment = environment;
		// This name is sent as data alongside the log. It may differ from the user whose
		// credentials sign the call.
		_userName = userName;
		_fileData = fileData;
	}

	@Override
	protected void doAction() throws RequestedServiceNotAvailableException,
			ServiceUnavailableException, InvalidResultException,
			ServiceFaultException, ServiceCallFailedException, FaultException,
			SecurityTokenExpiredException, IOException {

		URL loggingurl = new URL(ServiceLocator.Instance
				.getServiceAddress("Logging"));
		// Credentials are read when the request runs, not when it was created, so the upload is
		// signed by the user logged in at that moment.
		NewUserCredentials currentCredentials = NewAuthenticator.getInstance()
				.getCurrentCredentials();

		LoggingServiceClient logging = new LoggingServiceClient(
				loggingurl,

				ConfigSettings.KnownSettings.getKeepAliveHttps(),

				currentCredentials.getUserName(), 

				currentCredentials.getPassToken());

		logging.addMobileLogData(_environment, _userName, _fileData);
	}
}
