/*
 * Looks up one user by name through an IdentityServiceClient supplied by the caller, reusing that
 * client instead of building one per call. The user is read with getUser after doAction returns
 * true.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.User;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class GetUserAction implements IIdentityServiceAction
{
    // Variables.
    private AuthenticationOperationException lastException;

    private User out_user;
    private IdentityServiceClient identityService;
    private String in_username;


    public GetUserAction(IdentityServiceClient identityService, String in_username)
    {
        this.identityService = identityService;
        this.in_username = in_username;
    }


    public boolean doAction()
    {
        try
        {
            this.lastException = null;
            // If getUser throws, out_user keeps whatever an earlier successful run stored, so
            // check the doAction result before calling getUser.
            this.out_user = this.identityService.getUser(this.in_username);
            return true;
        }
        catch (Exception e)
        {
            EventLog.logException(LogSeverity.Warning, e, "Error running identity service action " + GetUserAction.class.getSimpleName());
            lastException = new AuthenticationOperationException(e);
            return false;
        }
    }


    public User getUser()
    {
        return this.out_user;
    }


    public Exception getLastException() {
        return lastException;
    }
}
