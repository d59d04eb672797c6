package com.renvaro.selfservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.renvaro.business.FormManager;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs: change password, change details and change tenancy from the main screen's menu; register and
 * forgot password from the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void startServer() throws IOException {
        SignedIn.startServer();
    }

    // The menu's dialog checks the old password, changes it on the server and in the account; the next sign-in takes it.
    @Test
    public void changePasswordFromTheMenu() {
        ViewerActivity viewer = SignedIn.signIn("alice", "Rainbow42");
        AlertDialog dialog = openChangePassword(viewer);
        submitChangePassword(dialog, "Rainbow42", "Sunshine77", "Sunshine77");
        showsMessage(viewer.getString(R.string.change_password_password_changed));

        assertEquals("Sunshine77", StandInServer.getState().getPassword("alice"));
        AccountManager accounts = AccountManager.get(viewer);
        Account account = accounts.getAccountsByType(viewer.getString(R.string.account_type))[0];
        assertEquals("Sunshine77", accounts.getPassword(account));

        SignedIn.signIn("alice", "Sunshine77");
    }

    // A wrong old password and a confirmation that differs from the new password are refused with their messages.
    @Test
    public void changePasswordRefusesAWrongOldPasswordOrConfirmation() {
        ViewerActivity viewer = SignedIn.signIn("alice", "Rainbow42");
        AlertDialog dialog = openChangePassword(viewer);
        submitChangePassword(dialog, "Rainbow24", "Sunshine77", "Sunshine78");
        assertEquals(viewer.getString(R.string.error_incorrect_password), field(dialog, 0).getError().toString());
        assertEquals(viewer.getString(R.string.error_passwords_do_not_match), field(dialog, 2).getError().toString());
        assertTrue(dialog.isShowing());
        String processing = viewer.getString(R.string.processing);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof AlertDialog
                && processing.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))));
    }

    // The menu's Change my details opens its form, and the completed form reaches the server and sets the details.
    @Test
    public void changeDetailsFromTheMenu() {
        ChangeDetailsActivity details = openForm(SignedIn.signIn("alice", "Rainbow42"), R.id.menu_change_my_details,
                ChangeDetailsActivity.class, "Change Details");
        List<EditText> fields = views(details.findViewById(R.id.task_form), EditText.class);
        fields.get(0).setText("Alice Walker-Jones");
        fields.get(1).setText("alice.jones@example.org");
        completeForm(details, "Change Details");
        assertEquals("Alice Walker-Jones", StandInServer.getState().getUserProperties("alice").get("name"));
    }

    // The menu's Change tenancy opens its form, and the completed form reaches the server and sets the address.
    @Test
    public void changeTenancyFromTheMenu() {
        ChangeTenancyActivity tenancy = openForm(SignedIn.signIn("alice", "Rainbow42"), R.id.menu_change_tenancy,
                ChangeTenancyActivity.class, "Change Tenancy");
        views(tenancy.findViewById(R.id.task_form), CompoundButton.class).get(2).performClick();
        completeForm(tenancy, "Change Tenancy");
        assertEquals("3 Quay Street", StandInServer.getState().getUserProperties("alice").get("address"));
    }

    // The sign-in screen's Register button opens the form without a sign-in; its request creates the account.
    @Test
    public void registerFromTheSignInScreen() {
        RegisterActivity register = openFromSignIn(R.string.login_register, RegisterActivity.class);
        List<EditText> fields = views(register.findViewById(R.id.task_form), EditText.class);
        fields.get(0).setText("dave");
        fields.get(1).setText("Meadow123");
        fields.get(2).setText("Dave Morgan");
        fields.get(3).setText("dave@example.org");
        sendRequest(register, "Register", "Registration.Register");
        SignedIn.waitFor("the answer", () -> "Registered as dave".equals(fields.get(5).getText().toString()));
        assertEquals("Meadow123", StandInServer.getState().getPassword("dave"));
        // Finish with nobody signed in completes the form as an anonymous task: the form closes and the completion event
        // goes to the event queue as any other. Its upload goes with a signed-in user's credentials, and with none the
        // queue hands it back as failed.
        List<UUID> handedBack = new CopyOnWriteArrayList<>();
        TaskEventManager.Instance.registerTaskUploadFailedListener(failed -> handedBack.add(failed.getData()));
        finish(register);
        SignedIn.waitFor("the form to close", register::isFinishing);
        SignedIn.waitFor("the completion event through the queue", () -> !handedBack.isEmpty());
    }

    // The sign-in screen's Forgot Password button opens the form without a sign-in; its request resets the password.
    @Test
    public void forgotPasswordFromTheSignInScreen() {
        ForgotPasswordActivity forgot = openFromSignIn(R.string.login_forgot_password, ForgotPasswordActivity.class);
        List<EditText> fields = views(forgot.findViewById(R.id.task_form), EditText.class);
        fields.get(0).setText("bob");
        fields.get(1).setText("bob@example.org");
        sendRequest(forgot, "Reset my password", "Forgot Password.ResetPassword");
        SignedIn.waitFor("the answer", () -> fields.get(2).getText().toString().startsWith("If the details match an account"));
        assertNotEquals("Lighthouse7", StandInServer.getState().getPassword("bob"));
        assertEquals("bob@example.org", StandInServer.getState().getSentEmails().get(0).getTo());
    }

    /** Taps the sign-in screen's button and waits for the form that the activity it starts shows. */
    private static <T extends Activity> T openFromSignIn(int buttonText, Class<T> type) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String text = login.getString(buttonText);
        views(login.getWindow().getDecorView(), Button.class).stream()
                .filter(button -> text.contentEquals(button.getText())).findFirst().get().performClick();
        // A request button sends nothing while the connection counts as disrupted. On a phone the app starts in a fresh
        // process; here an earlier test's background calls, cut off by the server's restart, leave the flag set.
        RemoteConnectionState.getInstance().clearConnectionError();
        return startForm(login, type);
    }

    /** Taps the form's request button and waits for the request to reach the Registration service. */
    private static void sendRequest(Activity activity, String caption, String messageName) {
        views(activity.findViewById(R.id.task_form), Button.class).stream()
                .filter(button -> caption.contentEquals(button.getText())).findFirst().get().performClick();
        SignedIn.waitFor("the request", () -> StandInServer.getState().getRequests().stream()
                .anyMatch(request -> "Registration".equals(request.getService()) && messageName.equals(request.getMessageName())));
    }

    /** Once the form has come from the server, selects the menu item and waits for the activity it starts to show it. */
    private static <T extends Activity> T openForm(ViewerActivity viewer, int menuItem, Class<T> type, String formName) {
        SignedIn.waitFor("the form from the server", () -> {
            try {
                return FormManager.getInstance().getFormDetails(formName) != null;
            } catch (Exception e) {
                return false;
            }
        });
        shadowOf(viewer).clickMenuItem(menuItem);
        return startForm(viewer, type);
    }

    /** Starts the activity that the given one asked for, and waits for it to show its form. */
    private static <T extends Activity> T startForm(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        SignedIn.waitFor("the form", () -> activity.findViewById(R.id.task_form).isShown());
        return activity;
    }

    /** Taps Finish and confirms. */
    private static void finish(Activity activity) {
        activity.findViewById(R.id.right_navigation_button).performClick();
        String title = activity.getString(R.string.task_complete);
        AlertDialog confirm = SignedIn.waitForDialog("the confirmation", AlertDialog.class,
                shown -> title.equals(String.valueOf(shadowOf(shown).getTitle())));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps Finish, confirms, and waits for the server to receive the completed form. */
    private static void completeForm(Activity activity, String formName) {
        finish(activity);
        SignedIn.waitFor("the completed form on the server", () -> StandInServer.getState().getCompletedTasks().stream()
                .anyMatch(task -> formName.equals(task.getFormName())));
        assertTrue(activity.isFinishing());
    }

    /** Waits for an alert dialog with the message. */
    private static void showsMessage(String message) {
        SignedIn.waitForDialog("the message " + message, AlertDialog.class,
                shown -> message.equals(String.valueOf(shadowOf(shown).getMessage())));
    }

    private static AlertDialog openChangePassword(ViewerActivity viewer) {
        shadowOf(viewer).clickMenuItem(R.id.menu_change_password);
        // The dialog sets up its OK button when it has been shown, on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        String title = viewer.getString(R.string.change_password_change_password);
        return SignedIn.waitForDialog("the change password dialog", AlertDialog.class,
                shown -> title.equals(String.valueOf(shadowOf(shown).getTitle())));
    }

    private static void submitChangePassword(AlertDialog dialog, String current, String replacement, String confirmation) {
        field(dialog, 0).setText(current);
        field(dialog, 1).setText(replacement);
        field(dialog, 2).setText(confirmation);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    /** The dialog's password fields in order: current, new, confirmation. */
    private static EditText field(AlertDialog dialog, int index) {
        return views(dialog.getWindow().getDecorView(), EditText.class).get(index);
    }

    /** The views of the type under the view, in the order they are laid out. */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
