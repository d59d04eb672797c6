/*
 * Fetches one byte range of a reference-update archive from the "Reference Data" service, signed
 * with the currently logged-in user's credentials. The caller builds the request with the archive
 * hash and the manifest items, sets the offset and byte count, and reads getArchiveData after
 * doAction has run. If the hash-based manifest call faults with code 50012, the same range is
 * requested again by listing the files instead. Any other service fault is handed to sendFailed
 * rather than thrown out of doAction.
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

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class RequestReferenceUpdatesArchivePartCommsRequest extends
		CommsRequest {
	private String _archiveDataHash;
	private List<ManifestItem> _requestedFiles;
	/**
	 * Start of the range within the archive. It stays 0 unless setFileOffset is called before the
	 * request runs, and it is passed unchanged to whichever service call is made.
	 */
	private int _fileOffset;
	private int _numberOfBytes;
	/**
	 * Holds the bytes from the last successful call. It remains null if doAction has not run, or
	 * if doAction ended in a service fault before any call succeeded.
	 */
	private byte[] _archiveData;

	public RequestReferenceUpdatesArchivePartCommsRequest( String archiveDataHash, List<ManifestItem> requestedFiles) {
		super(ApplicationBase.getGlobalContext().getString(R.string.business_requesting_reference_updates),
              CommsDirection.Request, 40);
		this.setConnectOnSend(true);
		_archiveDataHash = archiveDataHash;
		_requestedFiles = requestedFiles;
	}

	public int getFileOffset() {

		return _fileOffset;
	}

	public void setFileOffset(int value) {

		_fileOffset = value;
	}

	public int getNumberOfBytes() {

		return _numberOfBytes;
	}

	public void setNumberOfBytes(int value) {

		_numberOfBytes = value;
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

			// Missing credentials end the request with AuthenticationException before any client
			// is built or any network call is made.
			if (credentials == null) {
				throw new AuthenticationException();
			}

			ReferenceDataServiceClient client = new ReferenceDataServiceClient(
                    new URL(referenceDataUrl),
					ConfigSettings.KnownSettings.getKeepAliveHttps(),
					credentials.getUserName(), credentials.getPassToken());

			try {
                _archiveData = client.getReferenceUpdatesArchiveManifestData(_archiveDataHash, _fileOffset, _numberOfBytes);
			} catch (ServiceFaultException serviceFaultEx) {
				// On fault code 50012 fall back to requesting the files
				// directly
				if (serviceFaultEx.getFault().getErrorCode() == 50012) {
                    // The fallback uses the same offset and byte count as the first call. A fault
                    // raised here is not retried again; it reaches the outer catch like any other
                    // fault.
                    _archiveData = client.getReferenceUpdatesArchiveData(_requestedFiles, _fileOffset, _numberOfBytes);
				} else {
					// Rethrown only to be caught by the outer handler below, so every fault not
					// matched above ends in sendFailed.
					throw serviceFaultEx;
				}
			}

		} catch (ServiceFaultException se) {

			// The second argument is false here; event requests pass
			// CommsScheduler.isServiceFaultRetryable in that slot. _archiveData keeps whatever
			// value it held before the failing call.
			this.sendFailed(se, false);
		}
	}

	public byte[] getArchiveData() {

		return _archiveData;
	}
}
