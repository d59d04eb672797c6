/*
 * Performs a username/password login against the identity service and turns the outcome into a
 * UserLoginResult, while keeping a shared count of login attempts in progress.
 * tryLoginWithUsernameAndPassword first obtains a token, either through an AuthenticateAction run
 * with a retry strategy or directly from an IdentityServiceClient. It then builds a second client
 * that holds that token, fetches the user, and runs a client version check. Each login increments
 * a static counter on entry and decrements it in finally, and every change asynchronously tells
 * registered listeners whether any attempt is still active. Other helpers store data on Android
 * accounts while building credentials, and sort numeric identity error codes into groups.
 */
package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.auth.actions.AuthenticateAction;
import com.renvaro.business.auth.actions.GetUserAction;
import com.renvaro.business.auth.actions.IdentityServiceActionCaller;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.DataEventObject;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;

public class LoginFunctions {
    /**
     * Shared registry whose listeners are told, after each counter change, whether the counter is
     * above zero.
     */
    private static final LoginAttemptListenerSupport loginAttemptListeners = new LoginAttemptListenerSupport();
    private static final String TAG = "LoginFunctions";
    /**
     * Number of overlapping login attempts; it is written only inside the synchronized
     * setAttemptInProgress.
     */
    private static int attemptsInProgress = 0;

    /**
     * Returns a failure result, an exception-carrying result, a non-null version-check result, or
     * on success the user with the password and token.
     */
    public static UserLoginResult tryLoginWithUsernameAndPassword(
            final Context context,
            final String username,
            final String password,
            final boolean useClientToQueryUser) {

        // This sits before the try so that the decrement in finally always pairs with it. For
        // example, two concurrent logins take the counter 0→1→2, and it only returns to 0 once
        // both have finished.
        setAttemptInProgress(true);

        try {
            IdentityServiceActionCaller delegate = new IdentityServiceActionCaller();

            String authToken;
            // When this is false, the token comes from a single direct client call with no retry
            // strategy, and any failure there reaches the catch block.
            if (useClientToQueryUser) {
                //The step taken is to authenticate against the database, and then query the Identity service with the newly retrieved token
                AuthenticateAction authenticateAction = new AuthenticateAction(username, password);

                boolean authenticateActionResult = delegate.performActionWithRetryStrategy(authenticateAction);

                // A failed authentication that recorded an exception is reported with that
                // exception; otherwise a plain failure result is returned.
                if (!authenticateActionResult && delegate.getLastException() != null) {
                    return new UserLoginResult(delegate.getLastException());
                } else if (!authenticateActionResult) {
                    return UserLoginResult.createFailureResult();
                }

                authToken = authenticateAction.getPassToken();

            } else {
                // The client here is built with a null token because it is only used to obtain
                // one.
                URL identityUrl = new URL(
                        ServiceLocator.Instance.getServiceAddress("Identity"));

                IdentityServiceClient idClient = new IdentityServiceClient(
                        identityUrl,
                        ConfigSettings.KnownSettings.getKeepAliveHttps(),
                        username, null);


                EventLog.addLogEntry(TAG, LogSeverity.Trace, "Authenticating " + username + " against " + identityUrl.toString());

                authToken = idClient.authenticateUser(username, password);

                EventLog.addLogEntry(TAG, LogSeverity.Trace, String.format("Successfully authenticated user '%s'", username));
            }

            // A new client is built from the token in both branches, so the user query is
            // authenticated.
            URL identityUrl = new URL(
                    ServiceLocator.Instance.getServiceAddress("Identity"));

            IdentityServiceClient idClient = new IdentityServiceClient(
                    identityUrl,
                    ConfigSettings.KnownSettings.getKeepAliveHttps(),
                    username, authToken);

            GetUserAction getUserAction = new GetUserAction(idClient, username);

            boolean result = delegate.performActionWithRetryStrategy(getUserAction);

            // Unlike the authentication step, a failed user query returns a plain failure even if
            // the caller recorded an exception.
            if (!result) {
                return UserLoginResult.createFailureResult();
            }

            //If this returns a fail result, we should just return it
            UserLoginResult clientVersionCheckResult = ClientValidationUtils.checkClientVersion(username, authToken);

            // A null result means the version check passed, so the login proceeds.
            if (clientVersionCheckResult != null) {
                return clientVersionCheckResult;
            }

            return new UserLoginResult(getUserAction.getUser(), password, authToken);

        } catch (Exception ex) {
            EventLog.logException(LogSeverity.Warning, ex,
                    String.format("Error retrieving user details for '%s'.", username)
            );

            return new UserLoginResult(ex);
        } finally {
            // This runs on every early return as well, which keeps the counter balanced.
            setAttemptInProgress(false);
        }
    }

    public static void registerLoginAttemptListener(LoginAttemptListener listener) {
        loginAttemptListeners.registerListener(listener);
    }

    public static void unregisterLoginAttemptListener(LoginAttemptListener listener) {
        loginAttemptListeners.unregisterListener(listener);
    }

    /**
     * Sets whether a login attempt is in progress.
     *
     * @param inProgress true if login attempt in progress.
     */
    public static synchronized void setAttemptInProgress(boolean inProgress) {
        if (inProgress) {
            ++attemptsInProgress;
            EventLog.addLogEntry(LogSeverity.Trace, "Login attempts in progress increased to " + attemptsInProgress);
        } else {

            --attemptsInProgress;
            EventLog.addLogEntry(LogSeverity.Trace, "Login attempts in progress decreased to " + attemptsInProgress);

            if (attemptsInProgress < 0) {
                EventLog.addLogEntry(LogSeverity.Warning, "Login attempts were decreased to below zero! Stack trace to follow...");
                // The exception is thrown and caught only to log a stack trace; the counter is
                // then clamped back to 0.
                try {
                    throw new IllegalStateException("Below zero login attempts");
                }
                catch (IllegalStateException e) {
                    EventLog.logException(e);
                    attemptsInProgress = 0;
                }
            }
        }

        // The event source is the NewAuthenticator instance, and its data is true while at least
        // one attempt remains.
        loginAttemptListeners.fireEventAsync(new DataEventObject<Boolean>(NewAuthenticator.getInstance(), attemptsInProgress > 0));
    }

    /**
     * @return True if a login attempt is in progress.
     */
    public static boolean isAttemptInProgress() {
        // The counter is read without the lock that setAttemptInProgress holds.
        return attemptsInProgress > 0;
    }

    public static NewUserCredentials createCredentialsFromAccount(AccountWrapper accountWrapper, NewUserCredentials.CredentialReadinessListener readyListener) throws AuthenticationOperationException {
        AccountManager manager = AccountManager.get(ApplicationBase.getGlobalContext());
        // The stored account password is read and the hash algorithm is recorded in the account's
        // user data before the credentials are built.
        String password = manager.getPassword(accountWrapper.getWrappedAccount());

        manager.setUserData(accountWrapper.getWrappedAccount(), "com.renvaro.UserCredentials.hashAlgorithm",
                "SHA-256");

        return NewUserCredentials.createCredentialsFromExistingAccount(accountWrapper.getWrappedAccount(), password, readyListener);
    }

    public static NewUserCredentials createCredentialsFromLoginResult(UserLoginResult loginResult, NewUserCredentials.CredentialReadinessListener readyListener) throws AuthenticationOperationException {
        AccountManager manager = AccountManager.get(ApplicationBase.getGlobalContext());

        NewUserCredentials newCredentials =
                NewUserCredentials.createCredentialsFromLogin(loginResult, readyListener);

        final Account ac = newCredentials.getAccount();

        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Setting token against new login on account " + ac.hashCode());

        // The login's pass token is stored as the account's auth token, using the account type as
        // the token type.
        manager.setAuthToken(ac, ac.type, loginResult.getPassToken());
        return newCredentials;
    }

    public static boolean isAuthFailureRetryable(int errorCode) {
        // Only these four codes are retryable, and each of them is also in
        // isErrorCodeAnAuthenticationFailure.
        switch (errorCode) {
            case 54010:
            case 54011:
            case 54013:
            case 54014:
                return true;
            default:
                return false;
        }
    }

    public static boolean isErrorCodeAnAuthenticationFailure(int errorCode) {
        // Exactly these nine codes count as authentication failures; any other code returns false.
        switch (errorCode) {
            case 54004:
            case 54005:
            case 54010:
            case 54011:
            case 54012:
            case 54013:
            case 54014:
            case 54015:
            case 54019:
                return true;
            default:
                return false;
        }
    }
}
