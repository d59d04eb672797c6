/*
 * Asks the "Reference Data" service which reference files need updating, given a platform name and
 * the list of files already on the device. doAction builds a client from the current credentials
 * and stores the returned manifest list, which getUpdates hands back afterwards. A service fault
 * is reported through sendFailed instead of being thrown, and the list is left unset.
 */
package com.renvaro.business.comms;

import android.accounts.OperationCanceledException;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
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
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceDataServiceClient;
import com.renvaro.services.referencedata.ReferenceUpdateFile;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class RequestReferenceUpdatesCommsRequest extends CommsRequest {

	private String _platform;
	private List<ReferenceUpdateFile> _filesOnDevice;
	/**
	 * Null until doAction completes the service call, and still null after a service fault.
	 * Callers should check for null before iterating.
	 */
	private List<ManifestItem> _updates;

	public RequestReferenceUpdatesCommsRequest( String platform, List<ReferenceUpdateFile> filesOnDevice) {
		super(ApplicationBase.getGlobalContext().getString(R.string.business_requesting_reference_updates),
              CommsDirection.Request, CommsPriority.RequestReferenceUpdates);
		this.setConnectOnSend(true);
		_platform = platform;
		_filesOnDevice = filesOnDevice;
	}

	@Override
	protected void doAction() throws SecurityTokenExpiredException,
			ServiceFaultException, RequestedServiceNotAvailableException,
			ServiceUnavailableException, TimeoutException,
			OperationCanceledException, InvalidResultException,
			AuthenticationException, ServiceCallFailedException,
			FaultException, IOException {

		try {

			String referenceDataUrl = ServiceLocator.Instance
					.getServiceAddress("Reference Data");

			NewAuthenticator newAuthenticator = NewAuthenticator.getInstance();
			// The user may no longer be logged in
			NewUserCredentials credentials = newAuthenticator
					.getCurrentCredentials();

			// No credentials means nobody is logged in, so the request fails with
			// AuthenticationException without contacting the service.
			if (credentials == null) {
				throw new AuthenticationException();
			}

			// The URL constructor throws MalformedURLException, an IOException declared by
			// doAction, if the located address is not a valid URL.
			ReferenceDataServiceClient client = new ReferenceDataServiceClient(
                    new URL(referenceDataUrl),
					ConfigSettings.KnownSettings.getKeepAliveHttps(),
					credentials.getUserName(), credentials.getPassToken());

			this._updates = client.getReferenceUpdates(_platform,
					_filesOnDevice);

		} catch (ServiceFaultException se) {

			// The second argument is false here; event requests pass
			// CommsScheduler.isServiceFaultRetryable for the fault code in that slot.
			this.sendFailed(se, false);
		}
	}

	public List<ManifestItem> getUpdates() {
		return _updates;
	}
}
