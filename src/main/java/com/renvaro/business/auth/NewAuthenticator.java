package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticatedEventListener;
import com.renvaro.business.AuthenticatedEventObject;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.CredentialsState;
import com.renvaro.business.CredentialsStateChangedListener;
import com.renvaro.business.CredentialsStateChangedListenerSupport;
import com.renvaro.business.InvalidCredentialsHandlerSupport;
import com.renvaro.business.InvalidCredentialsListener;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.config.ConfigSettingChangedEventObject;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.ConfigSettingsChangeListener;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.taskqueue.TaskQueueServiceCommunicator;
import com.renvaro.business.usernotifications.UserNotification;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.TimeoutException;

/**
 *
 *         Authenticates users. Stores credentials
 */
public class NewAuthenticator implements ConfigSettingsChangeListener {
    /**
     * IDs are shared by publish and unpublish, so clearSessionExpiryNotification removes exactly
     * what restoreSessionExpiryNotification posted, and republishing replaces rather than
     * duplicates.
     */
    public static final int NOTIFICATION_ID_SESSION_EXPIRY = 100050;
    public static final int NOTIFICATION_ID_PASSWORD_EXPIRY = 100051;

    private static final String TAG = NewAuthenticator.class.getSimpleName();

    /**
     * Guards currentCreds and the state changes made alongside it. Java monitors are reentrant, so
     * setCurrentCredentials may be called while the lock is already held on the same thread.
     */
    private final Object credsSyncLock = new Object();
    /**
     * Null until createInstance or setTestInstance runs; getInstance callers get null before that.
     */
    private static NewAuthenticator instance;
    private Object authenticatedLock = new Object();
    private AndroidAccountManagement accountMgmt;
    private AuthenticationConfiguration authConfig;
    private NewUserCredentials currentCreds = null;
    private CredentialsState credsState = CredentialsState.Unknown;
    /**
     * The last failure that caused the credential state to change. It is cleared whenever
     * the state is set to Valid or set without a failure.
     */
    private AuthenticationOperationException lastFailure = null;
    private final InvalidCredentialsHandlerSupport invalidCredsListener = new InvalidCredentialsHandlerSupport();
    private final CredentialsStateChangedListenerSupport credentialsStateChangedListeners = new CredentialsStateChangedListenerSupport();
    /**
     * Written by invalidateCredentials outside credsSyncLock; read by
     * isLastSessionFailureRetryable.
     */
    private boolean lastSessionFailureIsRetryable;

    /**
     * Creates the authenticator instance.
     *
     * @param authConfig The configuration for this authenticator
     */
    public NewAuthenticator(AuthenticationConfiguration authConfig) {
        this.authConfig = authConfig;
        accountMgmt = new AndroidAccountManagement(authConfig);
        // Every construction registers another listener, so replacing the instance leaves the
        // earlier one still receiving setting changes.
        ConfigSettings.getInstance().registerConfigSettingsChangedListener(this);
    }

    public static void createInstance(AuthenticationConfiguration configuration) {
        NewAuthenticator.instance = new NewAuthenticator(configuration);
    }

    /**
     * Only used for testing!
     *
     * @param authenticator The authenticator singleton instance, as customised or overloaded
     *                       for tests.
     */
    public static void setTestInstance(NewAuthenticator authenticator) {
        instance = authenticator;
    }

    public static NewAuthenticator getInstance() {
        return instance;
    }

    /**
     * Used to test if the cached user account is valid so we can proceed in certain situations e.g. due to no network
     *
     * @return True if there is a stored user name and it corresponds to an account in the account manager.
     */
    public boolean isValidUserConfigPresent() {
        String username = ConfigSettings.getInstance().getValueString("LastUserName");

        if (StringUtility.isNullOrEmpty(username))
            return false;

        // Ensure the user actually exists as an account for this application
        return accountMgmt.getExistingAccount(username) != null;
    }

    /**
     * True only when the stored user still has an account but its saved password is null or empty.
     */
    public boolean isCurrentUserWithoutPassword() {
        String username = ConfigSettings.getInstance().getValueString("LastUserName");

        if (StringUtility.isNullOrEmpty(username))
            return false;

        // Ensure the user actually exists as an account for this application
        if (accountMgmt.getExistingAccount(username) == null) {
            return false;
        }

        // Now that we know it's valid, see if we've entered a password

        String savedPass = accountMgmt.getPasswordForUsername(username);
        if (StringUtility.isNullOrEmpty(savedPass)) {
            return true;
        } else {
            return false;
        }
    }

    public AuthenticationConfiguration getAuthenticationConfig() {
        return authConfig;
    }

    /**
     * Entry point to perform tasks that require access to the Android account API
     */
    public AndroidAccountManagement getAccountManagementUtils() {
        return accountMgmt;
    }

    //region Login/Auth info

    /**
     * Returns the last authenticated credential state
     *
     * @return The credential state
     */
    public CredentialsState getCredentialsState() {
        return credsState;
    }

    /**
     * Setting a state without a failure clears lastFailure.
     */
    private void setCredentialsState(CredentialsState credentialsState) {
        setCredentialsState(credentialsState, null);
    }

    /**
     * Order matters: lastFailure is updated before the same-state check, so it changes even when
     * no event fires. Valid always clears the stored failure.
     */
    private void setCredentialsState(CredentialsState credentialsState, AuthenticationOperationException lastFailure) {

        // Not fatal: the state is still set to Valid after logging.
        if (this.currentCreds == null && credentialsState == CredentialsState.Valid) {
            EventLog.addLogEntry(TAG, LogSeverity.Error, "Current credentials are null but we're going into the valid state, stack trace to follow");
            // Thrown only so that a stack trace gets logged
            try {
                throw new IllegalStateException();
            } catch (IllegalStateException e) {
                EventLog.logException(e);
            }
        }

        if (lastFailure != null && credentialsState != CredentialsState.Valid) {
            // If we are going to anything but Valid, keep a note of the cause
            this.lastFailure = lastFailure;
        } else {
            this.lastFailure = null;
        }

        // Listeners hear only real transitions; setting Local twice fires once.
        if (this.credsState == credentialsState) {
            EventLog.addLogEntry(TAG, LogSeverity.Information, "Not firing creds state listener because same state as before");
            return;
        }

        EventLog.addLogEntry(TAG, LogSeverity.Information, "Credential state change: " + this.credsState + " -> " + credentialsState);
        this.credsState = credentialsState;

        // Reaching Valid withdraws any session-expiry notification.
        if (credentialsState == CredentialsState.Valid) {
            clearSessionExpiryNotification();
        }

        // Let main UI know in case it needs to update.
        this.credentialsStateChangedListeners.fireEventAsync(new DataEventObject<>(this, this.credsState));
    }

    //endregion

    //region Credentials Initialisation

    /**
     * Attempts to load all the relevant credential information from storage
     * and revalidate it.
     */
    public void reviveCredentialsFromStorage() {

        // Silently does nothing without discovery config, a last user name or a saved password;
        // the state is left unchanged.
        if (!DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent()) {
            return;
        }

        String lastUserName = ConfigSettings.getInstance().getValueString("LastUserName");
        if (StringUtility.isNullOrEmpty(lastUserName)) {
            return;
        }
        String password = this.accountMgmt.getPasswordForUsername(lastUserName);
        if (StringUtility.isNullOrEmpty(password)) {
            return;
        }

        NewUserCredentials.CredentialReadinessListener listener = new NewUserCredentials.CredentialReadinessListener() {
            public void onCredentialsReady(NewUserCredentials creds) {
                // The callbacks go through the singleton, not necessarily this object.
                NewAuthenticator.getInstance().setCurrentCredentials(creds, true);
                LoginFunctions.setAttemptInProgress(false);
            }

            public void onCredentialsLoadFailure(NewUserCredentials creds) {
                NewAuthenticator.getInstance().setCurrentCredentials(creds, false);
                LoginFunctions.setAttemptInProgress(false);
            }
        };

        LoginFunctions.setAttemptInProgress(true);

        try {
            NewUserCredentials creds = NewUserCredentials.createCredentialsFromStoredUsername(lastUserName, password, listener);
            if (creds != null) {
                // Installed straight away as unvalidated (Local unless the credentials carry an
                // auth result); onCredentialsReady later upgrades them to Valid.
                setCurrentCredentials(creds, false);
            } else {
                EventLog.addLogEntry(TAG, LogSeverity.Warning, "Couldn't retrieve prior credentials of account " + lastUserName);
            }

        } catch (Exception ex) {
            // Creation threw, so neither listener callback will clear the in-progress flag.
            LoginFunctions.setAttemptInProgress(false);
            ex.printStackTrace();
        }
    }

    //endregion

    //region Credentials Access

    /**
     * Returns the current authentication credentials.
     *
     * @return The current authentication credentials.
     */
    public NewUserCredentials getCurrentCredentials() {
        return currentCreds;
    }

    /**
     * Sets the current credentials. Installs them as the current user and sets
     * the current credentials state to Valid.
     *
     * @param newCreds The credentials object to be used by the authenticator.
     */
    public void setCurrentCredentials(NewUserCredentials newCreds) {
        setCurrentCredentials(newCreds, true);
    }

    /**
     * Sets the current credentials. Installs them as the current user and sets
     * the current credentials state to Valid or Local depending on the 'consider valid'
     * argument. Note this argument indicates whether it has been validated against the server
     * or not, not just whether the password itself is correct.
     *
     * @param newCreds       The credentials object to be used by the authenticator.
     * @param consideredValid The state of the credentials
     */
    public void setCurrentCredentials(NewUserCredentials newCreds, boolean consideredValid) {
        // Takes credsSyncLock, so calling this from a callback on another thread blocks while
        // retryAuthentication holds the lock.
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Setting current credentials to " + (newCreds == null ? "null" : "non-null") + " with validated status " + consideredValid);

        // Guard against concurrent access to the current credentials
        synchronized (this.credsSyncLock) {
            // Switching to a different user wipes the old user's queued tasks and drops to Local
            // before the new credentials go in. Same-user replacement keeps tasks.
            if (newCreds != null && this.currentCreds != null && !NullSafeComparison.isEqual(this.currentCreds.getUserName(), newCreds.getUserName())) {
                if (this.currentCreds.getUserName() != null) {
                    // The previous user is now different so ensure that all operations relating to them are suspended
                    Context ctx = ApplicationBase.getGlobalContext();
                    TaskQueueServiceCommunicator communicator = new TaskQueueServiceCommunicator(ctx);
                    communicator.wipeTasksFromOldServiceOrUser();
                }
                setCredentialsState(CredentialsState.Local);
            }

            // Credentials are swapped before the state is computed, so listeners never see the new
            // state with the old credentials.
            this.currentCreds = newCreds;

            if (newCreds != null) {
                // Save the last logged in username for reference next time the app is opened.
                ConfigSettings.getInstance().setValueString("LastUserName", newCreds.getUserName());
            } else {
                ConfigSettings.getInstance().setValueString("LastUserName", null);
            }

            // Used to log the current user (or lack of user) in all log files, to help tracing.
            String qualifiedUserName = newCreds != null ? newCreds.getQualifiedUserName().toString() : null;
            EventLog.setCurrentUser(qualifiedUserName);

            CredentialsState state;

            // If the credentials have been created, work out what their state should be
            if (newCreds == null) {
                state = CredentialsState.Invalid;
            } else if (newCreds.getLastAuthResult() != null && newCreds.getLastAuthResult() != CredentialsState.Unknown) {
                state = newCreds.getLastAuthResult();
            } else if (consideredValid) {
                state = CredentialsState.Valid;
            } else {
                state = CredentialsState.Local;
            }
            setCredentialsState(state);

            // Requests held in the queue by an auth failure go on with the new credentials.
            if (state == CredentialsState.Valid) {
                CommsScheduler.Instance.processNextRequest();
            }

            // When credentials are set, there may be pending tasks for the new service so refresh the task list.
            new TaskQueueServiceCommunicator(ApplicationBase.getGlobalContext()).refreshTaskList();
        }
    }

    /**
     * Register a listener to be notified whenever a token has expired during processing of a service call
     *
     * @param listener The listener to add
     */
    public void registerInvalidCredentialsListener(InvalidCredentialsListener listener) {
        this.invalidCredsListener.registerListener(listener);
    }

    public void unregisterInvalidCredentialsListener(InvalidCredentialsListener listener) {
        this.invalidCredsListener.unregisterListener(listener);
    }

    public void registerLoginAttemptListener(LoginAttemptListener listener) {
        LoginFunctions.registerLoginAttemptListener(listener);
    }

    public void unregisterLoginAttemptListener(LoginAttemptListener listener) {
        LoginFunctions.unregisterLoginAttemptListener(listener);
    }

    /**
     * Gets whether logging in is optional for submitting tasks
     *
     * @return True if tasks may be submitted without logging in
     */
    public boolean isAnonymousTaskAllowed() {
        return authConfig.isAnonymousTasksAllowed();
    }

    /**
     * Gets whether we feel we have enough to log in successfully with if a remote service was available.
     *
     * @return True if we currently have what we need to call a remote method (access token/password and username)
     */
    public boolean isLoggedIn() {
        // Only checks that credentials exist; they may be in Local or Invalid state.
        synchronized (this.credsSyncLock) {
            return (this.currentCreds != null);
        }
    }

    /**
     * Gets the saved password for the specified user.
     *
     * @param username The username to authenticate
     * @return The password, stored locally
     */
    public String getSavedPassword(String username) {
        // Empty passwords are reported as null.
        String password = accountMgmt.getPasswordForUsername(username);

        if (StringUtility.isNullOrEmpty(password)) {
            return null;
        } else {
            return password;
        }
    }

    /**
     * Gets the pass token of a valid user, blocking until it is available
     *
     * @param username The username to authenticate
     * @return The pass token, or null if there is no matching account or it could not be retrieved
     */
    public String getPassTokenByUserName(String username) throws IOException,
            SecurityTokenExpiredException, ServiceFaultException,
            RequestedServiceNotAvailableException, ServiceUnavailableException,
            TimeoutException, OperationCanceledException, InvalidResultException,
            MalformedURLException, AuthenticationException,
            ServiceCallFailedException, FaultException {

        // Matches the user name exactly with equals, so case must match.
        AccountWrapper existingAcc = null;
        for (AccountWrapper useracc : accountMgmt.getAllAccounts()) {
            if (useracc.getUsername().equals(username)) {
                existingAcc = useracc;
                break;
            }
        }
        if (existingAcc == null) {
            // No match found
            return null;
        }

        AccountManager am = AccountManager.get(ApplicationBase.getGlobalContext());
        try {
            EventLog.addLogEntry(TAG, LogSeverity.Trace, "Call to blockingGetAuthToken (B)");
            // Blocks until AccountManager answers, so this must not run on the main thread. With
            // the notify flag true, the account authenticator may raise a prompt when it cannot
            // supply a token.
            String passtoken = am.blockingGetAuthToken(existingAcc.getWrappedAccount(),
                    authConfig.getAccountTypeName(), true);
            EventLog.addLogEntry(TAG, LogSeverity.Trace, "Completed call to blockingGetAuthToken (B)");
            return passtoken;
        } catch (AuthenticatorException e) {
            // TODO should we throw an exception?
            e.printStackTrace();
            // AuthenticatorException maps to null. IOException and OperationCanceledException
            // propagate to the caller.
            return null;
        }
    }

    public void clearCurrentCredentials() {
        // A full logout: removes the Android account and LastUserName, does not mark the failure
        // retryable, and shows no expiry notification.
        invalidateCredentials(true, false, false);
    }

    //endregion

    //region Events

    // Authenticated

    private static EventListenerSupportBase<AuthenticatedEventListener, AuthenticatedEventObject> authenticatedSupport = new EventListenerSupportBase<AuthenticatedEventListener, AuthenticatedEventObject>() {
        @Override
        protected void fireEvent(AuthenticatedEventListener listener, AuthenticatedEventObject arg) {
            listener.onAuthenticated(arg);
        }
    };

    public void registerAuthenticatedListener(AuthenticatedEventListener listener) {
        synchronized (this.authenticatedLock) {
            authenticatedSupport.registerListener(listener);
        }
    }

    public void unregisterAuthenticatedListener(AuthenticatedEventListener listener) {
        synchronized (this.authenticatedLock) {
            authenticatedSupport.unregisterListener(listener);
        }
    }

    public void registerCredentialsStateChangedListener(CredentialsStateChangedListener listener) {
        this.credentialsStateChangedListeners.registerListener(listener);
    }

    public void unregisterCredentialsStateChangedListener(CredentialsStateChangedListener listener) {
        this.credentialsStateChangedListeners.unregisterListener(listener);
    }

    //endregion

    //region Session Handling

    /**
     * Notifies the authenticator that the current token has expired. It should attempt
     * to recreate it. The recreation is asynchronous.
     *
     * @param retryable Whether re-authentication should be attempted
     */
    public void tokenHasExpired(final boolean retryable) {

        EventLog.addLogEntry(LogSeverity.Trace, "Token has expired: retryable? " + retryable);

        // Runs on its own thread because retryAuthentication logs in synchronously and blocks.
        new Thread() {
            public void run() {
                boolean result = false;
                if (retryable) {
                    EventLog.addLogEntry(LogSeverity.Trace, "Attempting to re-auth");
                    Context globalContext = ApplicationBase.getGlobalContext();
                    result = retryAuthentication(globalContext);
                    EventLog.addLogEntry(LogSeverity.Trace, "Re-auth completed with result of " + result);
                }

                // A failed or non-retryable expiry keeps the last user (so they can log back in)
                // but drops the credentials and posts the expiry notification.
                if (!result) {
                    // Invalidate the credentials and notify the user that the session has expired.
                    invalidateCredentials(false, retryable, true);
                }
            }
        }.start();
    }

    /**
     * We need to throw out any existing credentials for the current user so that when
     * we log back in everything gets created freshly
     */
    private void invalidateCredentials(boolean clearLastUser, boolean isRetrable, boolean addNotificationOnExpiry) {
        this.lastSessionFailureIsRetryable = isRetrable;

        synchronized (this.credsSyncLock) {
            if (this.currentCreds != null) {
                EventLog.addLogEntry(LogSeverity.Trace, "Invalidating creds");

                Context ctx = ApplicationBase.getGlobalContext();
                AccountManager accountManager = AccountManager.get(ctx);
                // Invalidating the cached token makes the next AccountManager request fetch a
                // fresh one rather than return the expired one.
                accountManager.invalidateAuthToken(getAuthenticationConfig().getAuthTokenType(), this.currentCreds.getPassToken());

                if (clearLastUser) {
                    String lastUserName = getLastUser();
                    if (lastUserName != null) {
                        Account account = accountMgmt.getExistingAccount(lastUserName);
                        if (account != null) {
                            AccountWrapper wrapper = new AccountWrapper(account);

                            // Removal completes asynchronously and its result is ignored;
                            // LastUserName is cleared without waiting for it.
                            accountMgmt.removeAccount(wrapper, new AccountManagerCallback<Boolean>() {
                                @Override
                                public void run(AccountManagerFuture<Boolean> future) {

                                }
                            });
                        }
                    }

                    ConfigSettings.getInstance().setValueString("LastUserName", null);
                }

                EventLog.setCurrentUser(null);
                this.currentCreds = null;
            }

            // Runs even when there were no credentials, so a logout always ends in Local.
            setCredentialsState(CredentialsState.Local);

            // Reset the connection state now that the user is logged out
            RemoteConnectionState.getInstance().resetConnectionStateAfterLogOut();

            // Both the caller's flag and a configured notification factory are required.
            if (addNotificationOnExpiry && getAuthenticationConfig().getNotificationFactory() != null) {
                restoreSessionExpiryNotification();
            }
        }
    }

    /**
     * Re-authenticates the current user with their saved password.
     *
     * @return True if the login succeeded without a client validation result
     */
    public boolean retryAuthentication(final Context context) {
        // The lock is held for the whole network login, so other credential access waits until it
        // finishes.
        synchronized (this.credsSyncLock) {

            if (this.currentCreds == null) {
                return false;
            }

            final String password = accountMgmt.getPasswordForUsername(this.currentCreds.getUserName());
            if (password == null) {
                return false;
            }

            // Holder object, because the anonymous task cannot assign a local variable. The task
            // runs synchronously on this thread, so the value is set before it is returned.
            final class ReturnResult {
                public boolean result = false;
            }
            final ReturnResult returnResult = new ReturnResult();

            final String username = this.currentCreds.getUserName();

            UserLoginTask loginTask = new UserLoginTask(context, username, password) {
                @Override
                protected void onPostExecute(UserLoginResult result) {
                    // A successful login that still carries a client validation result counts as
                    // false here, even though new credentials are still installed below.
                    returnResult.result = (result != null && result.isSuccess() && result.getClientValidationResult() == null);

                    if (result != null && result.isSuccess()) {

                        LoginFunctions.setAttemptInProgress(true);

                        try {
                            NewUserCredentials.createCredentialsFromLogin(result, new NewUserCredentials.CredentialReadinessListener() {
                                public void onCredentialsReady(NewUserCredentials creds) {
                                    // setCurrentCredentials re-enters credsSyncLock. On this
                                    // thread that succeeds because the monitor is reentrant.
                                    setCurrentCredentials(creds, true);
                                    LoginFunctions.setAttemptInProgress(false);
                                }

                                public void onCredentialsLoadFailure(NewUserCredentials creds) {
                                    setCurrentCredentials(creds, false);
                                    LoginFunctions.setAttemptInProgress(false);
                                }
                            });
                        } catch (AuthenticationOperationException e) {
                            LoginFunctions.setAttemptInProgress(false);
                            // Re-enters onPostExecute with a result built from the exception, so
                            // returnResult is recomputed from that result.
                            onPostExecute(new UserLoginResult(e));
                        }
                    } else if (result != null) {
                        // For a credential failure that cannot be retried, the stored password is
                        // cleared and the session-expiry notification is shown.
                        if (result.isNonRetryableCredentialFailure()) {
                            NewAuthenticator.getInstance().clearPasswordForUser(username);
                            NewAuthenticator.getInstance().restoreSessionExpiryNotification();
                        }
                        if (result.isClientValidationFailure()) {
                            RemoteConnectionState.getInstance().setOfflineDueToClientManagement(result.getClientValidationResult());
                        }
                    }
                }

                protected void onCancelled() {
                    returnResult.result = false;
                }
            };

            // Runs the login inline rather than on a background thread.
            loginTask.run();

            return returnResult.result;
        }
    }


    /**
     * This is used to check whether we might be in the process of attempting to authenticate
     * the current user. This can be used to avoid attempting a token retrieval when we know an
     * authentication is in progress.
     *
     * @return True if a login attempt is in progress
     */
    public boolean isAuthenticationInProgress() {
        return LoginFunctions.isAttemptInProgress();
    }

    @Override
    public void onConfigSettingChanged(ConfigSettingChangedEventObject e) {
        final ConfigSettingChangedEventObject finalE = e;
        // Handled on a new thread so the notifying thread is not blocked by revival or by waiting
        // on credsSyncLock.
        new Thread() {
            public void run() {
                onConfigSettingChangedNewThread(finalE);
            }
        }.start();
    }

    private void onConfigSettingChangedNewThread(ConfigSettingChangedEventObject e) {
        String keyName = e.getSettingName();

        // setCurrentCredentials writes LastUserName itself. Revival only happens here when no
        // credentials are loaded.
        if (keyName.equals("LastUserName")) {
            if (!DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent() || !isValidUserConfigPresent()) {
                setCredentialsState(CredentialsState.Missing);
            } else {
                synchronized (this.credsSyncLock) {
                    if (this.currentCreds == null) {
                        reviveCredentialsFromStorage();
                    }
                }
            }

        } else if (keyName.equals("LastDiscoveryService")) {
            if (!DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent() || !isValidUserConfigPresent()) {
                setCredentialsState(CredentialsState.Missing);
            } else {
                synchronized (this.credsSyncLock) {
                    if (this.currentCreds != null) {
                        invalidateCredentials(false, false, false);
                    }
                    setCredentialsState(CredentialsState.Local);
                    this.currentCreds = null;
                }
                // Called outside the lock because revival installs credentials through
                // setCurrentCredentials, which takes the lock again.
                reviveCredentialsFromStorage();
            }
        }
    }

    /**
     * Stores the last thing that caused the credentials to go into the state that they are in.
     *
     * @param ex The failure to store
     */
    public void storeLastFailure(AuthenticationOperationException ex) {
        // Overwrites regardless of the current state, unlike setCredentialsState, which stores
        // failures only for non-Valid states.
        this.lastFailure = ex;
    }

    public AuthenticationOperationException getLastFailure() {
        return this.lastFailure;
    }

    public boolean isLastSessionFailureRetryable() {
        return lastSessionFailureIsRetryable;
    }

    public void restoreSessionExpiryNotification() {
        AuthenticationNotificationFactory factory = getAuthenticationConfig().getNotificationFactory();
        // No factory, or a null notification from it, means nothing is published.
        if (factory != null) {
            UserNotification notification = factory.getNotificationForSessionExpiry();
            if (notification != null) {
                UserNotificationPublisher.publish(NOTIFICATION_ID_SESSION_EXPIRY, notification);
            }
        }
    }

    public void clearSessionExpiryNotification() {
        UserNotificationPublisher.unpublish(NOTIFICATION_ID_SESSION_EXPIRY);
    }

    public void considerPasswordExpiryNotification() {
        AuthenticationNotificationFactory factory = getAuthenticationConfig().getNotificationFactory();
        if (factory != null) {
            UserNotification notification = factory.getNotificationForFuturePasswordExpiry();
            if (notification != null) {
                UserNotificationPublisher.publish(NOTIFICATION_ID_PASSWORD_EXPIRY, notification);
            }
        }
    }

    //endregion

    public boolean hasLocalUserToValidate() {
        // Same check as isValidUserConfigPresent.
        String lastUserName = ConfigSettings.getInstance().getValueString("LastUserName");

        if (StringUtility.isNullOrEmpty(lastUserName))
            return false;

        // Ensure the user actually exists as an account for this application
        return accountMgmt.getExistingAccount(lastUserName) != null;
    }

    public String getLastUser() {
        return ConfigSettings.getInstance().getValueString("LastUserName");
    }

    public void clearPasswordForUser(String username) {

        Account user = accountMgmt.getExistingAccount(username);

        // Throws IllegalStateException when no Android account exists for the name.
        if (user == null) {
            throw new IllegalStateException("No user to update");
        }

        accountMgmt.clearPasswordForUser(user);
    }

    public void updatePasswordForUser(String username, String password, boolean returnedFromService) {
        Account user = accountMgmt.getExistingAccount(username);

        if (user == null) {
            throw new IllegalStateException("No user to update");
        }

        accountMgmt.updatePasswordForAccount(username, password);

        // Revival happens only when no credentials are loaded and the name matches LastUserName;
        // otherwise only the stored password changes.
        if (getCurrentCredentials() == null) {
            // Only revive the credentials if this is the current working user.
            // Otherwise we're updating a password for a non-current user.
            String currentUser = ConfigSettings.getInstance().getValueString("LastUserName");
            if (currentUser == null || !currentUser.equals(username)) {
                return;
            }
            reviveCredentialsFromStorage();
        }
    }
}
