/*
 * Wraps the encryption-key fetch on a NewUserCredentials object so it can run through the common
 * action interface. The key is held by the credentials object, not here; doAction only reports
 * whether the fetch completed, and an exception is logged and kept wrapped for getLastException.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class GetEncryptionAction implements IIdentityServiceAction
{
    private AuthenticationOperationException lastException;
    private NewUserCredentials creds;

    public GetEncryptionAction(NewUserCredentials creds)
    {
        this.creds = creds;
    }


    public boolean doAction()
    {
        try
        {
            this.lastException = null;

            creds.getEncryptionKeyFromServer();

            return true;
        }
        catch (Exception e)
        {
            EventLog.logException(LogSeverity.Warning, e, "Error running identity service action " + GetEncryptionAction.class.getSimpleName());
            lastException = new AuthenticationOperationException(e);
            return false;
        }
    }

    public Exception getLastException() {
        return lastException;
    }
}
