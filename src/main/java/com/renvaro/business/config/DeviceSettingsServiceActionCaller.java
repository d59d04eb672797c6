/*
 * Fetches every device setting from the "Device Settings" service using the logged-in user's
 * credentials. getDeviceSettingsWithRetry blocks on a stepped wait strategy while no network is
 * available, then makes a single service call and reports whether it succeeded. A successful call
 * keeps its list for getRetrievedSettings, and a failure keeps its exception for getLastException.
 * During each wait, isRetryPending and getNextRetryAt describe the wait in progress.
 */
package com.renvaro.business.config;

import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.common.BlockingWait;
import com.renvaro.common.IWait;
import com.renvaro.common.SteppedRetryStrategy;
import com.renvaro.services.devicesettings.DeviceSetting;
import com.renvaro.services.devicesettings.DeviceSettingsServiceClient;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;
import java.util.List;

import org.joda.time.DateTime;

public class DeviceSettingsServiceActionCaller {

    /**
     * Passed unparsed to SteppedRetryStrategy, along with MAX_RETRY_WAIT.
     */
    private static final String RETRY_STEPS_DEFINITION = "1:10|3:30|6:60";
	private static final int MAX_RETRY_WAIT = 180;

	private boolean isRetryPending;
	private DateTime nextRetryAt;
	private Exception lastException;
	private static final String TAG = DeviceSettingsServiceActionCaller.class.getName();
	private List<DeviceSetting> retrievedSettings;

	public boolean getDeviceSettingsWithRetry(){
		// A new strategy is built on every call, so each run starts from the first step.
		SteppedRetryStrategy retryStrategy = new SteppedRetryStrategy(RETRY_STEPS_DEFINITION, MAX_RETRY_WAIT);

		BlockingWait waitImplementation = new BlockingWait(retryStrategy);

		// clear last error information
		lastException = null;

		try {
			boolean result = getDeviceSettingsWithRetry(waitImplementation);
			return result;
		} finally {
			// ensure that the wait strategy object is closed
			waitImplementation.close();
		}
	}

	/**
	 * Protected so that a different IWait can be passed in; this overload does the waiting and the
	 * fetch.
	 */
	protected boolean getDeviceSettingsWithRetry(IWait retryWaitImplementation) {
	    retryWaitImplementation.getStrategy().reset();

		// wait for connectivity
		RemoteConnectionState rcs = RemoteConnectionState.getInstance();
		// Waits repeat only while the network is down; once it is up, the service is called
		// exactly once.
		while ( ! rcs.isNetworkAvailable()) {
			waitBeforeRetry(null, retryWaitImplementation);
		}

		boolean success = doAction();
		if (success) {
			lastException = null;
		} else {
			// Keeps whatever doAction recorded. This is null when it failed without an exception,
			// as with no credentials or no such service.
			lastException = getLastException();
		}
		return success;
	}

	private boolean doAction() {
		try {
			NewUserCredentials currentCredentials = NewAuthenticator.getInstance().getCurrentCredentials();

			if (currentCredentials == null) {
				// No one is logged in, so this fails without recording an exception.
				return false;
			}

			URL url = new URL(ServiceLocator.Instance.getServiceAddress("Device Settings"));

			DeviceSettingsServiceClient client = new DeviceSettingsServiceClient(url,
																ConfigSettings.KnownSettings.getKeepAliveHttps(),
																currentCredentials.getUserName(),
																currentCredentials.getPassToken());

			// Replaced only on success; a failed call leaves the earlier list in place.
			retrievedSettings = client.getAllDeviceSettings();

			return true;
		}
		catch (RequestedServiceNotAvailableException ex) {
			// This failure is logged but not stored in lastException.
			EventLog.addLogEntry(LogSeverity.Error, "No device settings management service on this environment");
			return false;
		}
	    catch (Exception ex) {
			// Any other failure is stored here for getLastException.
			lastException = ex;

	     	return false;
	    }
	}

	private void waitBeforeRetry(Throwable exception, IWait retryWaitStrategy) {
	    // log the exception
	    if (exception != null) {
	        EventLog.logException(TAG, exception);
	    }

	    // ensure the connection state is reset
	    RemoteConnectionState rcs = RemoteConnectionState.getInstance();
	    // The connection state is reset before every wait.
	    rcs.resetConnectionStateAfterLogOut();

	    // set the relevant state for the current settings retrieval attempt
	    setIsRetryPending(true);
	    // Set to now plus the strategy's next wait in milliseconds, so callers can show when the
	    // next check is due.
	    setNextRetryAt(DateTime.now().plusMillis(retryWaitStrategy.getStrategy().getNextWaitTime()));
	    // Blocks the calling thread until the wait ends.
	    retryWaitStrategy.doWait(); // blocking wait

	    // once the wait for retry is over, clear the next retry info
	    setNextRetryAt(null);
	    setIsRetryPending(false);
	}

	public boolean isRetryPending() {
		return isRetryPending;
	}
	private void setIsRetryPending(boolean isRetryPending) {
		if (this.isRetryPending != isRetryPending) {
			this.isRetryPending = isRetryPending;
		}
	}

	public DateTime getNextRetryAt() {
		return nextRetryAt;
	}

	/**
	 * Null whenever no wait is in progress.
	 */
	private void setNextRetryAt(DateTime nextRetryAt) {
		this.nextRetryAt = nextRetryAt;
	}

	public Exception getLastException() {
		return this.lastException;
	}

	public List<DeviceSetting> getRetrievedSettings() {
		return retrievedSettings;
	}
}
