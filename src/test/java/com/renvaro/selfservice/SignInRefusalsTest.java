/*
 * Checks two sign-ins that get refused, under Robolectric against a StandInServer restarted before
 * each test with its data fresh. Each test types into a LoginActivity through SignedIn.submitLogin
 * and runs the main looper with SignedIn.waitFor until the refusal shows. It then checks that the
 * screen started no other activity and that no account for alice was stored. The restart in the
 * @Before also drops the raised minimum version set by the second test.
 */
package com.renvaro.selfservice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-ins the screen or the server refuses: nothing is stored and the main screen is not opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRefusalsTest {

    @Before
    public void startServer() throws IOException {
        // Runs before each test, so the minimum client version and the device's task folders start
        // fresh every time.
        SignedIn.startServer();
    }

    // Empty fields are refused by the screen itself; a wrong password is refused by the server and shown on the
    // password field.
    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        // The errors are read right after the click, with no looper run, because the screen
        // refuses empty fields itself without calling the server.
        LoginActivity login = SignedIn.submitLogin("", "");
        EditText username = login.findViewById(R.id.login_username);
        EditText password = login.findViewById(R.id.login_password);
        String required = login.getString(R.string.error_field_required);
        assertEquals(required, username.getError().toString());
        assertEquals(required, password.getError().toString());

        // Reuses the same screen; "Rainbow24" swaps the last two digits of the password that signs
        // alice in elsewhere.
        username.setText("alice");
        password.setText("Rainbow24");
        // Focus has to be set again here, as in submitLogin, because Robolectric reports the
        // focused view only when told.
        shadowOf(login).setCurrentFocus(password);
        login.findViewById(R.id.login_login).performClick();
        // The server's answer arrives off the main thread, so the error stays null until the
        // looper has run its result.
        SignedIn.waitFor("the refusal", () -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());

        // Null means the sign-in screen opened neither the main screen nor anything else.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(NewAuthenticator.getInstance().getAccountManagementUtils().getExistingAccount("alice"));
    }

    // An app older than the server's minimum version is refused with the server's message; OK opens the update link.
    @Test
    public void anOldAppIsSentToItsUpdate() {
        // Set before submitting, and higher than any real app version, so the server always finds
        // this app too old.
        StandInServer.getState().setMinimumClientVersion("9000000.0.0.0");

        LoginActivity login = SignedIn.submitLogin("alice", "Rainbow42");
        // A ProgressDialog is the latest dialog while the request runs; the server's message is
        // the next dialog shown after it.
        SignedIn.waitFor("the server's message", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("9000000.0.0.0 or later is needed"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click work is posted, so the looper must run before the started activity
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertTrue(update.getDataString().endsWith("/Updates/SelfService.apk"));
        assertNull(NewAuthenticator.getInstance().getAccountManagementUtils().getExistingAccount("alice"));
    }
}
