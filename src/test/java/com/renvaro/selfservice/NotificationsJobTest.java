/*
 * Three Robolectric tests of how the app reacts after sign-in to server notifications and device
 * settings. A fresh server start runs before each test; each test signs in, changes the server's
 * state and waits for the matching effect in the app. The first test posts one notification of
 * each kind, and for each one it uses acknowledged() to wait until the server records it as
 * acknowledged before checking the effect. The other two set device settings on the server before
 * signing in, and the log out test moves the stored last-activity time back rather than waiting
 * out the period.
 */
package com.renvaro.selfservice;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.server.ServerState;
import com.renvaro.server.StandInServer;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {

    /**
     * Setting names are shared by the server's device settings and ConfigSettings, and the
     * assertions read values back under the same keys.
     */
    private static final String AutoLogOutEnabled = "Enable Auto Log Out";
    private static final String AutoLogOutPeriod = "Minimum Auto Log Out Period";

    @Before
    public void startServer() throws IOException {
        // Runs before each test, so each one starts by starting the server.
        SignedIn.startServer();
    }

    // The outstanding notification is handled when the main screen shows, and the wait for notifications hands each
    // new one to its handler: user properties refresh, reference data updates, the log goes up, messages refresh.
    // Each is acknowledged.
    @Test
    public void notificationsReachTheirHandlersAndAreAcknowledged() throws IOException {
        ViewerActivity viewer = SignedIn.signIn("alice", "Rainbow42");
        Application app = (Application) viewer.getApplication();
        ServerState server = StandInServer.getState();
        // This id is fixed in the server's data, not returned by postNotification, because the
        // notification is outstanding before sign-in.
        acknowledged(UUID.fromString("7b49eb41-cef1-449f-8b3e-f1bdfe471f2f"));

        // The property changes before the notification is posted, so the app's refresh finds the
        // new value.
        server.setUserProperty("alice", "address", "Flat 9, 1 New Street");
        // postNotification returns the new notification's id, which acknowledged() then polls on
        // the server.
        acknowledged(server.postNotification("alice", "UserProperties"));
        SignedIn.waitFor("the new address", () -> "Flat 9, 1 New Street".equals(app.getProperty("address")));

        // Builds the next-numbered rooms list from the first one by adding a Loft item just before
        // the closing tag.
        String rooms = new String(Files.readAllBytes(Paths.get("stubs/server/data/referencedata/Resource/Rooms.00000001.list")),
                StandardCharsets.UTF_8);
        server.putReferenceFile("Resource", "Rooms.00000002.list",
                rooms.replace("</List>", "<Item><Name>Loft</Name><Value>LOFT</Value></Item></List>")
                        .getBytes(StandardCharsets.UTF_8), null);
        // The menu layout gets the same treatment, with "Contact us" renamed to "Write to us" so
        // the new label can be found in the menu.
        String menu = new String(Files.readAllBytes(Paths.get("stubs/server/data/referencedata/Resource/MenuLayout.00000001.xml")),
                StandardCharsets.UTF_8);
        // The new layout opens with a comment, before its root element.
        server.putReferenceFile("Resource", "MenuLayout.00000002.xml", ("<!-- Tenants' menu -->\n"
                + menu.replace("\"Contact us\"", "\"Write to us\"")).getBytes(StandardCharsets.UTF_8), null);
        acknowledged(server.postNotification("alice", "RefData"));
        // The new file's presence under its own name in the resource directory shows that the
        // update was applied.
        SignedIn.waitFor("the updated list", () -> new File(ResourceFileManager.getResourceDirectory(), "Rooms.00000002.list").exists());
        // The menu follows the new layout, and no dialog of the update is left over it.
        SignedIn.waitFor("the new menu", () -> SignedIn.findText(viewer.findViewById(R.id.main_menu_buttons), "Write to us") != null);
        // A fixed three-second pause, expressed as a waitFor with a deadline, lets late work from
        // the update finish before the dialog check runs.
        long settled = System.currentTimeMillis() + 3000;
        SignedIn.waitFor("the form set to settle", () -> System.currentTimeMillis() > settled);
        // Robolectric keeps every dialog ever shown, so the check is that none of them is still
        // showing.
        SignedIn.waitFor("no dialog left open", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // A unique marker goes into the event log before the request, so the uploaded log can be
        // recognised by its contents.
        EventLog.addLogEntry(LogSeverity.Information, "requested log 44");
        acknowledged(server.postNotification("alice", "RequestLog"));
        SignedIn.waitFor("the requested log", () -> LogUploadJobTest.uploaded("requested log 44"));

        // postMessage returns the new message's id, which is used to find it in MessagingManager.
        UUID message = server.postMessage("alice", "Rent Team", "Rent change from June", "Your rent changes in June.");
        acknowledged(server.postNotification("alice", "Message"));
        SignedIn.waitFor("the new message", () -> MessagingManager.Instance.getMessage(message) != null);
        NotificationManager notifications = viewer.getSystemService(NotificationManager.class);
        // String.valueOf turns a null tickerText into "null" rather than throwing.
        SignedIn.waitFor("the message notification", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(shown -> String.valueOf(shown.tickerText).contains("Rent change from June")));
    }

    // The device settings are read after sign-in; the translator keeps the automatic log out ones only.
    @Test
    public void deviceSettingsAreAppliedAfterSignIn() {
        // Both settings are set before sign-in, because the app reads device settings only after
        // signing in.
        StandInServer.getState().setDeviceSetting(AutoLogOutEnabled, "true");
        StandInServer.getState().setDeviceSetting(AutoLogOutPeriod, "7");
        SignedIn.signIn("alice", "Rainbow42");
        ConfigSettings settings = ConfigSettings.getInstance();
        // The default of -1 keeps the wait going until the server's "7" arrives as the int 7.
        SignedIn.waitFor("the device settings", () -> settings.getValueInt(AutoLogOutPeriod, -1) == 7);
        assertTrue(settings.getValueBoolean(AutoLogOutEnabled, false));
        assertFalse(settings.hasSetting("Delete Unused Task Resources After Days"));
    }

    // With automatic log out on, a screen that comes to the front after the period without activity signs the user
    // out and shows the sign-in prompt; within the period it does not.
    @Test
    public void automaticLogOutAfterThePeriodWithoutActivity() {
        StandInServer.getState().setDeviceSetting(AutoLogOutEnabled, "true");
        StandInServer.getState().setDeviceSetting(AutoLogOutPeriod, "1");
        SignedIn.signIn("alice", "Rainbow42");
        ConfigSettings settings = ConfigSettings.getInstance();
        SignedIn.waitFor("the device settings", () -> settings.getValueBoolean(AutoLogOutEnabled, false));

        // This screen is built while the last activity is recent, so it must start no other
        // activity.
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        assertEquals(null, shadowOf(messages).getNextStartedActivity());

        // Writes a last-activity time 61000 ms in the past, beyond the period of 1 set above,
        // instead of waiting for the time to pass.
        settings.setValueLong(Application.SETTING_NAME_LAST_SILENCE, System.currentTimeMillis() - 61000);
        // The next screen to come to the front performs the check and starts LoginActivity.
        messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        Intent prompt = shadowOf(messages).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), prompt.getComponent().getClassName());
        // The credentials may be cleared after the prompt has started, so the test waits for that.
        SignedIn.waitFor("the sign-out", () -> NewAuthenticator.getInstance().getCurrentCredentials() == null);
    }

    private static void acknowledged(UUID notification) {
        // The server's flag is set only once the app's acknowledgement has reached it.
        SignedIn.waitFor("the notification to be acknowledged", () -> StandInServer.getState().isNotificationAcknowledged(notification));
    }
}
