package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;

import com.renvaro.android.extensions.ApplicationBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The Android AccountManager, limited to the accounts of the configured account type. The account
 * type is also the auth token type.
 */
public class AndroidAccountManagement {
    private final String accountType;

    public AndroidAccountManagement(AuthenticationConfiguration authConfig) {
        accountType = authConfig.getAccountTypeName();
    }

    private AccountManager getAccountManager() {
        return AccountManager.get(ApplicationBase.getGlobalContext());
    }

    /**
     * Returns the account whose name equals the user name, or null when there is none.
     */
    public Account getExistingAccount(String username) {
        for (Account account : getAccountManager().getAccountsByType(accountType)) {
            if (account.name.equals(username)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Returns null when the user has no account.
     */
    public String getPasswordForUsername(String username) {
        Account account = getExistingAccount(username);
        return account == null ? null : getAccountManager().getPassword(account);
    }

    public List<AccountWrapper> getAllAccounts() {
        List<AccountWrapper> accounts = new ArrayList<>();
        for (Account account : getAccountManager().getAccountsByType(accountType)) {
            accounts.add(new AccountWrapper(account));
        }
        return accounts;
    }

    /**
     * Removal completes later; the callback runs on the main thread.
     */
    @SuppressWarnings("deprecation")
    public void removeAccount(AccountWrapper account, AccountManagerCallback<Boolean> callback) {
        getAccountManager().removeAccount(account.getWrappedAccount(), callback, null);
    }

    public void clearPasswordForUser(Account account) {
        getAccountManager().clearPassword(account);
    }

    /**
     * Does nothing when the user has no account.
     */
    public void updatePasswordForAccount(String username, String password) {
        Account account = getExistingAccount(username);
        if (account != null) {
            getAccountManager().setPassword(account, password);
        }
    }

    /**
     * Adds the account with its password and stores the pass token as its auth token, so that
     * the first token request does not sign in again.
     */
    public Account createNewAccount(String passToken, String username, String password) {
        Account account = new Account(username, accountType);
        getAccountManager().addAccountExplicitly(account, password, null);
        getAccountManager().setAuthToken(account, accountType, passToken);
        return account;
    }
}
