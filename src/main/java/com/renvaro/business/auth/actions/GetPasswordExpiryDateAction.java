/*
 * Runs the password-expiry fetch on a NewUserCredentials object as an identity service action,
 * returning true on success and false when the call throws.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.joda.time.DateTime;

public class GetPasswordExpiryDateAction implements IIdentityServiceAction
{
    private DateTime expiryDate = null;
    private AuthenticationOperationException lastException;
    private NewUserCredentials creds;

    public GetPasswordExpiryDateAction(NewUserCredentials creds)
    {
        this.creds = creds;
    }


    public boolean doAction()
    {
        try
        {
            // Cleared at the start so getLastException reflects only this run; on failure the
            // cause is logged and kept wrapped in an AuthenticationOperationException.
            this.lastException = null;

            // The result of this call is kept by the credentials object; doAction returns only
            // whether it completed without an exception.
            creds.getPasswordExpiryDateFromServer();

            return true;
        }
        catch (Exception e)
        {
            EventLog.logException(LogSeverity.Warning, e, "Error running identity service action " + GetPasswordExpiryDateAction.class.getSimpleName());
            lastException = new AuthenticationOperationException(e);
            return false;
        }
    }


    public Exception getLastException() {
        return lastException;
    }


    public DateTime getPasswordExpiryDate()
    {
        return this.expiryDate;
    }
}
