package com.renvaro.business.auth;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvaro.android.extensions.ApplicationBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's accounts as AccountManager holds them, and what the account authenticator hands back
 * when it has to sign in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountAuthenticatorTest.TestApplication.class)
public class AccountAuthenticatorTest {
    private static final String ACCOUNT_TYPE = "com.renvaro.test.account";

    public static class TestApplication extends ApplicationBase {
        @Override
        public int getSmallNotificationIcon() {
            return 0;
        }

        @Override
        public String getAssetImagesPath() {
            return null;
        }

        @Override
        public Class<?> getDrawableResourcesClass() {
            return null;
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = ApplicationBase.getGlobalContext();
        NewAuthenticator.createInstance(new AuthenticationConfiguration() {
            @Override
            public Class<?> getAuthenticationActivity() {
                return Activity.class;
            }

            @Override
            public String getAccountTypeName() {
                return ACCOUNT_TYPE;
            }

            @Override
            public Class<?> getClientManagementErrorActivity() {
                return null;
            }

            @Override
            public boolean isAnonymousTasksAllowed() {
                return true;
            }
        });
    }

    /**
     * The pass token from the login is the account's token at once, so the first token request
     * does not sign in a second time.
     */
    @Test
    public void newAccountHoldsPasswordAndPassToken() {
        AndroidAccountManagement accounts = NewAuthenticator.getInstance().getAccountManagementUtils();

        Account account = accounts.createNewAccount("token-1", "jo.bloggs", "Secret-1");

        String tokenType = NewAuthenticator.getInstance().getAuthenticationConfig().getAuthTokenType();
        assertEquals("token-1", AccountManager.get(context).peekAuthToken(account, tokenType));
        assertEquals("Secret-1", accounts.getPasswordForUsername("jo.bloggs"));
    }

    /**
     * No service can be reached here, so signing in again fails and the user is sent to the login
     * activity for that account.
     */
    @Test
    public void failedSignInReturnsTheLoginActivity() {
        Account account = NewAuthenticator.getInstance().getAccountManagementUtils().createNewAccount("token-1", "jo.bloggs", "Secret-1");

        Bundle result = new AccountAuthenticator(context).getAuthToken(null, account, ACCOUNT_TYPE, null);

        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("jo.bloggs", intent.getStringExtra("username"));
    }
}
