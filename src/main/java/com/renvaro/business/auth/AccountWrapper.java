package com.renvaro.business.auth;

import android.accounts.Account;

/**
 * An Android account of the app, known by its user name.
 */
public class AccountWrapper {
    private final Account account;

    public AccountWrapper(Account account) {
        this.account = account;
    }

    public Account getWrappedAccount() {
        return account;
    }

    /**
     * The account name, which is the user name as typed at login (case-sensitive).
     */
    public String getUsername() {
        return account.name;
    }
}
