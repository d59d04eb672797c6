package com.renvaro.business.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.ServiceTypes;
import com.renvaro.services.clientmanagement.ClientDetails;
import com.renvaro.services.clientmanagement.ClientManagementServiceClient;
import com.renvaro.services.clientmanagement.ClientOperatingSystem;
import com.renvaro.services.clientmanagement.ClientValidationResult;
import com.renvaro.services.clientmanagement.Version;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;

/**
 * The client version check made at sign-in.
 */
public final class ClientValidationUtils {
    private static final String TAG = ClientValidationUtils.class.getSimpleName();

    private ClientValidationUtils() {
    }

    /**
     * Sends this device's OS, OS version, app version and model to the client management service.
     *
     * @return null when the client may be used (or the environment has no client management
     * service); otherwise a failed login result carrying the server's message and update link.
     */
    public static UserLoginResult checkClientVersion(String username, String authToken) throws Exception {
        String address;
        try {
            address = ServiceLocator.Instance.getServiceAddress(ServiceTypes.ClientManagement);
        } catch (RequestedServiceNotAvailableException ex) {
            EventLog.addLogEntry(TAG, LogSeverity.Warning, "No client management service on this environment, client version not checked");
            return null;
        }

        ClientManagementServiceClient client = new ClientManagementServiceClient(new URL(address),
                ConfigSettings.KnownSettings.getKeepAliveHttps(), username, authToken);

        ClientDetails details = new ClientDetails();
        details.setClientOperatingSystem(ClientOperatingSystem.Android);
        details.setOsVersion(Build.VERSION.RELEASE);
        details.setVersion(getAppVersion(ApplicationBase.getGlobalContext()));
        details.setDeviceName(Build.MODEL);

        ClientValidationResult result = client.checkClientDetails(details);

        // A reply without a result is not a pass.
        if (result == null) {
            return UserLoginResult.createFailureResult();
        }
        if (result.isValidationSucceeded()) {
            return null;
        }

        EventLog.addLogEntry(TAG, LogSeverity.Warning, "Client version refused: " + result.getMessage());
        return new UserLoginResult(result);
    }

    /**
     * The app's version name as major.minor.build.revision; missing or non-numeric parts are 0.
     */
    private static Version getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        int[] parts = new int[4];
        if (versionName != null) {
            String[] texts = versionName.split("\\.");
            for (int i = 0; i < parts.length && i < texts.length; i++) {
                try {
                    parts[i] = Integer.parseInt(texts[i].trim());
                } catch (NumberFormatException e) {
                    parts[i] = 0;
                }
            }
        }
        return new Version(parts[0], parts[1], parts[2], parts[3]);
    }
}
