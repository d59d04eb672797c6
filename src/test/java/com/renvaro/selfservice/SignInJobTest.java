package com.renvaro.selfservice;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvaro.business.CredentialsState;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.ConfigSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    @Before
    public void startServer() throws IOException {
        SignedIn.startServer();
    }

    // alice signs in from the sign-in screen and gets the main menu with her name. Started again, the app revives her
    // stored credentials (encrypted data key included) and opens the main menu without asking. Log out from the
    // menu returns to the sign-in screen and removes her account.
    @Test
    public void signInStaySignedInAndSignOut() {
        ViewerActivity viewer = SignedIn.signIn("alice", "Rainbow42");
        SignedIn.waitFor("the main menu's buttons",
                () -> ((ViewGroup) viewer.findViewById(R.id.main_menu_buttons)).getChildCount() > 0);
        assertEquals("Alice Walker", ((TextView) viewer.findViewById(R.id.main_menu_tenant_name)).getText().toString());
        NewAuthenticator signedIn = NewAuthenticator.getInstance();
        SignedIn.waitFor("valid credentials", () -> signedIn.getCredentialsState() == CredentialsState.Valid);

        // Robolectric cannot restart the process: the Application starts again over the stored accounts and settings.
        RuntimeEnvironment.getApplication().onCreate();
        NewAuthenticator revived = NewAuthenticator.getInstance();
        assertNotSame(signedIn, revived);
        SignedIn.waitFor("the stored credentials to be revived", () -> revived.getCredentialsState() == CredentialsState.Valid);
        assertTrue(revived.getCurrentCredentials().getPassToken() != null
                && revived.getCurrentCredentials().isEncryptionKeyAvailable());
        ViewerActivity again = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        assertEquals("Alice Walker", ((TextView) again.findViewById(R.id.main_menu_tenant_name)).getText().toString());

        shadowOf(again).clickMenuItem(R.id.menu_log_out);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        SignedIn.waitFor("the credentials to be cleared", () -> revived.getCurrentCredentials() == null
                && revived.getAccountManagementUtils().getExistingAccount("alice") == null);
        assertEquals("", ConfigSettings.getInstance().getValueString("LastUserName"));
    }
}
