package com.renvaro.selfservice;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.renvaro.business.AuthenticationService;
import com.renvaro.business.CredentialsState;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.comms.CommsDirection;
import com.renvaro.business.comms.CommsRequest;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.server.StandInServer;
import com.renvaro.services.SecurityTokenExpiredException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in user's pass token: renewed when the server lets it expire, and handed out by the app's account
 * authenticator when the system asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public class PassTokenTest {
    private static final UUID RENT_STATEMENT = UUID.fromString("474e17a3-6872-413f-9c2f-a1cbde664945");

    private AccountManager accounts;
    private Account account;

    @Before
    public void signIn() throws IOException {
        SignedIn.startServer();
        SignedIn.signIn("alice", "Rainbow42");
        NewAuthenticator authenticator = NewAuthenticator.getInstance();
        SignedIn.waitFor("valid credentials", () -> authenticator.getCredentialsState() == CredentialsState.Valid);
        accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        account = authenticator.getAccountManagementUtils().getExistingAccount("alice");
    }

    // When the server expires the pass token, the next call signs in again with the stored password and the new
    // token becomes the account's, so the calls after it go through.
    @Test
    public void expiredPassTokenIsRenewedBySigningInAgain() {
        // As on the messages screen: the message is listed before it is opened.
        SignedIn.waitFor("the message", () -> MessagingManager.Instance.getMessage(RENT_STATEMENT) != null);
        String expired = accounts.peekAuthToken(account, account.type);
        StandInServer.getState().expirePassTokens();

        MessagingManager.Instance.markMessageAsRead(RENT_STATEMENT);
        SignedIn.waitFor("a new pass token", () -> !expired.equals(accounts.peekAuthToken(account, account.type)));
        assertTrue(StandInServer.getState().isPassTokenValid(accounts.peekAuthToken(account, account.type)));

        MessagingManager.Instance.markMessageAsRead(RENT_STATEMENT);
        SignedIn.waitFor("the message to be read on the server",
                () -> "Read".equals(StandInServer.getState().getMessageStatus(RENT_STATEMENT)));
    }

    // A call that meets the expired token stops the queue while the token is renewed; the mark that waits behind it
    // goes out once the new token is in place.
    @Test
    public void requestQueuedBehindAnExpiredTokenGoesOutOnceTheTokenIsRenewed() {
        SignedIn.waitFor("the message", () -> MessagingManager.Instance.getMessage(RENT_STATEMENT) != null);
        StandInServer.getState().expirePassTokens();
        AtomicBoolean markRequested = new AtomicBoolean();
        CommsRequest inFlight = new CommsRequest("Getting message updates", CommsDirection.Request, 0) {
            @Override
            protected void doAction() throws SecurityTokenExpiredException {
                while (!markRequested.get() || CommsScheduler.Instance.getPendingList().isEmpty()) {
                    LockSupport.parkNanos(10_000_000L);
                }
                throw new SecurityTokenExpiredException("The security token is not valid or has expired.");
            }
        };
        new Thread(() -> CommsScheduler.Instance.send(inFlight)).start();
        SignedIn.waitFor("the call in flight", () -> CommsScheduler.Instance.getCurrentRequest() == inFlight);

        MessagingManager.Instance.markMessageAsRead(RENT_STATEMENT);
        markRequested.set(true);
        SignedIn.waitFor("the message to be read on the server",
                () -> "Read".equals(StandInServer.getState().getMessageStatus(RENT_STATEMENT)));
    }

    // The system finds the app's authenticator through the manifest's AuthenticationService and asks it for a token
    // when it holds none: the authenticator signs in with the stored password and answers with a fresh token.
    @Test
    public void accountAuthenticatorAnswersGetAuthToken() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().resolveService(bind, 0);
        assertEquals(AuthenticationService.class.getName(), found.serviceInfo.name);
        IBinder binder = Robolectric.buildService(AuthenticationService.class, bind).create().get().onBind(bind);
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        String old = accounts.peekAuthToken(account, account.type);

        Bundle[] answer = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(binder).getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                answer[0] = result;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, account, account.type, new Bundle());

        assertEquals("alice", answer[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        String token = answer[0].getString(AccountManager.KEY_AUTHTOKEN);
        assertTrue(!old.equals(token) && StandInServer.getState().isPassTokenValid(token));
    }
}
