package com.renvaro.business.auth;

/**
 * What the app tells the authenticator about itself. The app overrides the abstract members.
 */
public abstract class AuthenticationConfiguration {

    /**
     * The activity the account authenticator opens to sign in.
     */
    public abstract Class<?> getAuthenticationActivity();

    /**
     * The Android account type of the app's accounts.
     */
    public abstract String getAccountTypeName();

    /**
     * The activity that explains a failed client version check, or null for none.
     */
    public abstract Class<?> getClientManagementErrorActivity();

    public abstract boolean isAnonymousTasksAllowed();

    /**
     * Tokens are stored under the account type, and invalidateAuthToken takes the account type,
     * so both must be the same.
     */
    public String getAuthTokenType() {
        return getAccountTypeName();
    }

    /**
     * Null means no session or password expiry notifications.
     */
    public AuthenticationNotificationFactory getNotificationFactory() {
        return null;
    }
}
