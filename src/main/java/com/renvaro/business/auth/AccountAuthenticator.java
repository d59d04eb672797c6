package com.renvaro.business.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvaro.business.UserLoginResult;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

/**
 * The app's account authenticator, bound through AuthenticationService. AccountManager asks it for
 * a token whenever it holds none for an account; it then signs in again with the stored password.
 * Anything that needs the user goes to the app's login activity.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private static final String TAG = AccountAuthenticator.class.getSimpleName();

    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * An intent for the login activity. The "username" and "confirmCredentials" extras are the
     * ones AuthenticatorActivity reads.
     */
    private Bundle createLoginIntentBundle(AccountAuthenticatorResponse response, String username, boolean confirmCredentials) {
        Intent intent = new Intent(context, NewAuthenticator.getInstance().getAuthenticationConfig().getAuthenticationActivity());
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (username != null) {
            intent.putExtra("username", username);
        }
        intent.putExtra("confirmCredentials", confirmCredentials);

        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        return createLoginIntentBundle(response, null, false);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return createLoginIntentBundle(response, account.name, true);
    }

    /**
     * Signs in again with the password stored for the account and returns the new pass token.
     * Without a password, or when the sign-in fails, returns the login activity instead.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        String password = AccountManager.get(context).getPassword(account);

        if (!StringUtility.isNullOrEmpty(password)) {
            UserLoginResult result = LoginFunctions.tryLoginWithUsernameAndPassword(context, account.name, password, false);

            if (result.isSuccess()) {
                Bundle bundle = new Bundle();
                bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                bundle.putString(AccountManager.KEY_AUTHTOKEN, result.getPassToken());
                return bundle;
            }
            EventLog.addLogEntry(TAG, LogSeverity.Warning, "Could not sign in again to get a token for " + account.name);
        }

        return createLoginIntentBundle(response, account.name, false);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return createLoginIntentBundle(response, account.name, false);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
