/*
 * Authenticates a username and password against the identity service and keeps the resulting pass
 * token for later reading. doAction builds a fresh client from the located "Identity" address on
 * every call, returns true on success and false on any exception, and getPassToken and
 * getLastException report the outcome of the most recent call.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.NonRetryableAuthException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;

public class AuthenticateAction implements IIdentityServiceAction
{
    // Variables.
    private static final String TAG = AuthenticateAction.class.getName();
    private String out_passtoken;
    private Exception lastException;

    private String in_username;
    private String in_password;


    // Constructor.
    public AuthenticateAction(String in_username, String in_password)
    {
        this.in_username = in_username;
        this.in_password = in_password;
    }


    public boolean doAction()
    {
        // Cleared before the attempt so that a failed call leaves getPassToken returning null
        // rather than a token from an earlier success.
        this.out_passtoken = null;

        try
        {
            this.lastException = null;
            // A malformed address makes the URL constructor throw, which lands in the generic
            // catch and is wrapped like any other failure.
            URL identitySvcUrl =
                    new URL(ServiceLocator.Instance.getServiceAddress("Identity"));
            IdentityServiceClient identitySvc =
                    new IdentityServiceClient(
                            identitySvcUrl,
                            ConfigSettings.KnownSettings.getKeepAliveHttps(),
                            this.in_username, null);
            this.out_passtoken = identitySvc.authenticateUser(this.in_username, this.in_password);
            EventLog.addLogEntry(TAG, LogSeverity.Trace,
                    String.format("Successfully authenticated user '%s'", this.in_username));
            return true;
        }
        catch (NonRetryableAuthException e)
        {
            // NonRetryableAuthException is stored unwrapped so callers can tell it apart by type
            // from the wrapped AuthenticationOperationException failures; this catch must stay
            // ahead of the generic one.
            EventLog.logException(LogSeverity.Warning, e, "Error running identity service action " + AuthenticateAction.class.getSimpleName());
            lastException = e;
            return false;
        }
        catch (Exception e)
        {
            EventLog.logException(LogSeverity.Warning, e, "Error running identity service action " + AuthenticateAction.class.getSimpleName());
            lastException = new AuthenticationOperationException(e);
            return false;
        }
    }


    public String getPassToken()
    {
        return this.out_passtoken;
    }

    public Exception getLastException() {
        return lastException;
    }
}
